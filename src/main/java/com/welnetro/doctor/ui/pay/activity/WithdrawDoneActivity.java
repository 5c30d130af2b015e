/*
 * Confirmation screen shown after a withdrawal succeeds; it loads no data and only handles
 * leaving.
 */
package com.welnetro.doctor.ui.pay.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.welnetro.doctor.R;
import com.welnetro.doctor.common.utils.ViewAttacher;
import com.welnetro.doctor.common.view.TitleViewBlue;
import com.welnetro.doctor.ui.BaseActivity;

/**
 * 描述: 提现成功
 * <p>
 */
public class WithdrawDoneActivity extends BaseActivity implements View.OnClickListener{
    private static final String TAG = WithdrawDoneActivity.class.getSimpleName();

    private TitleViewBlue title;
    private Button btnBack;

    @Override
    protected void initData() {

    }

    @Override
    protected int getLayoutID() {

        return R.layout.activity_withdraw_done;
    }

    @Override
    protected void initView() {
        ViewAttacher.attach(this);

        btnBack.setOnClickListener(this);

        // Leaving through the title's left button finishes without sending the refresh broadcast.
        title.setOnTitleClickListener(new TitleViewBlue.OnTitleClickListener() {
            @Override
            public void OnLeftClick(int index) {
                finish();
            }

            @Override
            public void onRightClick(int index) {}
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                // Sends the "action_cash_refresh_data" broadcast before closing, so any receiver
                // registered for that action can reload its balance data.
                Intent intent = new Intent("action_cash_refresh_data");
                sendBroadcast(intent);
                finish();
                break;
        }
    }

    @Override
    protected void refreshData() {}
}
