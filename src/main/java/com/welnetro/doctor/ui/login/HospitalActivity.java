/*
 * Lets the user pick a hospital in one city, either from a list fetched from the server or by
 * typing a name. initData reads the city and province beans from the intent and, for a nonzero
 * city id, requests the list. The response fills mInfoBeans, which the adapter shares, and a
 * Handler message refreshes the list on the main thread. Choosing a row or confirming a typed name
 * sets hospInfoBean and calls finishSelect. finishSelect either broadcasts the choice back and
 * closes, or first saves it to the profile and waits for an EventBus reply in onEventMainThread.
 */
package com.welnetro.doctor.ui.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.welnetro.doctor.R;
import com.welnetro.doctor.common.http.APIService;
import com.welnetro.doctor.common.http.HttpHandler;
import com.welnetro.doctor.common.utils.NetWorkUtils;
import com.welnetro.doctor.common.utils.ToastUtil;
import com.welnetro.doctor.common.view.TitleViewBlue;
import com.welnetro.doctor.ui.BaseActivity;
import com.welnetro.doctor.ui.common.SelectSomethingAdapter;
import com.welnetro.doctor.ui.dialog.CustomEditDialog;
import com.welnetro.doctor.ui.me.bean.DoctorInfoBean;
import com.welnetro.doctor.ui.user.UserManager;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择医院：从网络获取所在城市的医院列表，也可手动输入
 */
public class HospitalActivity extends BaseActivity {

	private TitleViewBlue title;
	private ListView hospitalListView;
	private SelectSomethingAdapter hospitalAdapter;
	/**
	 * The adapter is given this same list instance, so clearing and refilling it here changes what
	 * the list shows once the adapter is notified.
	 */
	private ArrayList<DoctorInfoBean> mInfoBeans = new ArrayList<DoctorInfoBean>();
	private ArrayList<DoctorInfoBean> doctorInfo = new ArrayList<DoctorInfoBean>();
	private LinearLayout layout;
	/**
	 * hospInfoBean holds the current choice; the province and city beans come from the intent and
	 * supply the names sent with every result.
	 */
	private DoctorInfoBean hospInfoBean,provinceDoctorInfoBean,cityDoctorInfoBean;
	private int cityId;
	private LinearLayout manualInputLinearLayout;

	PopupWindow popup;
	
	/**
	 * Extra key under which the chosen hospital bean travels in the result broadcast.
	 */
	public static final String HOSPITAL = "com.welnetro.doctor.ui.login.HospitalActivity.hospital";
	/**
	 * Broadcast action for the result; PhoneAndVerifyCodeActivity registers a receiver for it.
	 */
	public static final String HOSPITAL_BROADCAST = "com.welnetro.doctor.ui.login.HospitalActivity";
	/**
	 * Read from the "formSelectHospital" extra: true means only report the choice back, false
	 * means also save it to the profile.
	 */
	private boolean formSelectHospital;
	
	@Override
	protected int getLayoutID() {
		return R.layout.activity_select_something;
	}

	@Override
	protected void initView() {
		layout = (LinearLayout) findViewById(R.id.select_layout);
		layout.setBackgroundColor(getResources().getColor(
				R.color.color_bg_contact));
		title = (TitleViewBlue) findViewById(R.id.title);
		hospitalListView = (ListView) findViewById(R.id.select_list);
		hospitalListView.setOverScrollMode(View.OVER_SCROLL_NEVER);

		manualInputLinearLayout =  (LinearLayout) findViewById(R.id.manualInputLinearLayout);
		
		title.setTitleString("选择医院");
		title.setOnTitleClickListener(new TitleViewBlue.OnTitleClickListener() {

			@Override
			public void onRightClick(int position) {

			}

			@Override
			public void OnLeftClick(int position) {
				finish();
			}
		});

		hospitalAdapter = new SelectSomethingAdapter(HospitalActivity.this,mInfoBeans, 3);
		hospitalListView.setAdapter(hospitalAdapter);

		hospitalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Marks the tapped row as checked before the bean at that position becomes the
				// selection.
				hospitalAdapter.setCheckBoxFlag(arg2);
				hospInfoBean = (DoctorInfoBean)hospitalAdapter.getItem(arg2);
				finishSelect();
			}
		});
		
		manualInputLinearLayout.setVisibility(View.VISIBLE);
		manualInputLinearLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				createPopupWindow();
			}
		});
		
	}
	
	/**
	 * 获取医院列表
	 */
	private  void getDepartmentList(){
		if(NetWorkUtils.checkNetWork(true)){
			showDialog();

			// The response handler rebuilds mInfoBeans from the "hospitalList" array, making one
			// bean per entry from its hospitalId and hospitalName; an entry that fails to parse is
			// skipped without ending the loop.
			APIService.getInstance().getDepartmentList(this, cityId, new HttpHandler(){

				@Override
				public void onEnd(String code, String message,JSONObject resultJo) {
					super.onEnd(code, message,resultJo);

					hideDialog();

					JSONArray dateList = resultJo.optJSONArray("hospitalList");
					// Cleared before parsing, so a repeated request replaces the rows instead of
					// appending to them.
					mInfoBeans.clear();
					if(dateList != null){
						int length = dateList.length();

						for(int i = 0; i < length; i++){
							try {
								JSONObject object = dateList.getJSONObject(i);
								String hospitalId = object.optString("hospitalId");
								String hospitalName = object.optString("hospitalName");
								DoctorInfoBean infoBean = new DoctorInfoBean();
								infoBean.setId(hospitalId);
								infoBean.setName(hospitalName);
								mInfoBeans.add(infoBean);
								doctorInfo.add(infoBean);
								
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
						//刷新界面
						Message msg = handler.obtainMessage();
						// The adapter refresh goes through the Handler, so the list view is only
						// touched on the main thread.
						handler.sendMessage(msg);

					}

				}

				@Override
				public void onFailure(String code, String message) {
					super.onFailure(code, message);
				}

			});
		}
	}
	
	//更新UI
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(!mInfoBeans.isEmpty()){
				hospitalAdapter.notifyDataSetChanged();
			}

		}

	};
	
	/**
	 * With formSelectHospital set, sends the choice straight back by broadcast and closes.
	 * Otherwise it saves the hospital name, id and place to the profile and leaves the reply to
	 * onEventMainThread.
	 */
	private void finishSelect(){
		if(formSelectHospital){
			
			Intent intent = new Intent();
			intent.setAction(HOSPITAL_BROADCAST);
			intent.putExtra("province", provinceDoctorInfoBean.getName());
			intent.putExtra("com.welnetro.doctor.ui.login.CityActivity.city", cityDoctorInfoBean.getName());
			intent.putExtra(HOSPITAL, hospInfoBean);
			sendBroadcast(intent);
			
			finish();
		}else{
			
			// Names are joined with no separator, so a province "A" and a city "B" are saved as
			// "AB".
			String provinceAndCity = provinceDoctorInfoBean.getName()+cityDoctorInfoBean.getName(); 
			if (this.checkNetWork()) {

				this.showDialog();
				// The last two arguments are the event strings posted back on success and on
				// failure; onEventMainThread matches them exactly.
				UserManager.getInstance().updateInformation(null,
						hospInfoBean.getName(), null, null, provinceAndCity, null, null, null, hospInfoBean.getId(),
						null, "hospSuccess", "hospError");
				
				
			}
			
		}
	}
	
	/**
	 * 提交成功后刷新UI
	 */
	public void onEventMainThread(String type){
		// On success, sends the same broadcast as the direct path so listeners get identical
		// extras, then closes. Any String event, matching or not, hides the progress dialog at the
		// end.
		if(type.equals("hospSuccess")){
			
			Intent intent = new Intent();
			intent.setAction(HOSPITAL_BROADCAST);
			intent.putExtra("province", provinceDoctorInfoBean.getName());
			intent.putExtra("com.welnetro.doctor.ui.login.CityActivity.city", cityDoctorInfoBean.getName());
			intent.putExtra(HOSPITAL, hospInfoBean);
			sendBroadcast(intent);
			
			ToastUtil.showMessage("修改成功");
			finish();
		}else if(type.equals("hospError")){
			ToastUtil.showMessage("提交失败");
		}
		this.hideDialog();
	}

	@Override
	protected void refreshData() {

	}

	@Override
	protected void initData() {
		EventBus.getDefault().register(this);
		
		if(getIntent().hasExtra("com.welnetro.doctor.ui.login.CityActivity.city")){
			cityDoctorInfoBean = (DoctorInfoBean)getIntent().getSerializableExtra("com.welnetro.doctor.ui.login.CityActivity.city");
		}
		
		if(getIntent().hasExtra("province")){
			provinceDoctorInfoBean = (DoctorInfoBean)getIntent().getSerializableExtra("province");
		}
		
		// Needs the city extra: a missing city bean, or an id that is not a whole number, makes
		// this throw before any request is made. A cityId of 0 skips the request and leaves only
		// manual input.
		cityId = Integer.valueOf(cityDoctorInfoBean.getId());
		
		formSelectHospital = getIntent().getBooleanExtra("formSelectHospital", false);
		
		if(cityId != 0){
			getDepartmentList();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the register call in initData, so the destroyed activity stops receiving events.
		EventBus.getDefault().unregister(this);
	}
	/**
	 * 手动输入
	 */
	private void createPopupWindow() {
		final CustomEditDialog mDialog = new CustomEditDialog(this);
		mDialog.setTitleText("请填写你所在的医院");
		mDialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				String editStr = mDialog.getEditStr();
				// An empty name only shows a toast and leaves the dialog open.
				if (TextUtils.isEmpty(editStr)) {
					ToastUtil.showMessage("医院名称不能为空");
				} else {
					// A typed hospital gets a fresh bean with only its name set, so no hospital id
					// is attached to it.
					hospInfoBean = new DoctorInfoBean();
					hospInfoBean.setName(editStr);
					finishSelect();
					mDialog.dismiss();
				}

			}
		});
		mDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				mDialog.dismiss();
			}
		});
	}

}
