/*
 * Second login step, which collects the doctor's name, hospital, department and title before
 * signing in. Tapping a field opens a picker screen, and each picker reports back through a
 * broadcast. The receiver fills the matching text view, and the text watchers then enable or
 * disable the next button. Submitting re-checks every field, sends the data through UserManager,
 * and waits for an EventBus string that either opens the main screen or just hides the dialog.
 */
package com.welnetro.doctor.ui.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welnetro.doctor.R;
import com.welnetro.doctor.common.utils.NetWorkUtils;
import com.welnetro.doctor.common.utils.StringUtils;
import com.welnetro.doctor.common.utils.SystemVersionUtils;
import com.welnetro.doctor.common.utils.ToastUtil;
import com.welnetro.doctor.common.utils.ViewAttacher;
import com.welnetro.doctor.common.view.TitleViewBlue;
import com.welnetro.doctor.ui.TumourLauncher;
import com.welnetro.doctor.ui.me.bean.DoctorInfoBean;
import com.welnetro.doctor.ui.user.UserManager;
import de.greenrobot.event.EventBus;

/**
 * 登录第二步 name, hospital, department, grade
 * 
 * 姓名、省>市、医院、科室、职称
 * 
 */
public class PhoneAndVerifyCodeActivity extends LoginBaseActivity implements
		View.OnClickListener {

	private TitleViewBlue title;
	private EditText nameEdit;
	private TextView hospitalText, departmentText, gradeText;
	private Button btnNext;
	private MyBroadcast myBroadcastReceiver;
	/**
	 * Filled only by the hospital broadcast; joined into one place string on submit.
	 */
	private String province, city;
	/**
	 * Beans from the hospital and department broadcasts; their ids are sent to the server on
	 * submit.
	 */
	private DoctorInfoBean hospitalDoctorInfoBean,departmentDoctorInfoBean;

	@Override
	protected void initData() {
		EventBus.getDefault().register(this);

		myBroadcastReceiver = new MyBroadcast();
		IntentFilter mIntentFilter = new IntentFilter();
		mIntentFilter.addAction(HospitalActivity.HOSPITAL_BROADCAST);
		mIntentFilter.addAction("com.welnetro.doctor.ui.login.DepartmentActivity");
		mIntentFilter.addAction("com.welnetro.doctor.ui.login.GradeActivity");
		// Listens for the hospital, department and title picker results; the receiver is
		// unregistered in onDestroy.
		SystemVersionUtils.registerAppReceiver(this, myBroadcastReceiver, mIntentFilter);

	}

	@Override
	protected int getLayoutID() {
		return R.layout.activity_phone_verify_code3;
	}

	@Override
	protected void initView() {
		ViewAttacher.attach(this);

		hospitalText.setOnClickListener(this);
		departmentText.setOnClickListener(this);
		gradeText.setOnClickListener(this);
		btnNext.setOnClickListener(this);

		title.setOnTitleClickListener(new TitleViewBlue.OnTitleClickListener() {

			@Override
			public void onRightClick(int position) {

			}

			@Override
			public void OnLeftClick(int position) {
				finish();
			}
		});

		nameEdit.addTextChangedListener(watcher);
		// Watching the picker TextViews as well means that text set by the receiver also updates
		// the button.
		hospitalText.addTextChangedListener(watcher);
		departmentText.addTextChangedListener(watcher);
		gradeText.addTextChangedListener(watcher);

		setUpNextBtnState();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hospitalText:
			Intent selectHospital = new Intent(PhoneAndVerifyCodeActivity.this,
					ProvinceActivity.class);
			// Choosing a hospital starts at the province picker, with the "selectHospital" flag
			// set.
			selectHospital
					.putExtra("selectHospital", true);
			startActivity(selectHospital);
			break;
		case R.id.departmentText:
			Intent selectDepartment = new Intent(
					PhoneAndVerifyCodeActivity.this, DepartmentActivity.class);
			selectDepartment.putExtra("selectDepartment", true);
			startActivity(selectDepartment);

			break;
		case R.id.gradeText:
			Intent selectGrade = new Intent(PhoneAndVerifyCodeActivity.this,
					GradeActivity.class);
			selectGrade.putExtra("selectGrade", true);
			startActivity(selectGrade);
			break;
		case R.id.btnNext:
			submit();
			break;

		}
	}

	private TextWatcher watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			setUpNextBtnState();
		}
	};

	/**
	 * The button follows field content only; submit repeats these checks and names the first
	 * missing field.
	 */
	private void setUpNextBtnState() {
		String name = nameEdit.getText().toString();
		String hospital = hospitalText.getText().toString();
		String department = departmentText.getText().toString();
		String grade = gradeText.getText().toString();
		if (!StringUtils.isEmpty(name) && !StringUtils.isEmpty(hospital)
				&& !StringUtils.isEmpty(department)
				&& !StringUtils.isEmpty(grade)) {
			btnNext.setEnabled(true);
		} else {
			btnNext.setEnabled(false);
		}
	}

	/**
	 * Dispatches on the action. The hospital result carries the province, the city and a hospital
	 * bean; the department bean arrives under the "province" key; the title arrives as a plain
	 * string.
	 */
	private class MyBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(HospitalActivity.HOSPITAL_BROADCAST)) {
				province = intent.getStringExtra("province");
				city = intent.getStringExtra("com.welnetro.doctor.ui.login.CityActivity.city");
				hospitalDoctorInfoBean = (DoctorInfoBean) intent
						.getSerializableExtra(HospitalActivity.HOSPITAL);
				hospitalText.setText(hospitalDoctorInfoBean.getName());
			} else if (intent
					.getAction().equals(
							"com.welnetro.doctor.ui.login.DepartmentActivity")) {
				departmentDoctorInfoBean = (DoctorInfoBean)intent.getSerializableExtra("province");
				departmentText.setText(departmentDoctorInfoBean.getName());
			} else if (intent.getAction().equals(
					"com.welnetro.doctor.ui.login.GradeActivity")) {
				String grade = intent
						.getStringExtra("com.welnetro.doctor.ui.login.GradeActivity.grade");
				gradeText.setText(grade);
			}
		}

	}

	/**
	 * 提交
	 */
	private void submit() {
		// Checks run in form order and only the first empty field is reported; for example, with
		// both hospital and department missing, only the hospital message appears.
		if (TextUtils.isEmpty(nameEdit.getText().toString())) {
			ToastUtil.showMessage("患者姓名不能为空");
		} else if (TextUtils.isEmpty(hospitalText.getText().toString())) {
			ToastUtil.showMessage("请选择医院");
		} else if (TextUtils.isEmpty(departmentText.getText().toString())) {
			ToastUtil.showMessage("请选择科室");
		} else if (TextUtils.isEmpty(gradeText.getText().toString())) {
			ToastUtil.showMessage("请选择职称");
		} else if (NetWorkUtils.checkNetWork(true)) {
			showDialog();
			// Province and city are joined with no separator, in the same way as in
			// HospitalActivity.
			String provinceAndCity = province + city;
			
			// name, hospital, department, grade
			UserManager.getInstance().loginBasicInformation(
					nameEdit.getText().toString(), hospitalText.getText()
							.toString(), departmentText.getText().toString(),
					gradeText.getText().toString(), provinceAndCity,
					hospitalDoctorInfoBean.getId(),
					departmentDoctorInfoBean.getId());

		}
	}

	/**
	 * 基本资料登陆成功后刷新UI
	 */
	public void onEventMainThread(String type) {
		// Success opens the main screen and closes this one; failure only hides the dialog and
		// leaves the form filled for another try.
		if ("basic_info_login_success".equals(type)) {
			hideDialog();
			Intent intent = new Intent(this, TumourLauncher.class);
			startActivity(intent);
			finish();
		} else if ("basic_info_login_err".equals(type)) {
			hideDialog();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		// Pairs with the receiver registration in initData.
		unregisterReceiver(myBroadcastReceiver);
	}

}
