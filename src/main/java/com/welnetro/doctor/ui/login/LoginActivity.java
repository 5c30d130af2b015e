/*
 * Phone-and-password sign-in screen that also opens registration and password recovery. The login
 * button is enabled only while both fields are non-empty. Tapping it validates both fields, then
 * asks UserManager to log in, and the outcome arrives later through EventBus as a User or an error
 * string. A successful password login opens either the main screen or, when the account still
 * needs basic details, the second login step.
 */
package com.welnetro.doctor.ui.login;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welnetro.doctor.R;
import com.welnetro.doctor.common.utils.EditTextFormator;
import com.welnetro.doctor.common.utils.NetWorkUtils;
import com.welnetro.doctor.common.utils.StringUtils;
import com.welnetro.doctor.common.utils.ViewAttacher;
import com.welnetro.doctor.common.view.TitleViewBlue;
import com.welnetro.doctor.ui.TumourLauncher;
import com.welnetro.doctor.ui.user.User;
import com.welnetro.doctor.ui.user.UserManager;
import de.greenrobot.event.EventBus;

/**
 * 登录页面
 */
public class LoginActivity extends LoginBaseActivity implements View.OnClickListener {

    private EditText edtPhone, edtPassword;
    private Button btnLogin;
    private TitleViewBlue title;
    /**
     * The USER extra values tell RegisteredActivity whether to run as new-user registration or as
     * password recovery.
     */
    private static final String NEW_USER = "new_user";
    private TextView fogetPassword,newUserRegistered;
    static final String FORGER_PASSWORD = "forget_password";//忘记密码
    /**
     * Extra key whose value is NEW_USER or FORGER_PASSWORD.
     */
    static final String USER = "user";
    @Override
    protected int getLayoutID() {
        return R.layout.activity_login;
    }

    @Override
    protected void initData() {
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initView() {
        // The view fields used below are assigned nowhere else in this class, so this call must
        // run before any of them is touched.
        ViewAttacher.attach(this);
        btnLogin.setOnClickListener(this);
        fogetPassword.setOnClickListener(this);
        newUserRegistered.setOnClickListener(this);

        EditTextFormator.getInstance().formatPhoneEditText(edtPhone);

        title.setOnTitleClickListener(new TitleViewBlue.OnTitleClickListener() {

            @Override
            public void onRightClick(int position) {

            }

            @Override
            public void OnLeftClick(int position) {
                finish();
            }
        });

        // Prefills the last saved phone and puts the cursor at its end. This runs before the
        // watchers are added, so setUpNextBtnState is called explicitly afterwards to set the
        // initial button state.
        String phone = UserManager.getInstance().getSavePhone();
        if (!TextUtils.isEmpty(phone)) {
            edtPhone.setText(phone);
            edtPhone.setSelection(phone.length());
        }

        edtPhone.addTextChangedListener(watcher);
        edtPassword.addTextChangedListener(watcher);

        setUpNextBtnState();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLogin:
                // Both checks run before either result is used. Focus goes to the phone field if
                // it fails, otherwise to the password field if that one fails.
                boolean phone = EditTextFormator.getInstance().checkPhone(edtPhone);
                boolean pwd = EditTextFormator.getInstance().checkPassword(edtPassword);
                if (!phone) {
                    edtPhone.requestFocus();
                } else if (!pwd) {
                    edtPassword.requestFocus();
                }
                if (phone && pwd) {
                    String userPhone = edtPhone.getText().toString();
                    String userPwd = edtPassword.getText().toString();
                    // Without network nothing is sent. With network, the dialog stays up until a
                    // User event or a "password_login_err" event hides it.
                    if (NetWorkUtils.checkNetWork(true)) {
                        showDialog();
                        UserManager.getInstance().loginByPhoneAndPassword(userPhone, userPwd);
                    }
                }

                break;
            
            case R.id.fogetPassword:
            	// Stores a User holding only the typed phone before opening recovery, and also
            	// passes that phone as an extra.
            	User userFogetPassword = new User();
    			userFogetPassword.setPhone(edtPhone.getText().toString());
    			UserManager.getInstance().saveUser(userFogetPassword);
    			Intent forgetPassword = new Intent(this, RegisteredActivity.class);
    			forgetPassword.putExtra("phone", edtPhone.getText().toString());
    			forgetPassword.putExtra(USER, FORGER_PASSWORD);
    			startActivity(forgetPassword);
            	break;
            case R.id.newUserRegistered:
            	// Starts registration from an empty User, so no earlier account data is carried
            	// over.
            	User newUser = new User();
    			UserManager.getInstance().saveUser(newUser);
    			Intent intent = new Intent(LoginActivity.this,
    					RegisteredActivity.class);
    			intent.putExtra(USER, NEW_USER);
    			startActivity(intent);
            	break;

        }
    }

    private TextWatcher watcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            setUpNextBtnState();
        }
    };

    /**
     * Only checks that the fields are non-empty; the format checks run when the login button is
     * clicked.
     */
    private void setUpNextBtnState() {
        String phoneStr = edtPhone.getText().toString();
        String passStr = edtPassword.getText().toString();
        if (!StringUtils.isEmpty(phoneStr) && !StringUtils.isEmpty(passStr)) {
            btnLogin.setEnabled(true);
        } else {
            btnLogin.setEnabled(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Error event from the login request; it only hides the dialog so the user can retry.
     */
    public void onEventMainThread(String event) {
        if ("password_login_err".equals(event)) {
            hideDialog();
        }
    }

    /**
     * Ignores users whose login type is not "password". State type "1" opens the main screen and
     * closes this one; "2" opens the basic-information step and keeps this screen underneath. Any
     * other state, or no stored account, just hides the dialog.
     */
    public void onEventMainThread(User user) {
        if(user == null){
            return;
        }
        String tag = user.getLogin_type();
        if("password".equals(tag)){
            hideDialog();
            if (UserManager.getInstance().hasAccount()) {
                hideInputMethod(this);
                if ("1".equals(user.getStateType())) { //跳转到主界面
                    Intent intent = new Intent(this, TumourLauncher.class);
                    startActivity(intent);
                    finish();
                } else if ("2".equals(user.getStateType())) {//跳转到登录第二步
                    Intent intent = new Intent(this, PhoneAndVerifyCodeActivity.class);
                    startActivity(intent);
                }
            }
        }

    }
}
