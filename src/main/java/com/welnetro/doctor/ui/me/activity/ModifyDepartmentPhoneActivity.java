/*
 * Edits the department phone number. It shows the value passed in the intent extra, lets the user
 * clear or change it, and submits through UserManager.updateInformation only when the value
 * differs from the original. The request names two EventBus string events, and onEventMainThread
 * reacts to them by returning the new number with RESULT_OK or by showing a failure toast.
 * Registration happens in initData and is undone in onDestroy.
 */
package com.welnetro.doctor.ui.me.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.welnetro.doctor.R;
import com.welnetro.doctor.common.utils.StringUtils;
import com.welnetro.doctor.common.utils.ToastUtil;
import com.welnetro.doctor.common.view.TitleViewBlue;
import com.welnetro.doctor.ui.BaseActivity;
import com.welnetro.doctor.ui.user.UserManager;
import de.greenrobot.event.EventBus;

public class ModifyDepartmentPhoneActivity extends BaseActivity {
	public static final String TAG = "ModifyDepartmentPhoneActivity";
	/**
	 * The same string is the intent extra key for both the incoming value and the returned result.
	 */
	public static final String MODIFYDEPARTMENTPHONESTRING = "ModifyDepartmentPhoneActivity";
	private TitleViewBlue title;
	private EditText departmentPhoneEditText;
	private ImageView clearBtn;
	/**
	 * Text to submit and return. It holds the edit-text contents read at the moment of submitting.
	 */
	private String phone;
	private String departmentPhoneString;

	@Override
	protected void initData() {
		if(getIntent().hasExtra(MODIFYDEPARTMENTPHONESTRING)){
			departmentPhoneString = getIntent().getStringExtra(MODIFYDEPARTMENTPHONESTRING);
		}
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected int getLayoutID() {
		return R.layout.activity_modify_department_phone;
	}

	@Override
	protected void initView() {
		title = (TitleViewBlue) findViewById(R.id.title);
		departmentPhoneEditText = (EditText) findViewById(R.id.departmentPhoneEditText);
		clearBtn = (ImageView) findViewById(R.id.clearBtn);
		if(!StringUtils.isEmpty(departmentPhoneString)){
			phone=departmentPhoneString;
			departmentPhoneEditText.setText(departmentPhoneString);
			departmentPhoneEditText.setSelection(departmentPhoneString.length());
		}
		clearBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				phone = "";
				departmentPhoneEditText.setText(phone);
			}
		});
		// Keeps the clear button in step with each edit, so it shows only while text is present.
		TextWatcher watcher = new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				setUpNextBtnState(s.toString());
			}
		};
		departmentPhoneEditText.addTextChangedListener(watcher);
		// setText above ran before the watcher was added, so the initial button state is set here.
		setUpNextBtnState(phone);
		title.setOnTitleClickListener(new TitleViewBlue.OnTitleClickListener() {
			
			@Override
			public void onRightClick(int index) {
				phone = departmentPhoneEditText.getText().toString();
			
				// No request is sent when the text is unchanged or both values are empty; for
				// example, original "123" edited to "123" just closes. An empty new number differs
				// from a non-empty original and is submitted.
				if ((StringUtils.isEmpty(departmentPhoneString) && StringUtils.isEmpty(phone)) 
						|| (!StringUtils.isEmpty(departmentPhoneString)  && departmentPhoneString.equals(phone))){
					finish();
				} else {
					if (!checkNetWork()) {
						return;
					}
					showDialog();
					// Only the sixth argument is set. The last two strings are the event names
					// handled in onEventMainThread.
					UserManager.getInstance().updateInformation(null, null, null, null, null, phone,
							null, null, null, null,
							"departmentPhoneSuccess", "departmentPhoneError");
				}
			}
			
			@Override
			public void OnLeftClick(int index) {
				finish();
			}
		});
	}
	
	private void setUpNextBtnState(String s){
		if (!StringUtils.isEmpty(s)) {
			clearBtn.setVisibility(View.VISIBLE);
		} else {
			clearBtn.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Every string event closes the dialog, including events this screen did not start. Only the
	 * two known names change state.
	 */
	public void onEventMainThread(String event) {
		if (event.equals("departmentPhoneSuccess")) {
			Intent intent = new Intent();
			
			intent.putExtra(MODIFYDEPARTMENTPHONESTRING, phone);
			setResult(Activity.RESULT_OK, intent);
			ToastUtil.showMessage("修改成功");
			finish();
		} else if (event.equals("departmentPhoneError")) {
			ToastUtil.showMessage("提交失败");
		}
		hideDialog();
	}

	@Override
	protected void refreshData() {
		
	}
	
}
