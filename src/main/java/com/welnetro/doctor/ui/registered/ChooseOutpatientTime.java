/*
 * Lets a doctor mark which of fourteen weekly half-day slots, morning and afternoon from Monday to
 * Sunday, they hold outpatient hours. Each CheckBox mirrors an int field that holds 1 when checked
 * and 0 otherwise. initFromNetData fills both from the string kept in SharedPreferences, and the
 * listeners keep the ints in step after that. Tapping the title's right button turns the ints into
 * a semicolon string, stores it locally and sends it to the server through UserManager. The reply
 * arrives as an EventBus String event in onEventMainThread, which on success returns the string to
 * the caller as the workTime extra.
 */
package com.welnetro.doctor.ui.registered;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.welnetro.doctor.ECApplication;
import com.welnetro.doctor.R;
import com.welnetro.doctor.common.utils.LogUtil;
import com.welnetro.doctor.common.utils.StringUtils;
import com.welnetro.doctor.common.utils.ToastUtil;
import com.welnetro.doctor.common.utils.ViewAttacher;
import com.welnetro.doctor.common.view.TitleViewBlue;
import com.welnetro.doctor.ui.BaseActivity;
import com.welnetro.doctor.ui.user.UserManager;
import de.greenrobot.event.EventBus;

public class ChooseOutpatientTime extends BaseActivity {
	private TitleViewBlue title;
	private CheckBox mondayMorning,mondayAfternoon,tuesdayMorning,tuesdayAfternoon,wednesdayMorning;
	private CheckBox wednesdayAfternoon,thursdayMorning,thursdayAfternoon,fridayMorning,fridayAfternoon,saturdayMorning;
	private CheckBox saturdayAfternoon,sundayMorning,sundayAfternoon;
	/**
	 * Despite the names these are ints, each 0 or 1, one per slot, in the same order as the
	 * CheckBox fields above.
	 */
	private int mondayMorningString,mondayAfternoonString,tuesdayMorningString,tuesdayAfternoonString,wednesdayMorningString;
	private int wednesdayAfternoonString,thursdayMorningString,thursdayAfternoonString,fridayMorningString,fridayAfternoonString;
	private int saturdayMorningString,saturdayAfternoonString,sundayMorningString,sundayAfternoonString;
	/**
	 * The last string sent by onRightClick, kept so onEventMainThread can hand it back when the
	 * server confirms.
	 */
	private String outpatientTime;
	@Override
	protected int getLayoutID() {
		return R.layout.activity_choose_outpatient_time;
	}

	
	/**
	 * Builds the fourteen slot values in order from Monday morning to Sunday afternoon, each
	 * followed by a semicolon, including the last. Example: with only Monday morning and Friday
	 * afternoon checked the result is 1;0;0;0;0;0;0;0;0;1;0;0;0;0; and initFromNetData reads this
	 * same layout back, so the order here and there must match.
	 */
	public String getString() {
		StringBuffer outpatientTimeStringBuffer = new StringBuffer();
		outpatientTimeStringBuffer.append(mondayMorningString).append(";");//周一上午
		outpatientTimeStringBuffer.append(mondayAfternoonString).append(";");//周一下午
		outpatientTimeStringBuffer.append(tuesdayMorningString).append(";");//周二上午
		outpatientTimeStringBuffer.append(tuesdayAfternoonString).append(";");//周二下午
		outpatientTimeStringBuffer.append(wednesdayMorningString).append(";");//周三上午
		outpatientTimeStringBuffer.append(wednesdayAfternoonString).append(";");//周三下午
		outpatientTimeStringBuffer.append(thursdayMorningString).append(";");//周四上午
		outpatientTimeStringBuffer.append(thursdayAfternoonString).append(";");//周四下午
		outpatientTimeStringBuffer.append(fridayMorningString).append(";");//周五上午
		outpatientTimeStringBuffer.append(fridayAfternoonString).append(";");//周五下午
		outpatientTimeStringBuffer.append(saturdayMorningString).append(";");//周六上午
		outpatientTimeStringBuffer.append(saturdayAfternoonString).append(";");//周六下午
		outpatientTimeStringBuffer.append(sundayMorningString).append(";");//周日上午
		outpatientTimeStringBuffer.append(sundayAfternoonString).append(";");//周日下午
		return outpatientTimeStringBuffer.toString();
	}

	@Override
	protected void initView() {

	}

	@Override
	protected void initData() {
		ViewAttacher.attach(this);
		// Registering here, before any request can be sent, lets the server reply reach
		// onEventMainThread; onDestroy unregisters.
		EventBus.getDefault().register(this);
		// This runs before the listeners below are attached, so its setChecked calls fire no
		// listener, which is why it also sets the int fields itself.
		initFromNetData();
		getOutPatientTime();
		// Each of the fourteen listeners keeps its int field equal to its box: 1 when checked, 0
		// when cleared.
		mondayMorning.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				if(isChecked){
					mondayMorningString = 1;
				}else {
					mondayMorningString = 0;
				}
			}
		});
		mondayAfternoon.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				if(isChecked){
					mondayAfternoonString = 1;
				}else {
					mondayAfternoonString = 0;
				}
			}
		});
		tuesdayMorning.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				if(isChecked){
					tuesdayMorningString = 1;
				}else {
					tuesdayMorningString = 0;
				}
			}
		});
		tuesdayAfternoon.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				if(isChecked){
					tuesdayAfternoonString = 1;
				}else {
					tuesdayAfternoonString = 0;
				}
			}
		});
		wednesdayMorning.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				if(isChecked){
					wednesdayMorningString = 1;
				}else {
					wednesdayMorningString = 0;
				}
			}
		});
		wednesdayAfternoon.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				if(isChecked){
					wednesdayAfternoonString = 1;
				}else {
					wednesdayAfternoonString = 0;
				}
			}
		});
		thursdayMorning.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				if(isChecked){
					thursdayMorningString = 1;
				}else {
					thursdayMorningString = 0;
				}
			}
		});
		thursdayAfternoon.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				if(isChecked){
					thursdayAfternoonString = 1;
				}else {
					thursdayAfternoonString = 0;
				}
			}
		});
		fridayMorning.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				if(isChecked){
					fridayMorningString = 1;
				}else {
					fridayMorningString = 0;
				}
			}
		});
		fridayAfternoon.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				if(isChecked){
					fridayAfternoonString = 1;
				}else {
					fridayAfternoonString = 0;
				}
			}
		});
		saturdayMorning.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				if(isChecked){
					saturdayMorningString = 1;
				}else {
					saturdayMorningString = 0;
				}
			}
		});
		saturdayAfternoon.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				if(isChecked){
					saturdayAfternoonString = 1;
				}else {
					saturdayAfternoonString = 0;
				}
			}
		});
		sundayMorning.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				if(isChecked){
					sundayMorningString = 1;
				}else {
					sundayMorningString = 0;
				}
			}
		});
		sundayAfternoon.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				if(isChecked){
					sundayAfternoonString = 1;
				}else {
					sundayAfternoonString = 0;
				}
			}
		});
		title.setOnTitleClickListener(new TitleViewBlue.OnTitleClickListener() {
			@Override
			public void onRightClick(int pos) {
				// The string is saved to SharedPreferences before the network check, so the local
				// copy changes even when there is no connection or the server later reports an
				// error.
				outpatientTime =getString();
				LogUtil.e("ChooseOutpatientTime",outpatientTime);
				saveOutPatientTime(outpatientTime);
				if(checkNetWork()){
					showDialog();
					// outpatientTime goes in the seventh argument. The two trailing names are the
					// event strings that come back to onEventMainThread for success and failure,
					// where the dialog shown just before is hidden.
					UserManager.getInstance().updateInformation(null,null, null, null, null,
							null,outpatientTime, null, null, null,"outpatientTimeSuccess", "outpatientTimeError");
				}
			}

			@Override
			public void OnLeftClick(int pos) {
				finish();
			}
		});
	}

	/**
	 * Receives every String posted on the default EventBus. On success it returns the sent string
	 * as workTime with RESULT_OK and closes; on failure it only shows a message. hideDialog runs
	 * for any String event, whether it matches or not.
	 */
	public void onEventMainThread(String event) {
		if(event.equals("outpatientTimeSuccess")){
			Intent intent = new Intent();
			intent.putExtra("workTime",outpatientTime);
			setResult(RESULT_OK, intent);
			ToastUtil.showMessage("修改成功");
			finish();
		}else if(event.equals("outpatientTimeError")){
			ToastUtil.showMessage("提交失败");
		}
		hideDialog();
	}

	@SuppressLint("NewApi")
	private void initFromNetData() {
		// Reads the locally stored string, not a server reply. When nothing is stored the method
		// returns at once, leaving every int at 0 and each box as the layout sets it.
		String outpatientTimeString= getOutPatientTime();
		if(StringUtils.isEmpty(outpatientTimeString))
			return;
		// split drops trailing empty strings, so the trailing semicolon written by getString gives
		// exactly fourteen parts. A stored string with fewer than fourteen parts, or with a part
		// that is not a whole number, makes the lookups below throw.
		String [] outpatientTime = outpatientTimeString.split(";");

		// Any nonzero number counts as checked and is stored as 1, so a stored 2 reads back as 1.
		// The index order is the same as in getString.
		if(Integer.valueOf(outpatientTime[0])==0){
			mondayMorning.setChecked(false);
			mondayMorningString=0;
		}else {
			mondayMorning.setChecked(true);
			mondayMorningString = 1;
		}
		if(Integer.valueOf(outpatientTime[1])==0){
			mondayAfternoon.setChecked(false);
			mondayAfternoonString=0;
		}else{
			mondayAfternoon.setChecked(true);
			mondayAfternoonString=1;
		}
		if(Integer.valueOf(outpatientTime[2])==0){
			tuesdayMorning.setChecked(false);
			tuesdayMorningString=0;
		}else{
			tuesdayMorning.setChecked(true);
			tuesdayMorningString=1;
		}
		if(Integer.valueOf(outpatientTime[3])==0){
			tuesdayAfternoon.setChecked(false);
			tuesdayAfternoonString=0;
		}else{
			tuesdayAfternoon.setChecked(true);
			tuesdayAfternoonString=1;
		}
		if(Integer.valueOf(outpatientTime[4])==0){
			wednesdayMorning.setChecked(false);
			wednesdayMorningString=0;
		}else{
			wednesdayMorning.setChecked(true);
			wednesdayMorningString=1;
		}
		if(Integer.valueOf(outpatientTime[5])==0){
			wednesdayAfternoon.setChecked(false);
			wednesdayAfternoonString=0;
		}else{
			wednesdayAfternoon.setChecked(true);
			wednesdayAfternoonString=1;
		}
		if(Integer.valueOf(outpatientTime[6])==0){
			thursdayMorning.setChecked(false);
			thursdayMorningString=0;
		}else{
			thursdayMorning.setChecked(true);
			thursdayMorningString=1;
		}
		if(Integer.valueOf(outpatientTime[7])==0){
			thursdayAfternoon.setChecked(false);
			thursdayAfternoonString=0;
		}else{
			thursdayAfternoon.setChecked(true);
			thursdayAfternoonString=1;
		}
		if(Integer.valueOf(outpatientTime[8])==0){
			fridayMorning.setChecked(false);
			fridayMorningString=0;
		}else{
			fridayMorning.setChecked(true);
			fridayMorningString=1;
		}
		if(Integer.valueOf(outpatientTime[9])==0){
			fridayAfternoon.setChecked(false);
			fridayAfternoonString=0;
		}else{
			fridayAfternoon.setChecked(true);
			fridayAfternoonString=1;
		}
		if(Integer.valueOf(outpatientTime[10])==0){
			saturdayMorning.setChecked(false);
			saturdayMorningString=0;
		}else{
			saturdayMorning.setChecked(true);
			saturdayMorningString=1;
		}
		if(Integer.valueOf(outpatientTime[11])==0){
			saturdayAfternoon.setChecked(false);
			saturdayAfternoonString=0;
		}else{
			saturdayAfternoon.setChecked(true);
			saturdayAfternoonString=1;
		}
		if(Integer.valueOf(outpatientTime[12])==0){
			sundayMorningString=0;
			sundayMorning.setChecked(false);

		}else{
			sundayMorning.setChecked(true);
			sundayMorningString=1;
		}
		if(Integer.valueOf(outpatientTime[13])==0){
			sundayAfternoon.setChecked(false);
			sundayAfternoonString=0;
		}else{
			sundayAfternoon.setChecked(true);
			sundayAfternoonString=1;
		}
	}

	@Override
	protected void refreshData() {

	}
	/**
	 * Reads key outpatientTime from the private preferences file outpatientTimeIntent and returns
	 * an empty string when the key is absent. Because it is static, it needs only the
	 * ECApplication instance, not this activity.
	 */
	public static String getOutPatientTime() {
		String outpatientTime="";
		SharedPreferences sp =ECApplication.getInstance().getSharedPreferences("outpatientTimeIntent", MODE_PRIVATE);
		outpatientTime = sp.getString("outpatientTime", "");
		return outpatientTime;
	}
	public static void saveOutPatientTime(String outPatientTime) {
		SharedPreferences sp =ECApplication.getInstance().getSharedPreferences("outpatientTimeIntent", MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		ed.putString("outpatientTime", outPatientTime);
		// commit writes synchronously, so the value is on disk when this method returns.
		ed.commit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Pairs with the register call in initData, so the finished activity gets no further
		// events.
		EventBus.getDefault().unregister(this);
	}
}
