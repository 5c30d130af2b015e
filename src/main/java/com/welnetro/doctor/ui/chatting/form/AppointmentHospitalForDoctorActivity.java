/*
 * On start, shows today's date as yyyy-MM-dd in timeText, and the title's left action closes the
 * screen. It also offers a public parser that turns form JSON into an AppointmentHospitalBean.
 */
package com.welnetro.doctor.ui.chatting.form;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welnetro.doctor.R;
import com.welnetro.doctor.common.utils.StringUtils;
import com.welnetro.doctor.common.utils.ViewAttacher;
import com.welnetro.doctor.common.view.TitleView;
import com.welnetro.doctor.ui.BaseActivity;
import com.welnetro.doctor.ui.chatting.form.bean.AppointmentHospitalBean;

import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 预约入院
 *
 */
public class AppointmentHospitalForDoctorActivity extends BaseActivity implements View.OnClickListener {

	private TitleView title;
	private Button sqSubmit;
	private TextView timeText;
	private EditText content;
	
	/*** json解析 */
	public AppointmentHospitalBean jsonToFeedbacPainBean(String jsonStr)
	{
		AppointmentHospitalBean mAppointmentHospitalBean = null;
		if (StringUtils.isEmpty(jsonStr))
		{
			return mAppointmentHospitalBean;
		}
		mAppointmentHospitalBean = new AppointmentHospitalBean();
		try
		{
			JSONObject json = new JSONObject(jsonStr);

			JSONObject feedbackPain = json.getJSONObject("zy");
			String name = feedbackPain.optString("xm");
			String oldData = feedbackPain.optString("ysj");
			String newData = feedbackPain.optString("xsj");
			String goid = feedbackPain.optString("bc");

			mAppointmentHospitalBean.setName(name);
			mAppointmentHospitalBean.setNewData(newData);
			mAppointmentHospitalBean.setOldData(oldData);
			mAppointmentHospitalBean.setContent(goid);

		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return mAppointmentHospitalBean;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		default:

		}
	}

	/**
	 * month is Calendar's zero-based month, hence the +1; month and day are padded to two digits,
	 * so month 2 and day 5 show as "-03-05" after the year.
	 */
	private void displayDateTimeStr(int year, int month, int day)
	{
		String yearStr = String.valueOf(year);

		String monthStr = String.valueOf(month + 1);
		String dayStr = String.valueOf(day);

		if (month + 1 < 10)
		{
			monthStr = "0" + monthStr;
		}
		if (day < 10)
		{
			dayStr = "0" + dayStr;
		}
		String dateTimeString = yearStr + "-" + monthStr + "-" + dayStr ;
		timeText.setText(dateTimeString);
	}

	@Override
	protected int getLayoutID()
	{
		return R.layout.activity_feedback_appointment_change;
	}

	@Override
	protected void initData()
	{
		// Runs first because the view fields are not assigned anywhere else in this class.
		ViewAttacher.attach(this);
		sqSubmit.setOnClickListener(this);
		// Today's fields come from a China-locale calendar in the device's default time zone.
		Calendar c = Calendar.getInstance(Locale.CHINA);
		int mYear = c.get(Calendar.YEAR); // 获取当前年份
		int mMouth = c.get(Calendar.MONTH);// 获取当前月份
		int mDay = c.get(Calendar.DAY_OF_MONTH);// 获取当前月份的日期号码
		displayDateTimeStr(mYear, mMouth, mDay);
		title.setOnTitleClickListener(new TitleView.OnTitleClickListener()
		{
			@Override
			public void OnLeftClick(int idx)
			{
				finish();
			}

			@Override
			public void onRightClick(int idx)
			{
			}
		});

	}

	@Override
	protected void initView()
	{
	}

	@Override
	protected void refreshData()
	{

	}

}
