/*
 * Shows the patient remark text passed under the "PatientRemarkActivity" extra on a read-only
 * screen, where the left title button closes it.
 */
package com.welnetro.doctor.ui.toolkit.hospitalarrange.activity;

import android.content.Intent;
import android.widget.TextView;

import com.welnetro.doctor.R;
import com.welnetro.doctor.common.utils.StringUtils;
import com.welnetro.doctor.common.utils.ViewAttacher;
import com.welnetro.doctor.common.view.TitleViewBlue;
import com.welnetro.doctor.ui.BaseActivity;

public class PatientRemarkActivity extends BaseActivity {

    private TitleViewBlue title;
    private TextView content;

    private String contentString;

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // The key must match the one HospitalArrangeCofrimActivity puts.
        if (intent.hasExtra("PatientRemarkActivity")) {
            contentString = intent.getStringExtra("PatientRemarkActivity");
        }
    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_patient_remark;
    }

    @Override
    protected void initView() {
        ViewAttacher.attach(this);
        // A missing or empty remark leaves the layout's default text in place.
        if (!StringUtils.isEmpty(contentString)) {
            content.setText(contentString);
        }
        title.setOnTitleClickListener(new TitleViewBlue.OnTitleClickListener() {
            @Override
            public void OnLeftClick(int position) {
                finish();
            }

            @Override
            public void onRightClick(int position) {

            }
        });
    }

    @Override
    protected void refreshData() {

    }
}
