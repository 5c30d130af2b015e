/*
 * Lets the user pick a birth date and returns it as a "yyyy-MM-dd" string in the "birth" extra
 * with RESULT_OK. The start date comes from an incoming "birth" extra, or twenty years before
 * today when that extra is empty. dateStr holds the current choice and is rewritten at startup and
 * on every picker change. The title's left button finishes without setting a result.
 */
package com.welnetro.doctor.ui.health;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import com.welnetro.doctor.R;
import com.welnetro.doctor.common.view.TitleView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class RecordBirthSelectActivity extends Activity implements View.OnClickListener {
    private static final SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd");
    private DatePicker datePicker;
    private Button btnOK;
    /**
     * Holds the incoming birth string at first, then the formatted picker date. This value is what
     * the OK button returns.
     */
    private String dateStr;
    private TitleView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getIntent().hasExtra("birth"))
            dateStr=getIntent().getStringExtra("birth");


        setContentView(R.layout.activity_record_birth_select);

        datePicker=(DatePicker)findViewById(R.id.datePicker);
        btnOK=(Button)findViewById(R.id.btnOK);


        //标题栏左侧按钮关闭当前页面
        title=(TitleView)findViewById(R.id.title);
        title.setOnTitleClickListener(new TitleView.OnTitleClickListener() {
            @Override
            public void OnLeftClick(int index) {
                finish();
            }

            @Override
            public void onRightClick(int index) {
            }
        });
        btnOK.setOnClickListener(this);
        updateBirthday();
    }
    //初始化出生日期,如果当前出生日期为空，则初始化为20年前的日期
    private void updateBirthday()
    {
        Calendar c=Calendar.getInstance(Locale.CHINA);
        // Calendar.getInstance already holds the current time, so an unparsable birth string
        // leaves the picker on today rather than twenty years back.
        try {
            if(!TextUtils.isEmpty(dateStr)) {
                Date birth = format.parse(dateStr);
                c.setTime(birth);
            }else{
                c.setTime(new Date());
                c.set(Calendar.YEAR,c.get(Calendar.YEAR)-20);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        int mYear=c.get(Calendar.YEAR);
        int mMouth=c.get(Calendar.MONTH);
        int mDay=c.get(Calendar.DAY_OF_MONTH);
        // Running this before any picker change normalises dateStr, so OK returns a padded string
        // even if the user never touches the picker.
        displayDateTimeStr(mYear,mMouth,mDay);
        // 初始化日期显示,初始化日期监听事件
        datePicker.init(mYear, mMouth, mDay, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                displayDateTimeStr(year, monthOfYear, dayOfMonth);
            }
        });
    }
    private void displayDateTimeStr(int year,int month,int day)
    {
        month++;//月份是从0开始的，所以需要+1

        String monthStr=String.valueOf(month);
        String dayStr=String.valueOf(day);

        // Pads one-digit parts. For example, year 1995, month index 2 and day 7 become
        // "1995-03-07".
        if(month<10)
            monthStr="0"+monthStr;
        if(day<10)
            dayStr="0"+dayStr;
        dateStr=	String.valueOf(year)+"-"+monthStr+"-"+dayStr;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.btnOK:
                Intent data=new Intent();
                data.putExtra("birth", dateStr);
                // Only this path sets a result, so closing by the title button or Back leaves the
                // caller with no "birth" extra.
                setResult(RESULT_OK, data);
                finish();
                break;
        }
    }


}
