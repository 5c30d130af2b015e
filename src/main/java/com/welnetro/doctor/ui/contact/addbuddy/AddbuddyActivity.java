/*
 * A screen that reads a patient's phone number and asks AddBuddyManager to add that patient for
 * the logged-in doctor. The activity registers on the BusProvider bus in initData and unregisters
 * in onDestroy. The result reaches onAddBuddyResult as a String event. sendRequest runs the
 * checks, disables the button and shows the dialog; the result handler then either finishes the
 * screen or re-enables the button for another attempt.
 */
package com.welnetro.doctor.ui.contact.addbuddy;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.squareup.otto.Subscribe;
import com.welnetro.doctor.R;
import com.welnetro.doctor.common.utils.BusProvider;
import com.welnetro.doctor.common.utils.EditTextFormator;
import com.welnetro.doctor.common.utils.StringUtils;
import com.welnetro.doctor.common.utils.ToastUtil;
import com.welnetro.doctor.common.view.TitleViewBlue;
import com.welnetro.doctor.ui.BaseActivity;
import com.welnetro.doctor.ui.contact.addbuddymanage.AddBuddyManager;
import com.welnetro.doctor.ui.user.UserManager;

/**
 * 添加患者：输入患者手机号，通过 AddBuddyManager 发出添加请求；
 * 结果由 AddBuddyManager 以 BusProvider 上的 "addok" / "adderror" 字符串事件返回。
 */
public class AddbuddyActivity extends BaseActivity {

	/** 请求类型：医生添加患者（个人患者，非工作组） */
	private static final String TYPE_DOCTOR_ADD_PATIENT = "1";
	/**
	 * Passed as the group-type and group-start arguments of addBuddyByInfo, next to the empty last
	 * argument, for this individual request.
	 */
	private static final String GROUP_TYPE_PERSONAL = "0";
	private static final String GROUP_START_NONE = "0";

	private TitleViewBlue title;
	private EditText phoneEdit;
	private Button sendBtn;

	@Override
	protected int getLayoutID() {
		return R.layout.activity_add_buddy;
	}

	@Override
	protected void initData() {
		// Registration must happen before any request is sent, or the result event would have no
		// subscriber.
		BusProvider.getInstance().register(this);
	}

	@Override
	protected void initView() {
		title = (TitleViewBlue) findViewById(R.id.title);
		phoneEdit = (EditText) findViewById(R.id.phoneEdit);
		sendBtn = (Button) findViewById(R.id.sendBtn);
		EditTextFormator.getInstance().formatPhoneEditText(phoneEdit);

		title.setOnTitleClickListener(new TitleViewBlue.OnTitleClickListener() {

			@Override
			public void OnLeftClick(int index) {
				finish();
			}

			@Override
			public void onRightClick(int index) {
			}
		});

		sendBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isClickBlocked()) {
					return;
				}
				sendRequest();
			}
		});
	}

	@Override
	protected void refreshData() {
	}

	private void sendRequest() {
		// Each check returns early before the button is disabled, so a failed check leaves the
		// screen ready for another try.
		if (!EditTextFormator.getInstance().checkPhone(phoneEdit)) {
			return;
		}
		if (!checkNetWork()) {
			return;
		}
		String doctorPhone = UserManager.getInstance().getSavePhone();
		// AddBuddyManager sends nothing (and posts no event) for an empty phone, so check it here
		if (StringUtils.isEmpty(doctorPhone)) {
			ToastUtil.showMessage("登录信息已失效，请重新登录");
			return;
		}
		String patientPhone = phoneEdit.getText().toString().trim();
		// 等待 "addok"/"adderror" 期间禁用按钮，防止重复发送
		sendBtn.setEnabled(false);
		showDialog();
		AddBuddyManager.getInstance().addBuddyByInfo(doctorPhone, patientPhone,
				TYPE_DOCTOR_ADD_PATIENT, GROUP_TYPE_PERSONAL, GROUP_START_NONE, "");
	}

	/**
	 * AddBuddyManager 每次请求只会发出 "addok" 或 "adderror" 之一；提示文字已由它显示。
	 */
	@Subscribe
	public void onAddBuddyResult(String event) {
		// Any String posted on the bus reaches this method, and only the two result values act. On
		// success the screen closes with RESULT_OK, so the opener can tell that a patient was
		// added.
		if ("addok".equals(event)) {
			hideDialog();
			setResult(RESULT_OK);
			finish();
		} else if ("adderror".equals(event)) {
			hideDialog();
			// Re-enabling the button is the only way to retry after a failure, since sendRequest
			// disabled it.
			sendBtn.setEnabled(true);
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistering keeps the bus from delivering a late result to a destroyed activity.
		BusProvider.getInstance().unregister(this);
		super.onDestroy();
	}
}
