/*
 * Edits a free-text description and hands it back to the caller. initData reads an optional
 * "description" extra, and initView puts it into the text field. OK returns the current text under
 * "description" with RESULT_OK, while the title's left action closes the screen without setting a
 * result.
 */
package com.welnetro.doctor.ui.health;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.welnetro.doctor.R;
import com.welnetro.doctor.common.view.TitleView;
import com.welnetro.doctor.ui.BaseActivity;

public class CaseDescriptionEditActivity extends BaseActivity implements View.OnClickListener {
    private EditText edtDescription;
    private Button btnOK;
    private TitleView title;
    private String description;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnOK:
                Intent data = new Intent();
                // Whatever text is in the field, including an empty string, is returned.
                data.putExtra("description", edtDescription.getText().toString());
                setResult(RESULT_OK, data);
                finish();
                break;
        }
    }

    @Override
    protected void initData() {
        if (getIntent().hasExtra("description")) {
            description = getIntent().getStringExtra("description");
        }
    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_case_description_edit;
    }

    @Override
    protected void initView() {
        edtDescription = (EditText) findViewById(R.id.edtDescription);
        btnOK = (Button) findViewById(R.id.btnOK);
        title = (TitleView) findViewById(R.id.title);

        title.setOnTitleClickListener(new TitleView.OnTitleClickListener() {
            @Override
            public void OnLeftClick(int flag) {
                CaseDescriptionEditActivity.this.finish();
            }

            @Override
            public void onRightClick(int flag) {

            }
        });

        btnOK.setOnClickListener(this);

        // description stays null when the extra was absent, and setText(null) leaves the field
        // empty.
        edtDescription.setText(description);
    }

    @Override
    protected void refreshData() {

    }
}
