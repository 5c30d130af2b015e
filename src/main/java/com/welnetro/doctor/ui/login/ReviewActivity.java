package com.welnetro.doctor.ui.login;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welnetro.doctor.R;
import com.welnetro.doctor.ui.BaseActivity;

public class ReviewActivity extends BaseActivity implements View.OnClickListener{

    private Button reviewOk;
    private TextView call;
    @Override
    protected void refreshData() {}
    @Override
    protected void initData() {}
    @Override
    protected int getLayoutID() {
        return R.layout.activity_review;
    }
    @Override
    protected void initView() {
        reviewOk = (Button) findViewById(R.id.reviewOk);
        call = (TextView) findViewById(R.id.call);
        reviewOk.setOnClickListener(this);
        call.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reviewOk:
                finish();
                break;
            case R.id.call:
                String phone = call.getText().toString();
                Intent call = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+phone));
                startActivity(call);
                break;
        }
    }
}
