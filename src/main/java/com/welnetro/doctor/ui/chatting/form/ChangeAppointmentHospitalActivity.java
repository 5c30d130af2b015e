/*
 * Shows an appointment form passed in by the launching intent. The form JSON is parsed into an
 * AppointmentHospitalBean, whose name, old and new date and content fill the labels; the new date,
 * content, remind id and user id are also kept in fields. "successful" sends those fields, with
 * mRecipients and the saved id from UserManager, through APIService.requestSaveRemind, and the
 * local schedule row is updated when the request ends. "fail" just closes the screen. mRecipients
 * is only set by getDataFromForm, which initData runs before any click.
 */
package com.welnetro.doctor.ui.chatting.form;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welnetro.doctor.R;
import com.welnetro.doctor.common.http.APIService;
import com.welnetro.doctor.common.http.HttpHandler;
import com.welnetro.doctor.common.utils.LogUtil;
import com.welnetro.doctor.common.utils.StringUtils;
import com.welnetro.doctor.common.utils.ViewAttacher;
import com.welnetro.doctor.storage.PatientsSqlManager;
import com.welnetro.doctor.ui.BaseActivity;
import com.welnetro.doctor.ui.chatting.form.bean.AppointmentHospitalBean;
import com.welnetro.doctor.ui.user.UserManager;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 预约入院
 *
 */
public class ChangeAppointmentHospitalActivity extends BaseActivity implements View.OnClickListener {

	private Button fail;
	private Button successful;
	private TextView timeText;
	private TextView contentEdit;
	private TextView oldData;
	private TextView name;
	
	private String mRecipients;
	private String data;
	private String content;
	private  String  remind ;
	private boolean isColse = false ;


	private  String userId,phone ;
	/**
	 * 获取传递过来的数据
	 *
	 * @return
	 */
	private String getDataFromForm() {
		// Returns "" when the intent or the "appointmenthospitalintent" bundle is absent. As a
		// side effect it stores mRecipients, read from the intent's top-level extras rather than
		// from that bundle.
		String ormsBundle = "";
		Intent intentZy = getIntent();
		if (intentZy != null) {
			Bundle bundle = intentZy.getBundleExtra("appointmenthospitalintent");
			if (bundle != null) {
				ormsBundle = bundle.getString("appointmenthospitalbundle");
			}
			mRecipients = intentZy.getExtras().getString("mRecipients");
		}
		return ormsBundle;
	}

	/*** json解析 */
	public AppointmentHospitalBean jsonToFeedbacPainBean(String jsonStr) {
		AppointmentHospitalBean mAppointmentHospitalBean = null;
		if (StringUtils.isEmpty(jsonStr)) {
			return mAppointmentHospitalBean;
		}
		mAppointmentHospitalBean = new AppointmentHospitalBean();
		try {
			JSONObject json = new JSONObject(jsonStr);

			JSONObject feedbackPain = json.getJSONObject("zy");
			String name = feedbackPain.optString("xm");
			String oldData = feedbackPain.optString("ysj");
			String newData = feedbackPain.optString("xsj");
			String goid = feedbackPain.optString("bc");
			String remindId = feedbackPain.optString("tx");
			String userid = feedbackPain.optString("id");

			mAppointmentHospitalBean.setUserId(userid);
			mAppointmentHospitalBean.setName(name);
			mAppointmentHospitalBean.setNewData(newData);
			mAppointmentHospitalBean.setOldData(oldData);
			mAppointmentHospitalBean.setContent(goid);
			mAppointmentHospitalBean.setRemindId(remindId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mAppointmentHospitalBean;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.fail:
				finish();
				break;
			case R.id.successful:

				APIService.getInstance().requestSaveRemind(this,remind,userId,"",UserManager.getInstance().getSaveID(),data,content,"1",mRecipients,new HttpHandler() {
					@Override
					public void onEnd(String stateCode, String stateText,JSONObject result)
					{
						super.onEnd(stateCode,stateText, result);
						// stateCode is not checked here, so the local row is updated after any
						// completed request. An empty remind becomes id -1, while for example "12"
						// becomes 12.
						long updatedRow = PatientsSqlManager.updateShedule(StringUtils.isEmpty(remind) ? -1 : Integer.valueOf(remind), data, content, 1);
						LogUtil.d("obersver", "updated row=" + updatedRow);
					}

					@Override
					public void onError()
					{
						super.onError();
					}
				});
				// The screen closes right after the request is issued, so onEnd runs later,
				// against this finished activity's fields.
				finish();
			break;

		default:

		}
	}

	@Override
	protected int getLayoutID() {
		return R.layout.activity_feedback_appointment_change;
	}

	@Override
	protected void initData() {
		ViewAttacher.attach(this);
		AppointmentHospitalBean mAppointmentHospitalBean = jsonToFeedbacPainBean(getDataFromForm());
		// When the form JSON is empty the bean is null, and data, content, remind and userId stay
		// null for the request.
		if (mAppointmentHospitalBean != null) {
			data = mAppointmentHospitalBean.getNewData();
			timeText.setText(data);
			content = mAppointmentHospitalBean.getContent();
			contentEdit.setText(content);
			name.setText(mAppointmentHospitalBean.getName());
			oldData.setText(mAppointmentHospitalBean.getOldData());
			remind = mAppointmentHospitalBean.getRemindId();
			userId = mAppointmentHospitalBean.getUserId();
		}


		fail.setOnClickListener(this);
		successful.setOnClickListener(this);
	}

	@Override
	protected void initView() {

	}

	@Override
	protected void refreshData() {

	}

}
