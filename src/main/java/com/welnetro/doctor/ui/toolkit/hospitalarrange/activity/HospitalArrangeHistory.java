/*
 * Shows a patient's upcoming hospital arrangement above a list of past arrangements, and lets the
 * doctor complete it, notify the patient, edit it or add a new one. initData takes the patient
 * from the "HPATIENTS" extra or from an existing arrangement in the "HospitalArrange" extra.
 * initView binds the views and then loads data through getDoctorRemindList. The network callback
 * fills mHospitalArrange and the shared list, then posts message 1 to the handler, which redraws
 * the header and the list. A status update, or a RESULT_OK return from PatientsArrangements,
 * triggers the same reload.
 */
package com.welnetro.doctor.ui.toolkit.hospitalarrange.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welnetro.doctor.R;
import com.welnetro.doctor.common.http.APIService;
import com.welnetro.doctor.common.http.HttpHandler;
import com.welnetro.doctor.common.utils.StringUtils;
import com.welnetro.doctor.common.utils.ToastUtil;
import com.welnetro.doctor.common.utils.ViewAttacher;
import com.welnetro.doctor.common.view.TitleView;
import com.welnetro.doctor.ui.BaseActivity;
import com.welnetro.doctor.ui.contact.wight.SortModel;
import com.welnetro.doctor.ui.toolkit.hospitalarrange.adapter.HistoryArrangeAdapter;
import com.welnetro.doctor.ui.toolkit.hospitalarrange.bean.HospitalArrangeBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *  历史排期 页面
 */
public class HospitalArrangeHistory extends BaseActivity implements View.OnClickListener{
	
	private TitleView title;
	private ListView historyArrangeListView;
	private HistoryArrangeAdapter mHistoryArrangeAdapter;
	
	//日程及未来日程
	private LinearLayout operation;
	/**
	 * Header views for the upcoming arrangement; the handler shows, hides and fills them on each
	 * reload.
	 */
	private TextView timeArrange,arrangeState,remark,complete,mModify,informPatient;
	
	/**
	 * The adapter is built over this same list object, so clearing and refilling it in the
	 * callback and then calling notifyDataSetChanged refreshes the list without a new adapter.
	 */
	List<HospitalArrangeBean> hospitalArrangeBeans = new ArrayList<HospitalArrangeBean>();
	/**
	 * Null means there is no upcoming arrangement, and the header then shows the add prompt
	 * instead of details.
	 */
	private HospitalArrangeBean mHospitalArrange;
	
	// 空数据视图
	private FrameLayout lyEmpty;
	private String patientsId;//病人的ID
	private String patientsName;
	
	private SortModel contacts;
	
	/**
	 * Only message what == 1 is handled; every reload ends by sending it, so all view updates
	 * after a load happen here.
	 */
	private Handler handler = new Handler(){

		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == 1){
				
				if(mHospitalArrange != null){
					operation.setVisibility(View.VISIBLE);
					remark.setVisibility(View.VISIBLE);
					arrangeState.setVisibility(View.VISIBLE);
					timeArrange.setVisibility(View.VISIBLE);
					
					
					timeArrange.setText(mHospitalArrange.getDate());
					String stateName = mHospitalArrange.getStateName();
					// An empty state name hides the label; otherwise it is wrapped in parentheses,
					// e.g. "Done" becomes "(Done)".
					if(StringUtils.isEmpty(stateName)){
						arrangeState.setVisibility(View.GONE);
					}else{
						arrangeState.setText("("+mHospitalArrange.getStateName()+")");
					}
					int stateId = mHospitalArrange.getStateId();
					// For stateId 2 or more the notify button gets the informed icon and is
					// disabled; for 1 it gets the uninformed icon and is enabled; for any other
					// value the button keeps its previous look and enabled state.
					if(stateId >= 2){
						informPatient.setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(R.drawable.button_inform), null,null);
						informPatient.setEnabled(false);
					}else if(stateId == 1){
						informPatient.setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(R.drawable.button_uninform), null,null);
						informPatient.setEnabled(true);
					}
					remark.setText(mHospitalArrange.getContent());
					// While an arrangement exists the date text is disabled, so it cannot open the
					// add flow; only the empty-state prompt is clickable.
					timeArrange.setEnabled(false);
					
				}else{
					operation.setVisibility(View.GONE);
					remark.setVisibility(View.GONE);
					arrangeState.setVisibility(View.GONE);
					timeArrange.setText(new StringBuilder().append("请点击添加住院安排").toString());
					timeArrange.setEnabled(true);
				}
				
				// An empty history shows the lyEmpty view in place of the list.
				if(hospitalArrangeBeans.isEmpty()){
					lyEmpty.setVisibility(View.VISIBLE);
					historyArrangeListView.setVisibility(View.GONE);
				}else{
					lyEmpty.setVisibility(View.GONE);
					historyArrangeListView.setVisibility(View.VISIBLE);
					mHistoryArrangeAdapter.notifyDataSetChanged();
				}
			}
		};};
	/**
	 * Set when the screen opens with an existing arrangement, so that arrangement is kept if the
	 * server returns no nextRemind; cleared by "complete" and by a successful return from the
	 * editor.
	 */
	boolean flag = false; 
	
	@Override
	protected void initData() {
		Intent intent =getIntent();
		if(intent.hasExtra("HPATIENTS")){
			Bundle bundle =  getIntent().getExtras();
			contacts = (SortModel) bundle.getSerializable("HPATIENTS");
			patientsId = contacts.getPatientsId();//病人的ID
			patientsName = contacts.getName();
		}
		// This runs after the "HPATIENTS" check, so when both extras are present the arrangement's
		// user id and name win.
		if(intent.hasExtra("HospitalArrange")){
			flag = true;
			Bundle bundle =  getIntent().getExtras();
			mHospitalArrange = (HospitalArrangeBean) bundle.getSerializable("HospitalArrange");
			patientsId = mHospitalArrange.getUserId();//病人的ID
			patientsName = mHospitalArrange.getPatientsName();
		}
	}

	@Override
	protected int getLayoutID() {
		return R.layout.activity_hospital_arrange_history;
	}

	@Override
	protected void initView() {
		// Must run before any view field is used below.
		ViewAttacher.attach(this);
		title.setTitleString(patientsName);
		
		mHistoryArrangeAdapter = new HistoryArrangeAdapter(this, hospitalArrangeBeans, true);
		historyArrangeListView.setAdapter(mHistoryArrangeAdapter);
		complete.setOnClickListener(this);
		informPatient.setOnClickListener(this);
		mModify.setOnClickListener(this);
		timeArrange.setOnClickListener(this);
		title.setOnTitleClickListener(new TitleView.OnTitleClickListener() {
			
			@Override
			public void onRightClick(int tag) {
				
			}
			
			@Override
			public void OnLeftClick(int tag) {
				HospitalArrangeHistory.this.finish();
			}
		});
		
		// Initial load; without network nothing is fetched and the views keep their layout
		// defaults.
		getDoctorRemindList();
	}

	@Override
	protected void refreshData() {

	}
	
	/**
	 * 获取历史排期
	 */
	public void getDoctorRemindList(){
		if(checkNetWork()){
			showDialog();
			APIService.getInstance().getDoctorRemindList(this, patientsId, new HttpHandler() {
				public void onEnd(String code, String message, JSONObject resultJo) {
					super.onEnd(code, message, resultJo);
					hideDialog();
					//000操作成功100操作失败
					if("000".equals(code)){
						// optJSONObject yields null when the key is missing or is not an object.
						JSONObject nextRemind = resultJo.optJSONObject("nextRemind");
						
						// Missing string fields become "" through optString, and a missing stateId
						// becomes 0 through optInt, which leaves the notify button unchanged in
						// the handler.
						if(nextRemind!= null && !"001".equals(nextRemind)){
							String remindId = nextRemind.optString("remindId");
							String content = nextRemind.optString("content");
							String date = nextRemind.optString("date");
							String stateName = nextRemind.optString("stateName");
							String userId = nextRemind.optString("userId");
							int stateId = nextRemind.optInt("stateId");
							
							mHospitalArrange = new HospitalArrangeBean();
							mHospitalArrange.setContent(content);
							mHospitalArrange.setDate(date);
							mHospitalArrange.setRemindId(remindId);
							mHospitalArrange.setStateName(stateName);
							mHospitalArrange.setUserId(userId);
							mHospitalArrange.setPatientsId(patientsId);
							mHospitalArrange.setStateId(stateId);
							mHospitalArrange.setPatientsName(patientsName);
							
						}else if(nextRemind == null && !flag){
							mHospitalArrange = null;
						}
						
						// If "list" is absent, the previous items remain. If it is present, the
						// items are replaced in server order and carry no stateId or patientsId.
						JSONArray jsonArray = resultJo.optJSONArray("list");
						if(jsonArray != null){
							hospitalArrangeBeans.clear();
							int size = jsonArray.length();
							for(int i = 0;i<size;i++){
								JSONObject jsonObject = jsonArray.optJSONObject(i);
								String remindId = jsonObject.optString("remindId");
								String content = jsonObject.optString("content");
								String date = jsonObject.optString("date");
								String stateName = jsonObject.optString("stateName");
								String userId = jsonObject.optString("userId");
								
								HospitalArrangeBean hospitalArrangeBean = new HospitalArrangeBean();
								hospitalArrangeBean.setContent(content);
								hospitalArrangeBean.setDate(date);
								hospitalArrangeBean.setRemindId(remindId);
								hospitalArrangeBean.setStateName(stateName);
								hospitalArrangeBean.setUserId(userId);
								
								hospitalArrangeBeans.add(hospitalArrangeBean);
							}
						}
						
						// Views are updated only through the handler message, not directly in this
						// callback.
						Message msg = handler.obtainMessage();
						msg.what = 1;
						handler.sendMessage(msg);
					}else if("100".equals(code)){
					}
				};		
				@Override
				public void onFailure(String error_code, String error_message) {
					super.onFailure(error_code, error_message);
				}
				public void onFinish() {				
					hideDialog();
				}
			});
		}
	}
	
	/**
	 * 更新住院排期状态
	 */
	public void updateOneRemind(String operationIdm,String stateId){
		// With no current arrangement, no request is sent.
		if(mHospitalArrange != null){
			if(checkNetWork()){
				showDialog();
				APIService.getInstance().updateOneRemind(this, mHospitalArrange.getRemindId(), operationIdm,stateId, new HttpHandler() {
					public void onEnd(String code, String message, JSONObject resultJo) {
						super.onEnd(code, message, resultJo);
						hideDialog();
						//000操作成功100操作失败
						if("000".equals(code)){
							ToastUtil.showMessage("操作成功");
							// On success the whole screen reloads, so the header state and icons
							// reflect the update.
							getDoctorRemindList();
						}else if("100".equals(code)){
							
						}
					};		
					@Override
					public void onFailure(String error_code, String error_message) {
						super.onFailure(error_code, error_message);
					}
					
					public void onFinish() {				
						hideDialog();
					}
				});
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Sends operation "1" with state "5" and clears flag first, so that if the reload has no
		// nextRemind the header falls back to the add prompt.
		case R.id.complete://完成
			flag = false;
			updateOneRemind("1","5");
			break;
		case R.id.informPatient://通知病人
			// Operation "3" with an empty state.
			updateOneRemind("3","");
			break;
		case R.id.mModify://修改
			// Passing the arrangement under "HospitalArrange" opens the editor in edit mode with
			// its delete button.
			Intent gotoReleaseDynamicIntent = new Intent(this, PatientsArrangements.class);
			gotoReleaseDynamicIntent.putExtra("HospitalArrange", mHospitalArrange);
			startActivityForResult(gotoReleaseDynamicIntent, 0);
			break;
		case R.id.timeArrange://住院安排
			Intent gotoConntactAddIntent = new Intent(this, PatientsArrangements.class);
			// contacts is null when the screen was opened through the "HospitalArrange" extra, so
			// it is rebuilt from the stored id and name.
			if(contacts == null){
				contacts = new SortModel();
				contacts.setName(patientsName);
				contacts.setPatientsId(patientsId);
			}
			gotoConntactAddIntent.putExtra("HPATIENTS", contacts);
			startActivityForResult(gotoConntactAddIntent, 0);
			break;
		default:
			break;
		}
	}
	
	public interface CallBack {
		void refrshDatas();
	}

	private CallBack mCallback;

	private static HospitalArrangeHistory sInstance;

	/**
	 * Lazily creates a static instance; addListener and onActivityResult both read mCallback from
	 * that same instance, not from the running screen.
	 */
	private static HospitalArrangeHistory getInstance() {
		if (sInstance == null) {
			sInstance = new HospitalArrangeHistory();
		}
		return sInstance;
	}
	
	public static void addListener(CallBack callBack) {
		getInstance().mCallback = callBack;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both editor launches use request code 0; only RESULT_OK reloads the data, clears flag
		// and notifies the registered callback.
		if(0==requestCode){
			if(resultCode == RESULT_OK){
				getDoctorRemindList();
				flag = false;
				if (getInstance().mCallback != null) {
					getInstance().mCallback.refrshDatas();
				}
			}
		}
	}
}
