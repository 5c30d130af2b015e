/*
 * Fills a read-only patient profile, either from an ECContacts passed in the intent or from a
 * server lookup by patient id. initData reads the intent extras and refreshData picks the source.
 * Both routes end in refreshView, which writes the contact's fields into the text views. The
 * server route builds its own ECContacts from the JSON reply and shows a progress dialog, which
 * both the success and the failure callbacks hide.
 */
package com.welnetro.doctor.ui.contact.patients;

import android.content.Intent;
import android.widget.TextView;

import com.welnetro.doctor.R;
import com.welnetro.doctor.common.http.APIService;
import com.welnetro.doctor.common.http.HttpHandler;
import com.welnetro.doctor.common.utils.ToastUtil;
import com.welnetro.doctor.common.utils.ViewAttacher;
import com.welnetro.doctor.common.view.TitleViewBlue;
import com.welnetro.doctor.ui.BaseActivity;
import com.welnetro.doctor.ui.contact.bean.ECContacts;
import com.welnetro.doctor.ui.user.UserManager;

import org.json.JSONObject;

public class PatientBasicInfoActivity extends BaseActivity{
	
	
	private TitleViewBlue title;
	private TextView phone;
	private TextView identification;
	private TextView name;
	private TextView number_in_hospital;
	private TextView sex;
	private TextView birthday;
	private TextView cancer;
	private TextView address;
	
	/**
	 * Defaults to true, so without the extra a passed contact is shown directly. When the extra is
	 * false, the server is asked even if a contact was passed.
	 */
	private boolean needShowDelBtn = true;
	private String patientId;
	private ECContacts contacts;
	
	@Override
	protected void initData() {
		Intent  intent = getIntent();
		needShowDelBtn = intent.getBooleanExtra("needDelBtn", true);
		patientId = intent.getStringExtra("patientId");
		contacts  = (ECContacts) intent.getSerializableExtra("contacts");
		
	}

	@Override
	protected int getLayoutID() {
		return R.layout.activity_patient_basic_info;
	}

	@Override
	protected void initView() {
		ViewAttacher.attach(this);
		title.setOnTitleClickListener(new TitleViewBlue.OnTitleClickListener() {
			
			@Override
			public void onRightClick(int type) {
				
			}
			
			@Override
			public void OnLeftClick(int type) {
				finish();
			}
		});
	}

	@Override
	protected void refreshData() {
		// The server is used when the flag is false or no contact was passed. That path relies on
		// patientId from the intent.
		if(needShowDelBtn&&contacts!=null){
			refreshView(contacts);
		}else{
			getUserInfoByD();
		}
		
	}
	
	private void refreshView(ECContacts contacts) {
		if(contacts!=null){
			phone.setText(contacts.getPhone());
			String  userType = contacts.getIdentity();
			// Identity "0" shows patient and "1" shows patient family member; any other value
			// leaves the view's previous text unchanged.
			if("0".equals(userType)){
				identification.setText("患者");
			}else if("1".equals(userType)){
				identification.setText("患者家属");
			}
			name.setText(contacts.getNickname());
			number_in_hospital.setText(contacts.getHospitalNo());
			String sexStr = contacts.getSex();
			// Sex "0" maps to female and "1" to male; other values also leave the text as it was.
			if("0".equals(sexStr)){
				sex.setText("女");
			}else if("1".equals(sexStr)){
				sex.setText("男");
			}
			
			birthday.setText(contacts.getBirthday());
			cancer.setText(contacts.getCancerTypeName());
			address.setText(contacts.getCity());
		}
		
	}

	/**
	 * 获取患者信息
	 */
	private void getUserInfoByD(){
		// Without a network nothing is requested and no dialog is shown, so the views keep their
		// layout text.
		if(checkNetWork()){
			showDialog();
			APIService.getInstance().getPatientDetail(this,patientId,new HttpHandler() {
				
				@Override
				public void onEnd(String code, String message, JSONObject resultJo) {
					super.onEnd(code, message, resultJo);
					// Only "000" counts as success. optString does not throw on absent keys, so a
					// partial reply still fills the view.
					if("000".equals(code)){
						String patientId = resultJo.optString("patientId");
						String wechatid = resultJo.optString("wechatid");
						String voipAccount = resultJo.optString("voipAccount");
						String name = resultJo.optString("name");
						String tumourType = resultJo.optString("tumourType");
						String cancerTypeName = resultJo.optString("cancerTypeName");
						String birthday = resultJo.optString("birthday");
						String sex =  resultJo.optString("sex");
						String userType = resultJo.optString("userType");	
						String province = resultJo.optString("addressProvince");
						String city = resultJo.optString("addressCity");
						String headImg = resultJo.optString("headImg");
						String phone = resultJo.optString("phone");
						String hospitalNo = resultJo.optString("hospitalNo");
					
						ECContacts  contacts = new ECContacts();
						contacts.setPatientsId(patientId);
						contacts.setWechatid(wechatid);
						contacts.setContactid(voipAccount);
						contacts.setNickname(name);
						contacts.setTumorType(tumourType);
						contacts.setCancerTypeName(cancerTypeName);
						contacts.setBirthday(birthday);
						contacts.setSex(sex);
						contacts.setIdentity(userType);
						// Province and city are joined with no separator, so "Hubei" and "Wuhan"
						// display as "HubeiWuhan".
						contacts.setCity(new StringBuilder(province).append(city).toString());
						contacts.setHeadurl(headImg);
						contacts.setPhone(phone);
						contacts.setHospitalNo(hospitalNo);
						// The doctor id comes from the saved login, not from the reply.
						contacts.setDoctorId(UserManager.getInstance().getSaveID());
						refreshView(contacts);

					}else{
						ToastUtil.showMessage("加载数据失败("+code+")");
					}
					
					hideDialog();
				}
				
				@Override
				public void onFailure(String code, String message) {
					super.onFailure(code, message);
					// The failure code chooses the toast: "000" says the work group data does not
					// exist, "3006" says the work group relation does not exist, and any other
					// code gives a generic load failure with the code appended.
					if("000".equals(code)){
						ToastUtil.showMessage("工作组数据不存在("+code+")");
					}else if("3006".equals(code)){
						ToastUtil.showMessage("工作组关系数据不存在("+code+")");
					}else{
						ToastUtil.showMessage("加载数据失败("+code+")");
					}
					hideDialog();				
				}
			});
		}
		
		
	}
	
	
	
}
