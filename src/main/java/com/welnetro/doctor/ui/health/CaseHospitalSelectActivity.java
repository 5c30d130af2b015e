/*
 * Edits a hospital name in a single text field and returns it when OK is pressed. The title's back
 * button finishes without setting a result, so the caller sees RESULT_CANCELED.
 */
package com.welnetro.doctor.ui.health;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.welnetro.doctor.R;
import com.welnetro.doctor.common.view.TitleView;
import com.welnetro.doctor.ui.BaseActivity;

/**
 * 就诊医院：输入医院名，放在结果的 "hospital" 里返回；传入的 "hospital" 作为初值。
 */
public class CaseHospitalSelectActivity extends BaseActivity implements View.OnClickListener {
    private EditText edtHospital;
    private String hospital;

    @Override
    protected void initData() {
        hospital = getIntent().getStringExtra("hospital");
    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_case_hospital_select;
    }

    @Override
    protected void initView() {
        edtHospital = (EditText) findViewById(R.id.edtHospital);
        Button btnOK = (Button) findViewById(R.id.btnOK);
        TitleView title = (TitleView) findViewById(R.id.title);
        title.setOnTitleClickListener(new TitleView.OnTitleClickListener() {
            @Override
            public void OnLeftClick(int flag) {
                finish();
            }

            @Override
            public void onRightClick(int flag) {
            }
        });
        btnOK.setOnClickListener(this);
        // A missing hospital extra gives null, which leaves the field empty.
        edtHospital.setText(hospital);
    }

    @Override
    protected void refreshData() {
    }

    @Override
    public void onClick(View v) {
        Intent data = new Intent();
        // The text is trimmed before it is returned; whitespace-only input comes back as an empty
        // string, still with RESULT_OK.
        data.putExtra("hospital", edtHospital.getText().toString().trim());
        setResult(RESULT_OK, data);
        finish();
    }
}
