/*
 * Adds a schedule entry for a patient who is passed in the launching intent. A date picker, shown
 * and hidden by tapping the time row, keeps newDataString and the time label in step as a
 * zero-padded year-month-day string, starting from today. On submit, the typed content, the date,
 * the patient ID and the saved user ID go to APIService.requestConfirm, and the screen closes
 * straight away.
 */
package com.welnetro.doctor.ui.health;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnetro.doctor.R;
import com.welnetro.doctor.common.http.APIService;
import com.welnetro.doctor.common.http.HttpHandler;
import com.welnetro.doctor.common.utils.ToastUtil;
import com.welnetro.doctor.common.utils.ViewAttacher;
import com.welnetro.doctor.common.view.TitleView;
import com.welnetro.doctor.ui.BaseActivity;
import com.welnetro.doctor.ui.contact.wight.SortModel;
import com.welnetro.doctor.ui.user.UserManager;

import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

public class AddScheduleActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The last date shown in the label, which is the value sent on submit; initView sets it, so it
     * is not null once the view is ready.
     */
    public String newDataString;
    private DatePicker datePicker;
    private LinearLayout lyDatePicker;
    private TitleView titleview;
    private TextView timeText;
    private TextView content;
    private RelativeLayout timeRl;
    public Button submit;
    private SortModel contacts;
    public static final String USERNAME = "userName";
    public static final String USERID = "userId";

    @Override
    protected void initData() {

    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_add_schedule;
    }

    @Override
    protected void initView() {
        // None of the view fields below are assigned anywhere else in this class, so this call is
        // expected to bind them before they are used.
        ViewAttacher.attach(this);
        titleview.setOnTitleClickListener(new TitleView.OnTitleClickListener() {

            @Override
            public void OnLeftClick(int flag) {
                AddScheduleActivity.this.finish();
            }

            @Override
            public void onRightClick(int flag) {

            }
        });
        // getExtras() returns null when the intent has no extras, so the launching intent must
        // carry a Serializable SortModel under "patients" or this line throws.
        contacts = (SortModel) getIntent().getExtras()
                .getSerializable("patients");


        timeRl.setOnClickListener(this);
        submit.setOnClickListener(this);

        // Today's date in the device time zone sets the starting value for both the label and the
        // picker.
        final Calendar c = Calendar.getInstance(Locale.CHINA);

        int mYear = c.get(Calendar.YEAR); // 获取当前年份
        int mMouth = c.get(Calendar.MONTH);// 获取当前月份
        int mDay = c.get(Calendar.DAY_OF_MONTH);// 获取当前月份的日期号码

        // The label and newDataString are filled before any user input, so a submit without
        // touching the picker sends today's date.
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
     * Calendar months are zero-based, so month index 2 and day 5 in year Y give "Y-03-05" after
     * the +1 and the zero-padding below.
     */
    private void displayDateTimeStr(int year, int month, int day) {
        month = month + 1;// 月份从0开始
        String monthString = String.valueOf(month);
        String dateString = String.valueOf(day);

        if (month < 10) {
            monthString = "0" + monthString;
        }
        if (day < 10) {
            dateString = "0" + dateString;
        }

        newDataString = year + "-" + monthString + "-" + dateString;
        timeText.setText(newDataString);
    }


    @Override
    protected void refreshData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.timeRl:
                // Each tap on the time row flips the picker container between visible and gone.
                if (lyDatePicker.getVisibility() != View.VISIBLE) {
                    lyDatePicker.setVisibility(View.VISIBLE);
                } else {
                    lyDatePicker.setVisibility(View.GONE);
                }
                break;
            case R.id.submit:
                // The submission is skipped whenever isClickBlocked reports true.
                if (!isClickBlocked()) {
                    String contextString = content.getText().toString();
                    int userid = 0;
                    int doc = 0;
                    // An empty patient ID leaves userid at 0, and a non-numeric one makes
                    // Integer.valueOf throw NumberFormatException.
                    if (!TextUtils.isEmpty(contacts.getPatientsId())) {
                        userid = Integer.valueOf(contacts.getPatientsId());
                    }
                    if (!TextUtils.isEmpty(contacts.getPatientsId())) {
                        // The saved user ID must be numeric, or Integer.valueOf throws here.
                        doc = Integer.valueOf(UserManager.getInstance().getSaveID());
                    }
                    APIService.getInstance().requestConfirm(
                            this,
                            0,
                            userid,
                            doc,
                            newDataString,
                            contextString, 0, "0", "",
                            new HttpHandler() {
                                @Override
                                public void onEnd(String code, String msg, JSONObject jo) {
                                    super.onEnd(code, msg, jo);
                                    // The success toast appears only through onEnd; onError adds
                                    // nothing beyond the base behaviour.
                                    ToastUtil.showMessage("添加成功");
                                }

                                @Override
                                public void onError() {
                                    super.onError();
                                }
                            });
                    // finish() runs right after the request is sent, not when it completes, so the
                    // screen closes whatever the outcome and the callback may run after that.
                    finish();

                }
                break;

        }

    }
}
