/*
 * Lets the user pick a date and hands it back to the calling screen. initData copies an incoming
 * "date" extra in yyyy-MM-dd form into dateStr. initView then loads that date, or today's date,
 * into the picker. Each change on the picker rewrites dateStr, and the OK button returns it under
 * "date" with RESULT_OK. The incoming date reaches the picker only if initData has run before
 * initView calls updateBirthday.
 */
package com.welnetro.doctor.ui.health;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import com.welnetro.doctor.R;
import com.welnetro.doctor.common.view.TitleView;
import com.welnetro.doctor.ui.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CaseDateSelectActivity extends BaseActivity implements View.OnClickListener {
    private DatePicker datePicker;
    private Button btnOK;
    private TitleView title;
    private String dateStr;

    /**
     * The formatter is static and shared by every instance of this screen, and it uses the default
     * locale.
     */
    private static final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * 根据数据更新出生日历日历
     */
    private void updateBirthday() {
        final Calendar c = Calendar.getInstance(Locale.CHINA);

        // If parsing fails, the exception is caught and the calendar keeps the current time it was
        // created with, so the picker falls back to today.
        try {
            if (!TextUtils.isEmpty(dateStr)) {
                Date birth = format.parse(dateStr);
                c.setTime(birth);
            } else {
                c.setTime(new Date());
                c.set(Calendar.YEAR, c.get(Calendar.YEAR));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        int mYear = c.get(Calendar.YEAR); // 获取当前年份
        int mMouth = c.get(Calendar.MONTH);// 获取当前月份
        int mDay = c.get(Calendar.DAY_OF_MONTH);// 获取当前月份的日期号码

        // dateStr is rewritten in zero-padded form right away, so a parsed input that lacked
        // padding comes back padded even if the user changes nothing.
        displayDateTimeStr(mYear, mMouth, mDay);

        datePicker.init(mYear, mMouth, mDay,
                new DatePicker.OnDateChangedListener() {

                    @Override
                    public void onDateChanged(DatePicker view, int year,
                                              int monthOfYear, int dayOfMonth) {
                        displayDateTimeStr(year, monthOfYear, dayOfMonth);
                    }
                });
    }


    /**
     * Uses the same zero-based month and padding rules as the label in the add-schedule screen,
     * but writes only dateStr; nothing is shown in a label here.
     */
    private void displayDateTimeStr(int year, int month, int day) {
        month = month + 1;
        String monthString = String.valueOf(month);
        String dateString = String.valueOf(day);

        if (month < 10) {
            monthString = "0" + monthString;
        }
        if (day < 10) {
            dateString = "0" + dateString;
        }

        dateStr = year + "-" + monthString + "-" + dateString;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnOK:
                Intent data = new Intent();
                // initView has already set dateStr through displayDateTimeStr, so the caller gets
                // a formatted date even when the picker was not touched.
                data.putExtra("date", dateStr);
                setResult(RESULT_OK, data);
                finish();
                break;
        }
    }

    @Override
    protected void initData() {
        if (getIntent().hasExtra("date")) {
            dateStr = getIntent().getStringExtra("date");
        }
    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_case_date_select;
    }

    @Override
    protected void initView() {
        datePicker = (DatePicker) findViewById(R.id.datePicker);
        btnOK = (Button) findViewById(R.id.btnOK);
        title = (TitleView) findViewById(R.id.title);

        title.setOnTitleClickListener(new TitleView.OnTitleClickListener() {
            @Override
            public void OnLeftClick(int flag) {
                CaseDateSelectActivity.this.finish();
            }

            @Override
            public void onRightClick(int flag) {

            }
        });

        btnOK.setOnClickListener(this);

        updateBirthday();
    }

    @Override
    protected void refreshData() {

    }
}
