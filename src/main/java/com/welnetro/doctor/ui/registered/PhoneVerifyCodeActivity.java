/*
 * Lets the user enter a phone number, request a verification code for it, and log in with the
 * phone number and the code. When a code is requested, the server's reply sets expirySecond. A
 * Handler then ticks once per second, relabelling and disabling the send control until the count
 * reaches zero. Login starts through UserManager, and its result comes back as EventBus events (an
 * error String or a User) handled on the main thread while the activity is resumed. Both handlers
 * hide the loading dialog and stop the countdown. A User with login type "verify_code" moves on to
 * setting a password, and "password" just closes the screen.
 */
package com.welnetro.doctor.ui.registered;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import de.greenrobot.event.EventBus;
import com.welnetro.doctor.ECApplication;
import com.welnetro.doctor.R;
import com.welnetro.doctor.common.http.APIService;
import com.welnetro.doctor.common.http.HttpHandler;
import com.welnetro.doctor.common.utils.EditTextFormator;
import com.welnetro.doctor.common.view.TitleView;
import com.welnetro.doctor.ui.BaseActivity;
import com.welnetro.doctor.ui.login.LoginActivity;
import com.welnetro.doctor.ui.login.SetPasswordActivity;
import com.welnetro.doctor.ui.user.User;
import com.welnetro.doctor.ui.user.UserManager;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class PhoneVerifyCodeActivity extends BaseActivity implements
		View.OnClickListener {

	private static final String TAG = "PhoneVerifyCodeActivity";
	/**
	 * The handler counts down only on messages with this what value.
	 */
	private static final int MSG_COUNT_DOWN = 0;

	private LoadingView ldv;
	private TextView tvProtocol;
	private Button btnHaveAccount;
	private Button btnNext;
	private EditText edtVerifyCode;
	private TextView tvGetVerifyCode;
	private EditText edtPhone;
	private TextView tvPhone;
	private TextView tvVerifyCodeTitle;
	private ScrollView scrollView;
	private TitleView title;

	/**
	 * Seconds left before another code can be requested; at 0 or below, the send control is
	 * enabled.
	 */
	private long expirySecond = 0;
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == MSG_COUNT_DOWN) {
				Log.i(TAG, "receive message expirySecond=" + expirySecond);
				// Each tick decrements the count and then calls updateSendButton, which posts the
				// next tick while the value is still above 0. Starting at 60, the labels run from
				// 60 down to 1, and the control is enabled again when the count reaches 0, about
				// 60 seconds later.
				expirySecond--;
				updateSendButton();
			}
		}
	};

	protected void initData() {
	}

	protected int getLayoutID() {
		return R.layout.activity_phone_verify_code;
	}

	protected void initView() {
		ldv = (LoadingView) findViewById(R.id.ldv);

		tvProtocol = (TextView) findViewById(R.id.tvProtocol);
		btnHaveAccount = (Button) findViewById(R.id.btnHaveAccount);
		btnNext = (Button) findViewById(R.id.btnNext);
		edtVerifyCode = (EditText) findViewById(R.id.edtVerifyCode);
		tvGetVerifyCode = (TextView) findViewById(R.id.tvGetVerifyCode);
		edtPhone = (EditText) findViewById(R.id.edtPhone);
		tvPhone = (TextView) findViewById(R.id.tvPhone);
		title = (TitleView) findViewById(R.id.title);

		tvGetVerifyCode.setOnClickListener(this);
		btnNext.setOnClickListener(this);
		btnHaveAccount.setOnClickListener(this);
		tvProtocol.setOnClickListener(this);

		EditTextFormator.getInstance().formatPhoneEditText(edtPhone);
		// Fills in a previously saved phone number before the first state check, so the Next
		// button reflects it.
		String phone = UserManager.getInstance().getSavePhone();
		if (!TextUtils.isEmpty(phone))
			edtPhone.setText(phone);

		// Runs once now and again after every edit in either field, because both fields share one
		// watcher.
		setUpNextBtnState();
		TextWatcher watcher = new TextWatcher() {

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

		edtPhone.addTextChangedListener(watcher);
		edtVerifyCode.addTextChangedListener(watcher);

		// At startup expirySecond is 0, so this only sets the enabled label and posts no tick.
		updateSendButton();
	}

	private void setUpNextBtnState() {
		// Uses the two-argument checks with false, unlike the one-argument calls in onClick; Next
		// is enabled only when both checks pass.
		boolean ok1 = EditTextFormator.getInstance().checkPhone(edtPhone, false);
		boolean ok2 = EditTextFormator.getInstance().checkVerifyCode(
				edtVerifyCode, false);
		if (ok1 && ok2)
			btnNext.setEnabled(true);
		else
			btnNext.setEnabled(false);
	}

	private void stopCountDown() {
		// Removing the queued tick makes the reset take effect at once, and no later tick changes
		// the count.
		handler.removeMessages(MSG_COUNT_DOWN);
		expirySecond = 0;
		updateSendButton();
	}

	private void updateSendButton() {
		if (expirySecond > 0) {
			tvGetVerifyCode.setText(expirySecond + "秒");
			tvGetVerifyCode.setEnabled(false);
			// Each call posts one delayed tick, so updateSendButton must not be called while a
			// tick is still queued or the countdown would run faster.
			Message msg = Message.obtain(handler, MSG_COUNT_DOWN);
			handler.sendMessageDelayed(msg, 1000);
		} else {
			tvGetVerifyCode.setEnabled(true);
			tvGetVerifyCode.setText("验证");
		}
	}

	@Override
	protected void refreshData() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered only between onResume and onPause, so events posted while paused are not
		// delivered here.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		EventBus.getDefault().unregister(this);
	}

	// UserManager posts the login results on EventBus
	public void onEventMainThread(String res) {
		// Only this exact string is handled; any other String event is ignored.
		if ("verify_code_login_err".equals(res)) {
			hideDialog();
			stopCountDown();
			Toast.makeText(ECApplication.getInstance(), "验证失败，请重新输入验证码",
					Toast.LENGTH_SHORT).show();
		}
	}

	public void onEventMainThread(final User user) {
		hideDialog();
		stopCountDown();
		// A null User only hides the dialog and stops the countdown; any other login type leaves
		// the screen open.
		if (null != user) {
			if ("verify_code".equals(user
					.getLogin_type())) {
				Intent intent = new Intent(this, SetPasswordActivity.class);
				intent.putExtra("phone", user.getPhone());
				intent.putExtra("can_skip", true);
				startActivity(intent);
				PhoneVerifyCodeActivity.this.finish();
			} else if ("password".equals(user
					.getLogin_type())) {
				PhoneVerifyCodeActivity.this.finish();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvGetVerifyCode:
			MobclickAgent.onEvent(this, "login_verify_get_verify_code");
			boolean ok1 = EditTextFormator.getInstance().checkPhone(edtPhone);
			if (!ok1) {
				edtPhone.requestFocus();
				break;
			}

			final String phone = edtPhone.getText().toString();
			// Disabled at once so repeat taps cannot send requests while one is in flight;
			// onFinish then enables the control or starts the countdown.
			tvGetVerifyCode.setEnabled(false);
			showDialog();
			APIService.getInstance().requestSendVerifyCode(this, phone,
					new HttpHandler() {
						@Override
						public void onEnd(String code, String message,
								JSONObject resultJo) {
							super.onEnd(code, message, resultJo);
							if (resultJo != null) {
								String sendtime = resultJo
										.optString("sendTime");
								// Defaults to 60 seconds when "expiryTime" is missing; with a null
								// result expirySecond stays as it was (0 at first), so onFinish
								// just enables the control again.
								long t = resultJo.optLong("expiryTime", 60);
								expirySecond = t;
							}
						}

						@Override
						public void onFinish() {
							super.onFinish();
							hideDialog();
							// Starts the countdown from expirySecond if it is positive, and
							// otherwise enables the control again.
							updateSendButton();
						}

					});
			break;
		case R.id.btnNext:
			boolean ok2 = EditTextFormator.getInstance().checkPhone(edtPhone);
			boolean ok3 = EditTextFormator.getInstance().checkVerifyCode(
					edtVerifyCode);
			// Focus goes to the first invalid field, checking the phone number before the code.
			if (!ok2) {
				edtPhone.requestFocus();
			} else if (!ok3) {
				edtVerifyCode.requestFocus();
			}

			if (ok2 && ok3) {
				String phone1 = edtPhone.getText().toString();
				String verifyCode = edtVerifyCode.getText().toString();
				UserManager.getInstance().loginByPhoneAndCode(phone1, verifyCode, null, null);
				// The dialog is hidden by either bus handler (onEventMainThread).
				showDialog();
			}
			break;
		case R.id.btnHaveAccount:
			MobclickAgent.onEvent(this, "login_verify_have_account");
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			break;
		case R.id.tvProtocol:
			MobclickAgent.onEvent(this, "login_verify_protocol_click");
			// Opens the protocol page in whatever app handles ACTION_VIEW; any exception, such as
			// no app to handle it, is caught and nothing is shown.
			try
			{
				String url = "http://www.service.example/serviceProtocolDV.html";
				if (!TextUtils.isEmpty(url))
				{
					Uri uri = Uri.parse(url);
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(it);
				}
			}
			catch (Exception e)
			{
			}
			break;
		}
	}
}
