/*
 * Screen where the user types a phone number to add the matching doctor to a group. initData reads
 * the group id from the "groupid" intent extra. The title bar's right button checks the phone
 * format, the network and the click throttle, then groupMemberAddDoctor looks for a duplicate in
 * the local member table before calling the server. On a "000" reply the returned doctor is stored
 * as a local group member, a broadcast announces the change and the screen closes. Failure codes
 * are shown as toasts, and the loading dialog is hidden when the request finishes.
 */
package com.welnetro.doctor.common.modify;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.welnetro.doctor.ECApplication;
import com.welnetro.doctor.R;
import com.welnetro.doctor.common.http.APIService;
import com.welnetro.doctor.common.http.HttpHandler;
import com.welnetro.doctor.common.utils.EditTextFormator;
import com.welnetro.doctor.common.utils.NetWorkUtils;
import com.welnetro.doctor.common.utils.StringUtils;
import com.welnetro.doctor.common.utils.ToastUtil;
import com.welnetro.doctor.common.utils.ViewAttacher;
import com.welnetro.doctor.common.view.TitleViewBlue;
import com.welnetro.doctor.storage.GroupMemberSqlManagerNew;
import com.welnetro.doctor.ui.BaseActivity;
import com.welnetro.doctor.ui.group.bean.ECGroupMemberBean;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * 类描述：通过手机号码添加医生到群组
 */
public class AddDoctorActivity2 extends BaseActivity {
	private TitleViewBlue title;
	private EditText doctorPhone;
	private ImageView clearBtn;
	private String doctorPhoneString;
	private String groupId;


	@Override
	protected void initData() {
		// Without the extra, groupId stays null and is passed on as is to both the duplicate check
		// and the request.
		if (getIntent().hasExtra("groupid")) {
			groupId = getIntent().getStringExtra("groupid");
		}
	}

	@Override
	protected int getLayoutID() {
		return R.layout.activity_add_doctor;
	}

	@Override
	protected void initView() {
		// title, doctorPhone and clearBtn are not assigned anywhere else in this class, so they
		// are expected to be bound by this call before the listeners below are set.
		ViewAttacher.attach(this);
		EditTextFormator.getInstance().formatPhoneEditText(doctorPhone);
		title.setOnTitleClickListener(new TitleViewBlue.OnTitleClickListener() {
			@Override
			public void OnLeftClick(int which) {
				finish();
			}

			@Override
			public void onRightClick(int which) {
				// The format check runs first and puts focus back on the field when it fails,
				// before the network or click checks run.
				if (EditTextFormator.getInstance().checkPhone(doctorPhone) == false) {
					doctorPhone.requestFocus();
					return;
				}
				if (!checkNetWork() || isClickBlocked()) {
					return;
				}
				// Stored in a field rather than passed along, because checkDoctorEixt reads
				// doctorPhoneString directly.
				doctorPhoneString = doctorPhone.getText().toString();
				if (StringUtils.isEmpty(doctorPhoneString)) {
					ToastUtil.showMessage("手机号码不可为空");
					return;
				}
				groupMemberAddDoctor(groupId, doctorPhoneString);
			}
		});
		clearBtn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doctorPhone.setText("");
			}
		});
		// All three callbacks are empty, so this watcher has no effect on input.
		TextWatcher mTw = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
			}
		};
		doctorPhone.addTextChangedListener(mTw);
	}
	@Override
	protected void refreshData() {

	}
	
	/* groupMemberAddDoctor:添加医生到群. <br/> 
	 * 通过手机号码添加医生到某个群组中
	 * @param groupId  群组ID
	 * @param newDoctorTel 要添加医生的手机号码 
	 */
	private void groupMemberAddDoctor (final String groupId, final String newDoctorTel){
		// The duplicate check runs against local data for this group and number; on a match only a
		// toast appears and no request is sent.
		if(checkDoctorEixt()) {
			ToastUtil.showMessage("医生已存在");
		}else if (!NetWorkUtils.checkNetWork(true)){
	
		}else {
			// Reached only for a new number with a working network. When
			// NetWorkUtils.checkNetWork(true) returns false, nothing further happens in this
			// method.
			showDialog();
			MobclickAgent.onEvent(AddDoctorActivity2.this, "address_teaminfo_add_phone_confirm");
			APIService.getInstance().groupMemberAddDoctor(this, groupId, newDoctorTel, new HttpHandler() {
				@Override
				public void onEnd(String code ,String msg, JSONObject jo){
					super.onEnd(code,msg, jo);
					// Only "000" counts as success. Any other code arriving in onEnd gets the
					// generic retry toast with the code appended, for example "操作失败,请重试(001)".
					if("000".equals(code)){
						// optString returns an empty string for a missing key, so absent fields
						// are stored as "" rather than null.
						String headimg = jo.optString("headimg");
						String voip = jo.optString("voipAccount");
						String doctorName = jo.optString("doctorName");
						String doctorId = jo.optString("doctorId");
						ECGroupMemberBean groupMember = new   ECGroupMemberBean();
						groupMember.setBelong(groupId);
						groupMember.setVoipAccount(voip);
						groupMember.setHeadImage(headimg);
						groupMember.setDisplayName(doctorName);
						groupMember.setDoctorId(doctorId);
						groupMember.setTel(newDoctorTel);
						// The local insert comes before the broadcast and finish, so the new
						// member row already exists when the com.tumor.groupAddbuddy intent goes
						// out.
						GroupMemberSqlManagerNew.insertGroupMember(groupMember);
						ToastUtil.showMessage("添加成功");
						ECApplication.getInstance().sendBroadcast(new Intent("com.tumor.groupAddbuddy"));
						finish();
					}else{
						ToastUtil.showMessage("操作失败,请重试(" + code + ")");
					}
				}

				@Override
				public void onFailure(String code,String msg) {
					super.onFailure(code,msg);
					// Codes 2000, 2003 and 2004 get their own messages; any other code gets the
					// generic retry text with the code appended.
					if ("2000".equals(code)) {
						ToastUtil.showMessage("用户不存在(" + code + ")");
					} else if ("2003".equals(code)) {
						ToastUtil.showMessage("无操作权限(" + code + ")");
					} else if ("2004".equals(code)){
						ToastUtil.showMessage("该医生未通过审核(" + code + ")");
					}else {
						ToastUtil.showMessage("操作失败,请重试(" + code + ")");
					}
				}

				@Override
				public void onFinish() {
					super.onFinish();
					// Closes the dialog opened by showDialog before the request was sent.
					hideDialog();
				}
			});
		}
	}
	/**
	 * Uses doctorPhoneString, so it checks the number captured at the last right-button click
	 * against the current groupId.
	 */
	private boolean checkDoctorEixt (){
		return GroupMemberSqlManagerNew.isExitGroupMemberByPhone(groupId, doctorPhoneString);
		
	}
}
