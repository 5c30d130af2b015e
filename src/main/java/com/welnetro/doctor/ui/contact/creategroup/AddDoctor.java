/*
 * Adds a doctor, found by phone number, to a group whose id arrives in the launching Intent's
 * "groupid" extra. A click on the send button validates the phone and checks the network and the
 * click throttle. It then shows a progress dialog and calls requestAddFriend with the saved user
 * phone, the group id and the typed number. When both the transport code and the body's resultCode
 * are "000", the doctor details from the response are saved as a group member row; other
 * resultCodes map to toast messages. onFinish and onFailure hide the dialog.
 */
package com.welnetro.doctor.ui.contact.creategroup;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.welnetro.doctor.R;
import com.welnetro.doctor.common.http.APIService;
import com.welnetro.doctor.common.http.HttpHandler;
import com.welnetro.doctor.common.utils.EditTextFormator;
import com.welnetro.doctor.common.utils.ToastUtil;
import com.welnetro.doctor.common.utils.ViewAttacher;
import com.welnetro.doctor.common.view.TitleViewBlue;
import com.welnetro.doctor.storage.GroupMemberSqlManagerNew;
import com.welnetro.doctor.ui.BaseActivity;
import com.welnetro.doctor.ui.group.bean.ECGroupMemberBean;
import com.welnetro.doctor.ui.user.UserManager;

import org.json.JSONObject;

public class AddDoctor extends BaseActivity implements View.OnClickListener{
	/**
	 * This and the other view fields are filled by ViewAttacher.attach(this) in initView and are
	 * null before that call.
	 */
	public TitleViewBlue title;
	public EditText doctorPhone;
	public EditText doctorName;
	public Button sendMessge;
	public String groupId; 
	//主要是用于在添加医生时作为请求的参数，需要从创建群组传过来
	public String doctorPhoneString;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		
	}
	@Override
	protected void initData() {

	}
	public boolean needRefrshData=false;

	@Override
	protected void refreshData() {

	}

	@Override
	protected int getLayoutID() {

		return R.layout.activity_add_doctor;
	}
	@Override
	protected void initView() {

		ViewAttacher.attach(this);
		// The key "groupid" matches CreateNewGroup.GROUPID, under which the new group's id is
		// passed here.
		groupId=getIntent().getExtras().getString("groupid");
		sendMessge.setVisibility(View.VISIBLE);
		sendMessge.setOnClickListener(this);
		title.setOnTitleClickListener(new TitleViewBlue.OnTitleClickListener() {

			@Override
			public void OnLeftClick(int id) {
				
				finish();
			}

			@Override
			public void onRightClick(int id) {

				
			}

		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sendMessge:
			// checkPhone receives the EditText itself. If it rejects the value, focus returns to
			// the phone field and no request is made.
			if(!EditTextFormator.getInstance().checkPhone(doctorPhone)){
				doctorPhone.requestFocus();
				return;
			}
			// The request goes out only when checkNetWork passes and isClickBlocked returns false.
			if(checkNetWork()&&!isClickBlocked()){
				doctorPhoneString=doctorPhone.getText().toString();
				showDialog();       
				APIService.getInstance().requestAddFriend(this,UserManager.getInstance().getSavePhone(),groupId,doctorPhoneString,"1","研发部",new HttpHandler() {

					@Override
					public void onEnd(String code, String message, JSONObject responseJo) {
						super.onEnd(code,message,responseJo);
						// resultCode is the outcome reported inside the response body, separate
						// from the code argument. When code is not "000", none of the messages
						// below is shown.
						String resultCode=responseJo.optString("resultCode");
				        if(code.equals("000")){
				        	if("000".equals(resultCode)){
				        		
				        		ToastUtil.showMessage("添加好友成功");
								String doctorTel=responseJo.optString("doctorTel");
								String headimg=responseJo.optString("headimg");
								String voip=responseJo.optString("voipAccount");
								String doctorName=responseJo.optString("doctorName");
								String groupStart=responseJo.optString("groupStart");
								String doctorId=responseJo.optString("doctorId");
								//把添加的医生插入到数据库
						        ECGroupMemberBean dealMemberBean=new ECGroupMemberBean();
						        dealMemberBean.setBelong(groupId);
						        dealMemberBean.setVoipAccount(voip);
						        dealMemberBean.setTel(doctorTel);
						        dealMemberBean.setHeadImage(headimg);
						        dealMemberBean.setDisplayName(doctorName);
						        dealMemberBean.setGroupStart(groupStart);
						        dealMemberBean.setDoctorId(doctorId);
						        GroupMemberSqlManagerNew.insertGroupMember(dealMemberBean);
				        		   
				        	} else if("2000".equals(resultCode)){
				        		ToastUtil.showMessage("您添加的用户不存在");
				        	} else if("2001".equals(resultCode)){
				        		ToastUtil.showMessage("此医生已存在您的协作组中");
				        	} else if("100".equals(resultCode)){
				        		ToastUtil.showMessage("登陆失效，请重新登录");
				        	} else if("5001".equals(resultCode)){
				        		ToastUtil.showMessage("发送客户端IM消息失败");
				        	} else if("112032".equals(resultCode)){
				        		ToastUtil.showMessage("容联码，此医生已存在您的协作组中");
				        	} else if("2003".equals(resultCode)){
				        		ToastUtil.showMessage("您不是群主，没有权限加医生");
				        	} else if("1001".equals(resultCode)){
				        		ToastUtil.showMessage("服务器内部错误");
				        	} else if("2004".equals(resultCode)){
				        		ToastUtil.showMessage("您所添加的医生还未通过审核");
				        	} else if("112019".equals(resultCode)){
				        		ToastUtil.showMessage("容联错误码，此协作组不存在");
				        	} else if("112020".equals(resultCode)){
				        		ToastUtil.showMessage("容联错误码，您不是群主，没有权限加医生");
				        	} else{
				        		ToastUtil.showMessage("添加失败");
				        	}
				        }
					}

					@Override
					public void onFailure(String errorCode, String errorMessage) {
						super.onFailure(errorCode, errorMessage);
						// The dialog is hidden here as well as in onFinish.
						hideDialog();
						ToastUtil.showMessage("添加失败");
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// Closes the progress dialog opened just before the request.
						hideDialog();
					}
					
				});
			}
			break;
		}
		
	}
}
