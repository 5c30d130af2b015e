/*
 * Lists the case_types string array and finishes as soon as a row is tapped, returning the chosen
 * CaseType with RESULT_OK. The back button finishes without a result.
 */
package com.welnetro.doctor.ui.health;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.welnetro.doctor.R;
import com.welnetro.doctor.common.view.TitleView;
import com.welnetro.doctor.ui.BaseActivity;

/**
 * 病程类型：从 R.array.case_types 中选一项，放在结果的 "case_type" 里返回（id 为序号，从 1 起）。
 */
public class CaseTypeSelectActivity extends BaseActivity {

    @Override
    protected void initData() {
    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_case_type_select;
    }

    @Override
    protected void initView() {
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
        // Final so that the click listener reads the same array that fed the adapter, which keeps
        // positions and names in step.
        final String[] types = getResources().getStringArray(R.array.case_types);
        ListView lv = (ListView) findViewById(R.id.lv);
        lv.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, types));
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                // The id is the one-based position as a string and the name is the array entry.
                // Tapping the third row gives id 3 with types[2]. Reordering the array changes
                // which id each name gets.
                data.putExtra("case_type", new CaseType(String.valueOf(position + 1), types[position]));
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    @Override
    protected void refreshData() {
    }
}
