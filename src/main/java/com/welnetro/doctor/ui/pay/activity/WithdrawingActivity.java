/*
 * Collects a verification code and submits the withdrawal chosen on WithdrawActivity. A code is
 * requested as soon as the screen loads and can be requested again from codeText. Each successful
 * request starts a Timer whose CodeTask posts a message every second to mHandler, which counts
 * down on the main thread and keeps codeText locked until the count ends. withdrawal parses the
 * selection JSON passed in the intent and sends it together with the account details and the code.
 * On success it opens WithdrawDoneActivity and closes both this screen and WithdrawActivity.
 */
package com.welnetro.doctor.ui.pay.activity;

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
import com.welnetro.doctor.common.utils.NetWorkUtils;
import com.welnetro.doctor.common.utils.StringUtils;
import com.welnetro.doctor.common.utils.ToastUtil;
import com.welnetro.doctor.common.utils.ViewAttacher;
import com.welnetro.doctor.common.view.TitleViewBlue;
import com.welnetro.doctor.ui.BaseActivity;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述: 提现验证码输入页面
 * <p>
 */
public class WithdrawingActivity extends BaseActivity implements View.OnClickListener{
    private static final String TAG = WithdrawingActivity.class.getSimpleName();

    private TitleViewBlue title;
    private TextView codeText;
    private EditText codeEdit;
    private Button btnDone;

    private Timer timer;
    /**
     * Seconds left before another code can be requested; reset to 90 on each successful code
     * request and decreased once per tick.
     */
    private int countdown = 90;

    /**
     * Intent extras from WithdrawActivity: the account holder name, the account, and the selection
     * as a JSON array string.
     */
    private String name, account, withdrawalJson;

    @Override
    protected void initData() {
        Intent intent = getIntent();
        name = intent.getStringExtra("alipay_name");
        account = intent.getStringExtra("alipay_account");
        withdrawalJson = intent.getStringExtra("alipay_withdrawal");
    }

    @Override
    protected int getLayoutID() {

        return R.layout.activity_withdrawing;
    }

    @Override
    protected void initView() {
        ViewAttacher.attach(this);

        codeText.setText(R.string.withdraw_code_again);
        // Tapping codeText requests a new code; it is made unclickable while the countdown runs.
        codeText.setOnClickListener(this);

        btnDone.setOnClickListener(this);

        title.setOnTitleClickListener(new TitleViewBlue.OnTitleClickListener() {
            @Override
            public void OnLeftClick(int index) {
                finish();
            }

            @Override
            public void onRightClick(int index) {}
        });

        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {
                // The Done button is enabled only while the code field has text.
                if (codeEdit.getText().toString().length() > 0) {
                    btnDone.setEnabled(true);
                } else {
                    btnDone.setEnabled(false);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.codeText:
                reqWithdrawCode();
                break;
            case R.id.btnDone:
                withdrawal();
                break;
        }
    }

    @Override
    protected void refreshData() {
        // A code is requested each time the screen's data is refreshed, without any user action.
        reqWithdrawCode();
    }

    private void reqWithdrawCode() {
        if (NetWorkUtils.checkNetWork(true)) {
            showDialog();
            APIService.getInstance().getDrawCashCode(this, new HttpHandler() {
                @Override
                public void onFailure(String errorNo, String strMsg) {
                    ToastUtil.showMessage("\u83b7\u53d6\u9a8c\u8bc1\u7801\u5931\u8d25(" + errorNo + ")");
                    super.onFailure(errorNo, strMsg);
                }

                @Override
                public void onEnd(String errorNo, String strMsg, JSONObject resultJo) {
                    if (errorNo.equals("000")) {
                        countdown = 90;
                        // codeText stays unclickable until mHandler ends the countdown, so taps
                        // cannot start a second request while it runs.
                        codeText.setClickable(false);

                        // A daemon timer that fires at once and then every 1000 ms; its task runs
                        // off the main thread, so it only posts messages and mHandler does the
                        // view updates.
                        timer = new Timer(true);
                        timer.schedule(new CodeTask(), 0, 1000);

                        ToastUtil.showMessage("\u6210\u529f\u83b7\u53d6\u9a8c\u8bc1\u7801");
                    } else {
                        ToastUtil.showMessage("\u83b7\u53d6\u9a8c\u8bc1\u7801\u5931\u8d25(" + errorNo + ")");
                    }
                    super.onEnd(errorNo, strMsg, resultJo);
                }

                @Override
                public void onFinish() {
                    hideDialog();
                    super.onFinish();
                }
            });
        }
    }

    /**
     * Runs on the timer thread and sends message 1 to mHandler for each tick.
     */
    class CodeTask extends TimerTask {
        public void run() {
            Message message = new Message();
            message.what = 1;
            mHandler.sendMessage(message);
        }
    }

    /**
     * Created along with the activity, so it handles messages on the main thread, where codeText
     * can be changed.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Trace from 90: the first tick shows 90 and leaves 89, the ninetieth shows 1
                    // and leaves 0, and the ninety-first stops the timer and restores the request
                    // text.
                    if (countdown > 0) {
                        codeText.setText(getString(R.string.withdraw_code_count, countdown));
                        countdown--;
                    } else {
                        if (timer != null) {
                            timer.cancel();
                            timer = null;
                        }
                        codeText.setClickable(true);
                        codeText.setText(R.string.withdraw_code_again);
                        // Drops any ticks still queued from the cancelled timer.
                        mHandler.removeMessages(1);
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onDestroy() {
        // Cancels the timer so no further ticks are posted after the screen closes.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }

    private void withdrawal() {
        if (NetWorkUtils.checkNetWork(true)) {
            String codeStr = codeEdit.getText().toString();
            if (StringUtils.isEmpty(codeStr)) {
                ToastUtil.showMessage(R.string.withdraw_code_hint);
            } else {
                JSONArray moneyJson = null;
                try {
                    // The string comes from WithdrawAdapter.getSelectJson on the previous screen;
                    // if it fails to parse, moneyJson stays null and no request is sent.
                    moneyJson = new JSONArray(withdrawalJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if(moneyJson != null) {
                    showDialog();
                    APIService.getInstance().getDrawCash(this, name, account, codeStr, moneyJson, new HttpHandler() {
                        @Override
                        public void onFailure(String errorNo, String strMsg) {
                            // Error code 1012 gets a separate message; every other failure code
                            // shows the general failure message.
                            if (errorNo.equals("1012")) {
                                ToastUtil.showMessage("\u8bf7\u8f93\u5165\u6b63\u786e\u9a8c\u8bc1\u7801(" + errorNo + ")");
                            } else {
                                ToastUtil.showMessage("\u63d0\u73b0\u5931\u8d25(" + errorNo + ")");
                            }
                            super.onFailure(errorNo, strMsg);
                        }

                        @Override
                        public void onEnd(String errorNo, String strMsg, JSONObject resultJo) {
                            if (errorNo.equals("000")) {
                                Intent intent = new Intent();
                                intent.setClass(WithdrawingActivity.this, WithdrawDoneActivity.class);
                                startActivity(intent);

                                // WithdrawActivity is closed through its static instance and this
                                // screen finishes too, so leaving WithdrawDoneActivity returns to
                                // neither of them.
                                WithdrawActivity.getInstance().finish();
                                finish();
                            } else {
                                ToastUtil.showMessage("\u63d0\u73b0\u5931\u8d25(" + errorNo + ")");
                            }
                            super.onEnd(errorNo, strMsg, resultJo);
                        }

                        @Override
                        public void onFinish() {
                            hideDialog();
                            super.onFinish();
                        }
                    });
                }
            }
        }
    }
}
