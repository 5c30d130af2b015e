/*
 * First step of registration or password reset: it collects a phone number and passes it, together
 * with the caller's "user" mode, to SetPasswordActivity. initData reads a prefilled number and the
 * mode from intent extras. initView binds and formats the phone field, and the TextWatcher keeps
 * the Next button enabled only while that field holds text. The protocol link opens a URL taken
 * from Copywriting in an external viewer.
 */
package com.welnetro.doctor.ui.login;

import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welnetro.doctor.R;
import com.welnetro.doctor.common.utils.Copywriting;
import com.welnetro.doctor.common.utils.EditTextFormator;
import com.welnetro.doctor.common.utils.StringUtils;
import com.welnetro.doctor.common.utils.ViewAttacher;
import com.welnetro.doctor.common.view.TitleViewBlue;

/**
 * 注册界面（输入手机号）
 */
public class RegisteredActivity extends LoginBaseActivity implements View.OnClickListener {

    private TitleViewBlue title;
    private TextView tvProtocol;
    private EditText edtPhone;
    private Button btnNext;

    // 手机号码
    private String phoneStr;
    /**
     * Flow mode from the "user" extra; "forget_password" switches the title to reset wording, and
     * the value is forwarded to SetPasswordActivity either way.
     */
    private String user;
    /**
     * Extra key for the phone number; SetPasswordActivity reads the number under this same
     * constant.
     */
    public static final String USERPHONECODE = "userPhone";

    @Override
    protected void initData() {
        user = getIntent().getStringExtra("user");
        phoneStr = getIntent().getStringExtra("phone");
    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_phone_verify_code1;
    }

    @Override
    protected void initView() {
        // Nothing in this class assigns the view fields, so they are only used after this call.
        ViewAttacher.attach(this);
        EditTextFormator.getInstance().formatPhoneEditText(edtPhone);
        btnNext.setOnClickListener(this);
        tvProtocol.setOnClickListener(this);
        edtPhone.addTextChangedListener(watcher);
        // The prefill puts the cursor at the end of the text; this setText also fires the watcher
        // added just above.
        if (!StringUtils.isEmpty(phoneStr)) {
            edtPhone.setText(phoneStr);
            edtPhone.setSelection(phoneStr.length());
        }

        if (StringUtils.isEquals(user, "forget_password")) {
            title.setTitleString(R.string.reset_password_title);
        }
        title.setOnTitleClickListener(new TitleViewBlue.OnTitleClickListener() {
            @Override
            public void onRightClick(int id) {

            }

            @Override
            public void OnLeftClick(int id) {
                RegisteredActivity.this.finish();
            }
        });

        // Sets the starting button state, which matters when there is no prefilled number and the
        // watcher never fires.
        setUpNextBtnState();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnNext:
                String phone = edtPhone.getText().toString();
                // Validation is left to EditTextFormator; on failure, focus returns to the field
                // and no navigation happens.
                boolean phoneValid = EditTextFormator.getInstance().checkPhone(edtPhone);
                if (!phoneValid) {
                    edtPhone.requestFocus();
                } else {
                    // 进入下一页面，设置密码
                    Intent intent = new Intent(this, SetPasswordActivity.class);
                    // The mode and the number both go forward; SetPasswordActivity uses the number
                    // to request the verification code.
                    intent.putExtra("user", user);
                    intent.putExtra(USERPHONECODE, phone);
                    startActivity(intent);
                }
                break;
            case R.id.tvProtocol:
                // Any exception while building or opening the URL, such as no app handling
                // ACTION_VIEW, is caught and ignored; an empty URL opens nothing.
                try{
                    String url = new Copywriting("protocol_url").toString();
                    if(!TextUtils.isEmpty(url)){
                        Uri uri = Uri.parse(url);
                        Intent it = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(it);
                    }
                }catch(Exception e){

                }
        }
    }

    /**
     * Enables Next for any non-empty text; the format check waits until the tap.
     */
    private void setUpNextBtnState() {
        String phoneStr = edtPhone.getText().toString();
        if (StringUtils.isEmpty(phoneStr)) {
            btnNext.setEnabled(false);
        } else {
            btnNext.setEnabled(true);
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
}
