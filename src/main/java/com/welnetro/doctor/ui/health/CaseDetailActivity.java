/*
 * Shows the activity_case_detail layout only; its data, view and refresh hooks are all empty.
 */
package com.welnetro.doctor.ui.health;

import com.welnetro.doctor.R;
import com.welnetro.doctor.ui.BaseActivity;

public class CaseDetailActivity extends BaseActivity {

    @Override
    protected void initData() {

    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_case_detail;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void refreshData() {

    }
}
