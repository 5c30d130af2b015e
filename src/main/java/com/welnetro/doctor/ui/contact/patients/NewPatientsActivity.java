/*
 * Shows the pending buddy requests held in local storage as a list and opens a patient's basic
 * info screen when a row is tapped. refreshData starts a worker thread that loads the requests.
 * The handler field receives them on the thread that created the activity and passes them to the
 * adapter. Leaving by the title's left button or by the back key goes through finishActivity,
 * which returns the two flags to the caller with RESULT_OK.
 */
package com.welnetro.doctor.ui.contact.patients;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.welnetro.doctor.R;
import com.welnetro.doctor.common.utils.ViewAttacher;
import com.welnetro.doctor.common.view.TitleViewBlue;
import com.welnetro.doctor.storage.RequestAddBuddySqlManager;
import com.welnetro.doctor.ui.BaseActivity;
import com.welnetro.doctor.ui.contact.adapter.ReceivePatientListAdapter;
import com.welnetro.doctor.ui.contact.bean.RequestAddBuddyBean;

import java.util.ArrayList;
import java.util.List;

public class NewPatientsActivity extends BaseActivity{

	
	private TitleViewBlue title;
	private RelativeLayout emptyLayout;
	
	private ListView receivePatients;
	private ReceivePatientListAdapter receivePatientListAdapter;
	
	/**
	 * These flags change only through the public setters and start as false; finishActivity sends
	 * their current values back to the caller.
	 */
	private boolean groupFlag;
	private boolean personalFlag;
	
	public void setPersonalFlag(boolean personalFlag) {
		this.personalFlag = personalFlag;
	}

	public void setGroupFlag(boolean groupFlag) {
		this.groupFlag = groupFlag;
	}

	@Override
	protected void initData() {
		
	}

	@Override
	protected int getLayoutID() {
		return R.layout.activity_contacts_new_patients;
	}

	@Override
	protected void initView() {
		ViewAttacher.attach(this);
		receivePatients.setOverScrollMode(View.OVER_SCROLL_NEVER);
		
		title.setOnTitleClickListener(new TitleViewBlue.OnTitleClickListener() {
			
			@Override
			public void onRightClick(int type) {
				
			}
			
			@Override
			public void OnLeftClick(int type) {
				finishActivity();
			}
		});
		
		// The empty layout shows while the adapter has no rows. That stays true after the handler
		// gets an empty list, because an empty list is never passed on.
		receivePatients.setEmptyView(emptyLayout);
		receivePatients.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Click positions count header rows, so the header count is subtracted first. With
				// one header, a tap at position 3 maps to adapter item 2, and a tap on the header
				// itself returns early.
				int count = receivePatients.getHeaderViewsCount();
				if(position < count){
					return;
				}
				int _position=position-count;
				if(_position<receivePatientListAdapter.getCount()){
					RequestAddBuddyBean bean = (RequestAddBuddyBean) receivePatientListAdapter
							.getItem(_position);
					Intent intent = new Intent();
					intent.putExtra("patientId", bean.getPatientId());
					intent.setClass(NewPatientsActivity.this, PatientBasicInfoActivity.class);
					startActivity(intent);
					
				}

			}
		});

		receivePatientListAdapter = new ReceivePatientListAdapter(this);
		receivePatients.setAdapter(receivePatientListAdapter);
		
	}

	@Override
	protected void refreshData() {
		// 查询待接收的好友请求
	
			getAddBuddyData();
		
	}

	/**
	 * 本地数据
	 */
	private void getAddBuddyData(){
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The query runs off the main thread. A null result sends no message, so the list
				// keeps whatever it showed before.
				ArrayList<RequestAddBuddyBean> addBuddyBeansFromDataBase = RequestAddBuddySqlManager.getReqeustAddBuddys(true);
				if (addBuddyBeansFromDataBase != null) {
					Message msg = handler.obtainMessage();
					msg.obj = addBuddyBeansFromDataBase;
					handler.sendMessage(msg);
				}				
			}
		}).start();
		
	}
	
	/**
	 * A Handler built without a Looper binds to the thread that creates it, so the adapter is
	 * updated there and not on the worker thread.
	 */
	private Handler handler = new Handler() {
		
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			List<RequestAddBuddyBean> addBuddyBeans = (List<RequestAddBuddyBean>) msg.obj;
			if (!addBuddyBeans.isEmpty()) {
				
				receivePatientListAdapter.setAddBuddyBeans(addBuddyBeans);			
				
			}
		}
	};
	
	/**
	 * 点击物理键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// The back key goes through finishActivity so the caller still gets the flags; no key is
		// reported as handled here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishActivity();
		}

		return false;
	}
	private void finishActivity(){
		Intent intent = new Intent();
		intent.putExtra("personalFlag", personalFlag);
		intent.putExtra("groupFlag", groupFlag);
		NewPatientsActivity.this.setResult(RESULT_OK, intent);
		finish();
	}
}
