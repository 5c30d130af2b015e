/*
 * Shows one return-to-hospital arrangement passed in as a serialized bean, lets the doctor change
 * its return date and time period, and sends the update to the server. initData reads the intent
 * extras and initView fills the views from the bean; the bean's state id picks the button mode.
 * State 1 sets flag, so the button sends operation "2"; states 2 to 5 send "3" and show the period
 * row. The date and period dialogs write returnHospitalData and periodTime, which setTips and
 * updateRemind both read. On a "000" reply the new message count reaches the button through the
 * Handler, and any registered static callbacks get the date before the screen may finish.
 */
package com.welnetro.doctor.ui.toolkit.hospitalarrange.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnetro.doctor.R;
import com.welnetro.doctor.common.http.APIService;
import com.welnetro.doctor.common.http.HttpHandler;
import com.welnetro.doctor.common.utils.DateUtil;
import com.welnetro.doctor.common.utils.StringUtils;
import com.welnetro.doctor.common.utils.ToastUtil;
import com.welnetro.doctor.common.utils.ViewAttacher;
import com.welnetro.doctor.common.view.TitleViewBlue;
import com.welnetro.doctor.ui.BaseActivity;
import com.welnetro.doctor.ui.contact.patients.PatientBasicInfoActivity;
import com.welnetro.doctor.ui.dialog.wheelview.ChangePeriodDialog;
import com.welnetro.doctor.ui.dialog.wheelview.ChooseArrangemntDateDialog;
import com.welnetro.doctor.ui.toolkit.hospitalarrange.bean.HospitalArrangeBean;
import com.welnetro.doctor.ui.user.UserManager;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;

import org.json.JSONObject;

public class HospitalArrangeCofrimActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout returnHospitalRl;
    private RelativeLayout choosePeriodTimeRl;

    private TitleViewBlue title;
    private TextView returnHospitalTime;

    private TextView choosePeriodTime;

    private TextView doctorRemark;

    private Button agreedArrangementBtn;
    private RelativeLayout patientNameRl;
    private TextView patientData;
    private TextView patientName;

    private RelativeLayout patientRemarkRl;
    private TextView patientRemark;

    /**
     * Unsent-message count from the bean; it is shown in the button label only when non-zero.
     */
    private int countMsg;
    /**
     * The selected time period, starting from the bean. When it is empty, setTips leaves it out,
     * and updateRemind rejects it unless flag is set.
     */
    private String periodTime;
    /**
     * Return date as a year-month-day string. It starts from the bean, is replaced by setBirth,
     * and is sent by updateRemind and passed to the refresh callbacks.
     */
    private String returnHospitalData;
    /**
     * Date followed by its weekday; it is used only for the return-time label.
     */
    private String dataWeek;
    private HospitalArrangeBean hospitalArrangeBean;
    /**
     * True only when the bean's state id is 1. It chooses operation "2" over "3", makes the period
     * optional, and lets the patient-details callback close this screen.
     */
    private boolean flag;
    private String patientContent;

    /**
     * When true, tapping the patient row just finishes this screen instead of opening the patient
     * info screen.
     */
    private boolean isPatientsDetailsActivity;
    /**
     * Static callbacks let the list screens refresh after a successful update. Because they are
     * static they outlive this instance; onDestroy clears them.
     */
    private static CallBack mHospitalArrange;
    private static CallBack mPatientsDetailback;
    private static CallBack mBatchDelArrangeActivity;

    /**
     * A callback must be set before an update succeeds to be notified. The onDestroy of any
     * instance clears all three callbacks.
     */
    public static void setmHospitalArrange(CallBack hospitalArrange) {
        HospitalArrangeCofrimActivity.mHospitalArrange = hospitalArrange;
    }

    public static void setmPatientsDetailback(CallBack patientsDetailback) {
        HospitalArrangeCofrimActivity.mPatientsDetailback = patientsDetailback;
    }

    public static void setmBatchDelArrangeActivity(CallBack BatchDelArrangeActivity) {
        HospitalArrangeCofrimActivity.mBatchDelArrangeActivity = BatchDelArrangeActivity;
    }

    /**
     * Builds the greeting from the doctor's real name, then the date with any period, then the tip
     * resource. Only the middle part is coloured. Example: a 12-char prefix with a 10-char date
     * and a 4-char period colours chars 12 to 26.
     */
    private void setTips() {
        String name = "您好，" + UserManager.getInstance().getRealName() + "医生通知您在";

        String hospitalArrangeTip = getResources().getString(R.string.hospotal_arrange_tip);
        String hospitalArrangeData = returnHospitalData;
        if (!StringUtils.isEmpty(periodTime)) {
            hospitalArrangeData += periodTime;
        }
        int star = name.length();
        SpannableString spannableString = new SpannableString(name + hospitalArrangeData + hospitalArrangeTip);
        // The span starts where the name prefix ends and covers exactly the date-plus-period text.
        // The exclusive-exclusive flag keeps text inserted at either edge from picking up the
        // colour.
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.arrnge_hospital_tips_color)), star, star + hospitalArrangeData.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        doctorRemark.setText(spannableString);
    }


    @Override
    protected void initData() {
        Intent intent = getIntent();
        // If this extra is absent the bean stays null, and initView dereferences it right away, so
        // callers must always pass it.
        if (intent.hasExtra("hospitalArrangeBean")) {
            hospitalArrangeBean = (HospitalArrangeBean) intent.getSerializableExtra("hospitalArrangeBean");
        }
        if (intent.hasExtra("isPatientsDetailsActivity")) {
            isPatientsDetailsActivity = intent.getBooleanExtra("isPatientsDetailsActivity", true);
        }
    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_hospital_arrangement_confrim;
    }

    @Override
    protected void initView() {
        // The listener calls below need the view fields that this call sets, so it must come
        // first.
        ViewAttacher.attach(this);
        agreedArrangementBtn.setOnClickListener(this);
        patientNameRl.setOnClickListener(this);
        returnHospitalRl.setOnClickListener(this);
        choosePeriodTimeRl.setOnClickListener(this);
        patientRemarkRl.setOnClickListener(this);

        // Only states 1 to 5 are handled below. Any other value keeps the layout's button text,
        // leaves flag false and skips setTips.
        int state = hospitalArrangeBean.getStateId();


        returnHospitalData = hospitalArrangeBean.getDate();
        String week = DateUtil.getWeek(returnHospitalData);
        dataWeek = returnHospitalData + "  " + week;
        String startDate = hospitalArrangeBean.getStartDate();

        if (!StringUtils.isEmpty(startDate)) {
            // The start date row is filled only when the bean carries one, with its weekday
            // appended the same way as the return date.
            patientData.setText(startDate + "  " + DateUtil.getWeek(startDate));
        }
        returnHospitalTime.setText(dataWeek);

        patientContent = hospitalArrangeBean.getContent();
        if (!StringUtils.isEmpty(patientContent)) {
            patientRemark.setText(patientContent);
        }

        countMsg = hospitalArrangeBean.getCountMsg();
        periodTime = hospitalArrangeBean.getPeriodTime();

        patientName.setText(hospitalArrangeBean.getPatientsName());
        choosePeriodTime.setText(periodTime);
        // The confirm mode hides the period chooser, because the period is not required when flag
        // is true.
        if (state == 1) {
            agreedArrangementBtn.setText("确认并加入到日历");
            choosePeriodTimeRl.setVisibility(View.GONE);
            flag = true;
        } else if (state == 2 || state == 3 || state == 4 || state == 5) {
            // A zero count gives the plain send label, and a non-zero count is shown in brackets.
            if (countMsg != 0) {
                agreedArrangementBtn.setText("发送通知(" + countMsg + ")");
            } else {
                agreedArrangementBtn.setText("发送通知");
            }
            choosePeriodTimeRl.setVisibility(View.VISIBLE);
            setTips();
        }


        title.setOnTitleClickListener(new TitleViewBlue.OnTitleClickListener() {
            @Override
            public void OnLeftClick(int position) {
                finish();
            }

            @Override
            public void onRightClick(int position) {
                // The right title button opens the history list for this bean's patient id.
                MobclickAgent.onEvent(HospitalArrangeCofrimActivity.this, "calendar_item_history");
                Intent intent = new Intent(HospitalArrangeCofrimActivity.this, HospitalArrangeHistoryActivity.class);
                intent.putExtra("patientId", hospitalArrangeBean.getPatientsId());
                startActivity(intent);

            }
        });
    }


    @Override
    protected void refreshData() {


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.patientRemarkRl:
                MobclickAgent.onEvent(this, "calendar_item_remark");
                Intent intent = new Intent(this, PatientRemarkActivity.class);
                // The extra key must match the one PatientRemarkActivity reads, or the remark
                // screen shows nothing.
                intent.putExtra("PatientRemarkActivity", patientContent);
                startActivity(intent);

                break;
            case R.id.patientNameRl:

                if (isPatientsDetailsActivity) {
                    finish();
                } else {
                    MobclickAgent.onEvent(this, "calendar_item_patientinfo");
                    Intent patientIntent = new Intent(this, PatientBasicInfoActivity.class);
                    patientIntent.putExtra("patientId", hospitalArrangeBean.getPatientsId());
                    patientIntent.putExtra("needDelBtn", false);
                    startActivity(patientIntent);
                }

                break;
            case R.id.returnHospitalRl:
                setBirth();
                break;
            case R.id.choosePeriodTimeRl:
                setPeriodTime();
                break;
            case R.id.agreedArrangementBtn:
                // The operation id sent depends only on the mode fixed in initView.
                if (flag) {
                    MobclickAgent.onEvent(this, "calendar_item_addto");
                    updateRemind("2");
                } else {
                    MobclickAgent.onEvent(this, "calendar_item_send");
                    updateRemind("3");
                }

                break;
            default:
                break;
        }
    }


    /**
     * Opens the period dialog and registers its listener after show. An empty choice is ignored,
     * so the previous period and tips stay in place.
     */
    private void setPeriodTime() {
        ChangePeriodDialog mChangeBirthDialog = new ChangePeriodDialog(this);
        mChangeBirthDialog.show();
        mChangeBirthDialog.setBirthdayListener(new ChangePeriodDialog.OnPeriodListener() {
            @Override
            public void onClick(String period) {
                periodTime = period;
                if (!StringUtils.isEmpty(periodTime)) {
                    choosePeriodTime.setText(periodTime);
                    setTips();
                }
            }
        });
    }

    /**
     * Opens the date dialog preset to today. Calendar.MONTH is zero-based, so 1 is added: May
     * gives 4, and 5 is passed.
     */
    public void setBirth() {
        Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR); // 获取当前年份
        int mMouth = c.get(Calendar.MONTH);// 获取当前月份
        int mDay = c.get(Calendar.DAY_OF_MONTH);// 获取当前月份的日期号码

        ChooseArrangemntDateDialog mChangeBirthDialog = new ChooseArrangemntDateDialog(this);
        mChangeBirthDialog.setDate(mYear, Integer.valueOf(StringUtils.completion(mMouth + 1)),
                Integer.valueOf(StringUtils.completion(mDay)), false);
        mChangeBirthDialog.show();
        mChangeBirthDialog.setDialogTitle("请选择回院时间");
        mChangeBirthDialog.setBirthdayListener(new ChooseArrangemntDateDialog.OnBirthListener() {

            @Override
            public void onClick(String year, String month, String day) {

                // The picked parts are joined with dashes into the same string form that
                // updateRemind sends and the callbacks receive.
                String dateString = year + "-" + StringUtils.completion(month) + "-"
                        + StringUtils.completion(day);

                returnHospitalData = dateString;
                String week = DateUtil.getWeek(returnHospitalData);
                dataWeek = returnHospitalData + "   " + week;
                returnHospitalTime.setText(dataWeek);
                // The tips are rebuilt so the coloured date matches the new choice.
                setTips();
            }
        });
    }


    /**
     * Checks run in order (network, then a non-empty date, then a period unless flag is set), and
     * each failed check returns before the progress dialog opens. Otherwise it sends the bean's
     * remind id, the operation id, the date and the period.
     */
    private void updateRemind(String operationId) {
        if (!checkNetWork()) {
            return;
        }
        if (StringUtils.isEmpty(returnHospitalData)) {
            ToastUtil.showMessage("回院时间不可为空！");
            return;
        }

        if (!flag && StringUtils.isEmpty(periodTime)) {
            ToastUtil.showMessage("时间段不可为空！");
            return;
        }

        showDialog();
        APIService.getInstance().updateRemind(this, hospitalArrangeBean.getRemindId(), operationId,
                returnHospitalData, periodTime, new HttpHandler() {
                    @Override
                    public void onEnd(String code, String message, JSONObject resultJo) {
                        super.onEnd(code, message, resultJo);
                        hideDialog();
                        // Only "000" counts as success. Any other code just hides the dialog, and
                        // the screen stays as it is.
                        if ("000".equals(code)) {
                            // optString gives an empty string when the key is missing, which the
                            // Handler shows as the plain label with refreshed tips.
                            String countMsg = resultJo.optString("countMsg");
                            Message msg = handler.obtainMessage();
                            msg.what = 1;
                            msg.obj = countMsg;
                            handler.sendMessage(msg);

                            // The patient-details screen gets state 2 and this screen closes only
                            // in confirm mode. In send mode it gets 0 and this screen stays open
                            // unless another callback is set.
                            if (mPatientsDetailback != null) {
                                if(flag){
                                    mPatientsDetailback.onRefershData(returnHospitalData, 2);
                                    finish();
                                }else {
                                    mPatientsDetailback.onRefershData(returnHospitalData, 0);
                                }
                            }
                            // The callbacks are checked one after another, so when several are
                            // registered each of them is notified before the screen finishes.
                            if (mHospitalArrange != null) {
                                mHospitalArrange.onRefershData(returnHospitalData, 0);
                                finish();
                            }
                            if(mBatchDelArrangeActivity != null){
                                mBatchDelArrangeActivity.onRefershData(returnHospitalData,0);
                                finish();
                            }

                        }
                    }

                    @Override
                    public void onFailure(String code, String message) {
                        super.onFailure(code, message);
                        hideDialog();
                    }
                });
    }

    /**
     * Created when the activity object is built, so it handles messages on that thread's looper.
     * Only message 1, the count update, is acted on.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    String countMsg = (String) msg.obj;
                    if (!StringUtils.isEmpty(countMsg)) {
                        // A non-empty count updates the label. An empty one shows the plain label
                        // and rebuilds the tips.
                        agreedArrangementBtn.setText("发送通知(" + countMsg + ")");
                    } else {
                        agreedArrangementBtn.setText("发送通知");
                        setTips();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A child result code of 3 is passed up as result 2, and this screen closes.
        if (resultCode == 3) {
            setResult(2);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Every instance clears all three shared callbacks, so registrations made for a newer
        // instance are lost if an older one is destroyed later.
        mPatientsDetailback = null;
        mHospitalArrange = null;
        mBatchDelArrangeActivity = null;
    }

}
