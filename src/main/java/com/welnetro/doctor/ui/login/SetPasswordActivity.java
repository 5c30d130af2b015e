/*
 * Second step of registration or reset: it sends a verification code to the phone number from
 * RegisteredActivity, then logs in with that code and a new password. refreshData fires the first
 * code request. The expiryTime in the reply seeds a countdown that updateSendButton and the
 * handler step down one second at a time, keeping the resend link disabled until it ends.
 * Submitting validates both password fields and calls UserManager, whose result comes back through
 * EventBus to the two onEventMainThread methods. Those methods hide the progress dialog and route
 * by the user's state, and the bus registration made in initData is released in onDestroy.
 */
package com.welnetro.doctor.ui.login;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welnetro.doctor.R;
import com.welnetro.doctor.common.http.APIService;
import com.welnetro.doctor.common.http.HttpHandler;
import com.welnetro.doctor.common.utils.EditTextFormator;
import com.welnetro.doctor.common.utils.LogUtil;
import com.welnetro.doctor.common.utils.NetWorkUtils;
import com.welnetro.doctor.common.utils.StringUtils;
import com.welnetro.doctor.common.utils.ToastUtil;
import com.welnetro.doctor.common.utils.ViewAttacher;
import com.welnetro.doctor.common.view.TitleViewBlue;
import com.welnetro.doctor.ui.TumourLauncher;
import com.welnetro.doctor.ui.user.User;
import com.welnetro.doctor.ui.user.UserManager;
import de.greenrobot.event.EventBus;

import org.json.JSONObject;

/**
 * 设置密码界面
 */
public class SetPasswordActivity extends LoginBaseActivity implements View.OnClickListener {

    private static final String TAG = "SetPasswordActivity";

    private TitleViewBlue title;

    private EditText edtPassword;
    /**
     * Confirmation field; its text is the password actually sent, and it is sent only when it
     * equals edtPassword.
     */
    private EditText confirmCasswordEdit;
    private EditText edtVerifyCode;
    private TextView tvGetVerifyCode;
    private Button btnSubmit;

    private String phone;
    private String user;

    /**
     * Seconds left before another code may be requested; set from the server reply and lowered by
     * one on each handler tick.
     */
    private long expirySecond = 0;
    /**
     * True while a code request is in flight, so repeated taps or a refresh cannot start a second
     * request.
     */
    private boolean isCodeHttping = false;

    private int colorCode;
    private int colorCountdown;

    private static final int MSG_COUNT_DOWN = 0;
    /**
     * Each MSG_COUNT_DOWN lowers the counter and calls updateSendButton, which posts the next
     * message while time remains, forming a one-second loop.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == MSG_COUNT_DOWN) {
                LogUtil.i(TAG, "receive message expirySecond=" + expirySecond);
                expirySecond--;
                updateSendButton();
            }
        }
    };

    @Override
    protected int getLayoutID() {
        return R.layout.activity_phone_verify_code2;
    }

    @Override
    protected void initData() {
        // Registered here and unregistered in onDestroy; the login outcome reaches the
        // onEventMainThread methods through this registration.
        EventBus.getDefault().register(this);
        Intent intent = getIntent();
        if (intent.hasExtra("user")) {
            user = intent.getStringExtra("user");
        }
        if (intent.hasExtra(RegisteredActivity.USERPHONECODE)) {
            phone = intent.getStringExtra(RegisteredActivity.USERPHONECODE);
        }

        // colorCountdown is applied while the countdown runs, and colorCode once a new request is
        // allowed.
        colorCountdown = getResources().getColor(R.color.color_contact_group);
        colorCode = getResources().getColor(R.color.bg_btn_normal);
    }

    @Override
    protected void initView() {
        ViewAttacher.attach(this);

        if (StringUtils.isEquals(user, "forget_password")) {
            title.setTitleString(R.string.reset_password_title);
        }

        tvGetVerifyCode.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        title.setOnTitleClickListener(new TitleViewBlue.OnTitleClickListener() {
            @Override
            public void OnLeftClick(int id) {
                SetPasswordActivity.this.finish();
            }

            @Override
            public void onRightClick(int id) {
            }
        });

        edtPassword.addTextChangedListener(watcher);
        edtVerifyCode.addTextChangedListener(watcher);
        confirmCasswordEdit.addTextChangedListener(watcher);
    }

    @Override
    protected void refreshData() {
        // Submit starts disabled until all three fields hold text.
        setUpNextBtnState();
        // 当第一次进入页面的时候默认发送验证码

        if (NetWorkUtils.checkNetWork(true)) {
            showDialog();
            getVerifyCode();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSubmit:
                // 点击提交，校验输入后用验证码和密码登录
                boolean passwordValid1 = EditTextFormator.getInstance().checkPassword(edtPassword);
                boolean passwordValid2 = EditTextFormator.getInstance().checkPassword(confirmCasswordEdit);
                String code = edtVerifyCode.getText().toString();

                if (StringUtils.isEmpty(code)) {
                    ToastUtil.showMessage("验证码不可为空!");
                }
                // Focus goes to the first password field that fails validation.
                if (!passwordValid1) {
                    edtPassword.requestFocus();
                } else if (!passwordValid2) {
                    confirmCasswordEdit.requestFocus();
                }
                if (passwordValid1 && passwordValid2) {
                    String password1 = edtPassword.getText().toString();
                    String password2 = confirmCasswordEdit.getText().toString();
                    // Only password1 is length-checked, but the two must be equal to go on, so the
                    // limit covers both: "abc" is rejected, "abcd" passes.
                    if (password1.length() < 4) {
                        ToastUtil.showMessage("密码长度不能小于4位");
                    } else if (password1.equals(password2)) {

                        if (NetWorkUtils.checkNetWork(true)) {
                            showDialog();
                            // No result comes back here; it arrives as an EventBus event handled
                            // by onEventMainThread below, which also hides this dialog.
                            UserManager.getInstance().loginByPhoneAndCode(phone, code, password2, null);
                        }
                    } else {
                        ToastUtil.showMessage("两次密码输入必须一致");
                        confirmCasswordEdit.requestFocus();
                    }
                }
                break;
            case R.id.tvGetVerifyCode:
                if (NetWorkUtils.checkNetWork(true)) {
                    showDialog();
                    getVerifyCode();
                }
                break;
            default: {
            }
            break;
        }
    }

    /**
     * Enables submit only when the code and both password fields are non-empty; content checks
     * wait for the tap.
     */
    private void setUpNextBtnState() {
        String codeStr = edtVerifyCode.getText().toString();
        String passStr = edtPassword.getText().toString();
        String passSureStr = confirmCasswordEdit.getText().toString();
        if (StringUtils.isEmpty(codeStr) || StringUtils.isEmpty(passStr) || StringUtils.isEmpty(passSureStr)) {
            btnSubmit.setEnabled(false);
        } else {
            btnSubmit.setEnabled(true);
        }
    }

    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            setUpNextBtnState();
        }
    };

    /**
     * 更新获取验证按钮状态
     */
    private void updateSendButton() {
        // Example: a reply with expiryTime 60 shows 60, then one message per second lowers it, and
        // after 60 ticks it reaches 0 and the link is re-enabled with the obtain-again text.
        if (expirySecond > 0) {
            tvGetVerifyCode.setText(getString(R.string.phone_code_countdown, expirySecond));
            tvGetVerifyCode.setTextColor(colorCountdown);
            tvGetVerifyCode.setEnabled(false);

            Message msg = Message.obtain(handler, MSG_COUNT_DOWN);
            handler.sendMessageDelayed(msg, 1 * 1000);
        } else {
            tvGetVerifyCode.setEnabled(true);
            tvGetVerifyCode.setText(R.string.phone_code_obtain_again);
            tvGetVerifyCode.setTextColor(colorCode);
        }
    }

    /**
     * 获取验证码
     */
    private void getVerifyCode() {
        // Drops the call while a request is pending; onFinish clears the flag.
        if (isCodeHttping) {
            return;
        }
        isCodeHttping = true;
        APIService.getInstance().requestSendVerifyCode(this, phone, new HttpHandler() {
            @Override
            public void onEnd(String errno, String errmsg, JSONObject obj) {
                super.onEnd(errno, errmsg, obj);
                if (obj != null) {
                    obj.optString("sendTime");
                    // A missing expiryTime falls back to 60 seconds. With a null reply the counter
                    // keeps its old value, which is 0 on the first request, so the link is enabled
                    // again at once.
                    long expiryTime = obj.optLong("expiryTime", 60);

                    expirySecond = expiryTime;
                }
            }

            // Hides the dialog the caller showed, releases the in-flight flag and starts or ends
            // the countdown from whatever expirySecond now holds.
            @Override
            public void onFinish() {
                super.onFinish();
                hideDialog();
                isCodeHttping = false;
                updateSendButton();
            }
        });
    }

    /**
     * Login-failure signal from the bus: hides the dialog and takes focus off the confirmation
     * field.
     */
    public void onEventMainThread(String resor) {
        if ("verify_code_login_err".equals(resor)) {
            hideDialog();
            if (confirmCasswordEdit != null) {
                confirmCasswordEdit.clearFocus();
            }
        }
    }

    public void onEventMainThread(User user) {
        // Only verify-code logins are handled here. State "1" opens the main launcher and closes
        // this screen; "2" or "3" opens PhoneAndVerifyCodeActivity and keeps this screen on the
        // back stack; any other state only hides the dialog.
        if (user != null && user.getLogin_type() != null && user.getLogin_type().equals("verify_code")) {
            hideDialog();
            if (user.getStateType().equals("1")) {
                // 进入应用主界面
                Intent intent = new Intent(SetPasswordActivity.this, TumourLauncher.class);
                startActivity(intent);
                finish();
            } else if (user.getStateType().equals("2")|| user.getStateType().equals("3")) {
                Intent intent = new Intent(SetPasswordActivity.this, PhoneAndVerifyCodeActivity.class);
                startActivity(intent);
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initData, so no bus events are delivered to this activity
        // after it is destroyed.
        EventBus.getDefault().unregister(this);
    }
}
