/*
 * Shows the doctors of one department, fetched from the server by the rlGroupId extra, and lets
 * the user open a screen to add a doctor to the group named by the groupid extra. The request
 * callback turns the doctorList JSON into DepartmentDoctorBean objects and passes them through the
 * handle Handler, which switches between the list and the empty layout. The activity finishes with
 * RESULT_OK in two cases: when a com.tumor.groupAddbuddy broadcast arrives, or, on back or the
 * title's left button, when the adapter reports that a doctor was added.
 */
package com.welnetro.doctor.ui.contact.creategroup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welnetro.doctor.R;
import com.welnetro.doctor.common.http.APIService;
import com.welnetro.doctor.common.http.HttpHandler;
import com.welnetro.doctor.common.modify.AddDoctorActivity2;
import com.welnetro.doctor.common.utils.NetWorkUtils;
import com.welnetro.doctor.common.utils.StringUtils;
import com.welnetro.doctor.common.utils.SystemVersionUtils;
import com.welnetro.doctor.common.utils.ViewAttacher;
import com.welnetro.doctor.common.view.TitleViewBlue;
import com.welnetro.doctor.ui.BaseActivity;
import com.welnetro.doctor.ui.contact.adapter.DepartmentDoctorAdapter;
import com.welnetro.doctor.ui.contact.bean.DepartmentDoctorBean;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DepartmentDoctorActivity extends BaseActivity{

	private TitleViewBlue title;
	private ListView historyListView;
	private FrameLayout lyEmpty;
	private TextView addDoctor;
	private DepartmentDoctorAdapter mDepartmentDoctorAdapter;
	/**
	 * Server-side id sent by getDoctorListSame; when it is null or empty, no request is made and
	 * the list is never filled.
	 */
	private String rlGroupId;
	/**
	 * Given to the adapter and forwarded to AddDoctorActivity2 as the groupid extra.
	 */
	private String groupId;
	/**
	 * Registered in initData and unregistered in onDestroy; receiving the group-add broadcast
	 * closes this screen.
	 */
	private MyRecvive myRecvive;
	@Override
	protected void initData() {
		
		if(getIntent().hasExtra("rlGroupId")){
			
			this.rlGroupId=getIntent().getStringExtra("rlGroupId");
		}
		if(getIntent().hasExtra("groupid")){
			
			this.groupId=getIntent().getStringExtra("groupid");
		}
		
		
		// The receiver is registered here, before any fetch, so a doctor added from
		// AddDoctorActivity2 can finish this activity with RESULT_OK through MyRecvive.
		IntentFilter intentfilter=new IntentFilter();
		intentfilter.addAction("com.tumor.groupAddbuddy");
		myRecvive=new MyRecvive();
		SystemVersionUtils.registerAppReceiver(this, myRecvive, intentfilter);
	}

	@Override
	protected int getLayoutID() {
		return R.layout.activity_department_doctor;
	}
    
	
	@Override
	protected void initView() {
		ViewAttacher.attach(this);
		title.setOnTitleClickListener(new TitleViewBlue.OnTitleClickListener() {
			
			@Override
			public void onRightClick(int id) {
				
			}
			
			@Override
			public void OnLeftClick(int id) {
				finishCur();
			}
		});
		
		historyListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		// The adapter receives groupId as it stands when this line runs; a later change to the
		// field is not passed on.
		mDepartmentDoctorAdapter=new DepartmentDoctorAdapter(this,groupId);
		historyListView.setAdapter(mDepartmentDoctorAdapter);
		addDoctor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent=new Intent(DepartmentDoctorActivity.this,AddDoctorActivity2.class);
				intent.putExtra("groupid", groupId);
				startActivity(intent);
				MobclickAgent.onEvent(DepartmentDoctorActivity.this, "address_teaminfo_add_phone");
			}
		});
	}

	@Override
	protected void refreshData() {
		getDoctorListSame();
		
	}
	
	//刷新科室医生数据
		private void getDoctorListSame(){
			// A null or empty rlGroupId and a failed network check both return before the dialog
			// is shown, so the views keep whatever they showed before.
			if(StringUtils.isEmpty(this.rlGroupId)){
				return;
			}
			if(!NetWorkUtils.checkNetWork(true))
				return;
			showDialog();
			APIService.getInstance().getDoctorListSame(this, this.rlGroupId, new HttpHandler(){
				public void onEnd(String code, String message,org.json.JSONObject resultJo) {
					super.onEnd(code, message, resultJo);
					if ("000".equals(code)) {
						try {
							JSONArray array = resultJo.optJSONArray("doctorList");
							if (null != array) {
								int size = array.length();
								List<DepartmentDoctorBean> departmentDoctorBeans=new ArrayList();
								for (int i = 0; i < size; i++) {
									DepartmentDoctorBean departmentDoctorBean=new DepartmentDoctorBean();
									JSONObject jsonObject = array.optJSONObject(i);
								  // optInt yields 0 for a missing addState and optString yields an
								  // empty string for missing text fields, but getString throws for
								  // a missing doctorName, which drops the whole parsed list into
								  // the catch below with no message sent.
								  int addState=jsonObject.optInt("addState");
								  String doctorTel=jsonObject.optString("doctorTel");
								  String doctorName=jsonObject.getString("doctorName");
								  String doctorId=jsonObject.optString("doctorId");
								  departmentDoctorBean.setDoctorAvatar(jsonObject.optString("doctorHeadimg"));
								  departmentDoctorBean.setDoctorId(doctorId);
								  departmentDoctorBean.setDoctorName(doctorName);
								  departmentDoctorBean.setDoctorPhone(doctorTel);
								  departmentDoctorBean.setState(addState);
								  departmentDoctorBeans.add(departmentDoctorBean);
								}
								// Parsing runs in the HTTP callback; the finished list is handed
								// to handle, and the views are updated in handleMessage.
								Message msg = handle.obtainMessage();
								msg.obj = departmentDoctorBeans;
								handle.sendMessage(msg);
							}
						
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else if ("001".equals(code)) {
					}
				}
				// A failure sends a message with a null obj, which handleMessage treats like an
				// empty list and answers by showing lyEmpty.
				public void onFailure(String error, String message) {
					super.onFailure(error, message);
					Message msg = handle.obtainMessage();
					handle.sendMessage(msg);
				}
				
				public void onFinish() {
					hideDialog();
					super.onFinish();
				}
			});
		}
		
		/**
		 * Created with the no-argument constructor, so it is tied to the looper of the thread that
		 * constructs the activity; msg.obj is either a list of beans or null.
		 */
		private Handler handle = new Handler(){
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				List<DepartmentDoctorBean> departmentDoctorBeans = (List<DepartmentDoctorBean>) msg.obj;
				if (departmentDoctorBeans == null || departmentDoctorBeans.isEmpty()) {
					lyEmpty.setVisibility(View.VISIBLE);
					historyListView.setVisibility(View.GONE);
				} else {
					mDepartmentDoctorAdapter.setDepartmentDoctorBeans(departmentDoctorBeans);
					lyEmpty.setVisibility(View.GONE);
					historyListView.setVisibility(View.VISIBLE);
				}
			}; 
		};
		
		@Override
		public boolean onKeyUp(int keyCode, KeyEvent event) {
			// Back is handled on key up and consumed, and it goes through finishCur so the result
			// code matches the title's back button.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				finishCur();
				return true;
			}
			return super.onKeyUp(keyCode, event);
		}
		
		private void finishCur() {
			// RESULT_OK is set only when the adapter reports an added doctor; otherwise the caller
			// gets the default result.
			if (mDepartmentDoctorAdapter.isAddDoctor()) {
				this.setResult(RESULT_OK);
			}
			finish();
		}

		@Override
		protected void onDestroy() {
			super.onDestroy();
			if (myRecvive != null) {
				unregisterReceiver(myRecvive);
			}
		}
		
		private class MyRecvive extends BroadcastReceiver{

			@Override
			public void onReceive(Context context, Intent intent) {
				// The filter registered in initData matches only this action; an added buddy ends
				// this screen with RESULT_OK whatever the adapter state.
				if(intent.getAction().equals("com.tumor.groupAddbuddy")){
					DepartmentDoctorActivity.this.setResult(RESULT_OK);
					finish();
				}
			}}
}
