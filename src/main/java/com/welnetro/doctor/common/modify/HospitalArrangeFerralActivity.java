/*
 * Shows one referral arrangement passed in as a HospitalArrangeBean and lets the doctor reply with
 * a return date and time period. initData reads the bean and a flag from the launching Intent;
 * initView fills the text views from the bean and wires the title, time row and reply button.
 * Picking a time runs two dialogs in order, date first and then period, which build replyTime and
 * write it into patientData. The reply button sends patientData's text with the order ID and, on
 * success, returns result code 2 and closes.
 */
package com.welnetro.doctor.common.modify;

import android.content.Intent;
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
import com.welnetro.doctor.ui.dialog.wheelview.ChangePeriodDialog;
import com.welnetro.doctor.ui.dialog.wheelview.ChooseArrangemntDateDialog;
import com.welnetro.doctor.ui.toolkit.hospitalarrange.activity.HospitalArrangeActivity;
import com.welnetro.doctor.ui.toolkit.hospitalarrange.bean.HospitalArrangeBean;

import java.util.Calendar;

import org.json.JSONObject;

public class HospitalArrangeFerralActivity extends BaseActivity {
    private TitleViewBlue title;
    private TextView returnpatientName;
    private TextView patientData;
    private TextView choosePatimetnPhone;
    private TextView chooseDoctorName;
    private TextView doctorRemark;
    private Button agreedArrangementBtn;
    private HospitalArrangeBean hospitalArrangeBean;
    private String returnHospitalData;
    private RelativeLayout timeRl;
    private String periodTime;
    private String replyTime;
    private  boolean isPatientsDetailsActivity;

    @Override
    protected void initData() {
        Intent intent = this.getIntent();
        // Without this extra hospitalArrangeBean stays null, and initView dereferences it, so
        // callers must send it.
        if (intent.hasExtra("hospitalArrangeBean")) {
            hospitalArrangeBean = (HospitalArrangeBean) intent.getSerializableExtra("hospitalArrangeBean");
        }
        if (intent.hasExtra("isPatientsDetailsActivity")) {
            // The default true applies only if the extra exists but is not a boolean; without the
            // extra the field stays false.
            isPatientsDetailsActivity = intent.getBooleanExtra("isPatientsDetailsActivity",true);
        }

    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_frall_arrange;
    }

    @Override
    protected void initView() {
        ViewAttacher.attach(this);
        // isEmpty is called on each getter result, so these bean fields must be non-null; empty
        // fields leave the layout's text unchanged.
        String patientName =  hospitalArrangeBean.getPatientsName();
        if(!(patientName.isEmpty())){
            returnpatientName.setText(patientName);
        }
        String referralTime = hospitalArrangeBean.getReferralTime();
        // A referral time that is neither empty nor the literal text "null" counts as already
        // answered: the time is shown and the button relabelled.
        if(!(referralTime.isEmpty()) && !referralTime.equals("null")){
            patientData.setText(referralTime);
            patientData.setTextColor(getResources().getColor(R.color.black));
            agreedArrangementBtn.setText("您已回复转诊时间");
            agreedArrangementBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.button));
            // setOnClickListener further down makes the button clickable again, so the label check
            // in its click handler is what stops a second reply.
            agreedArrangementBtn.setClickable(false);
        }
        String patientPhone = hospitalArrangeBean.getPatientTel();
        if(!patientPhone.isEmpty()){
            choosePatimetnPhone.setText(patientPhone);
        }
        String hospital = hospitalArrangeBean.getHospital();
        String patientDoctor = hospitalArrangeBean.getDoctorName();
        if(!patientDoctor.isEmpty() && !hospital.isEmpty()){
            // Doctor and hospital are shown together as "doctor(hospital)" only when both are
            // non-empty.
            chooseDoctorName.setText(patientDoctor +"("+ hospital+")");

        }
        String content = hospitalArrangeBean.getContent();
        if(!content.isEmpty()){
            doctorRemark.setText(content);
        }
        title.setOnTitleClickListener(new TitleViewBlue.OnTitleClickListener() {
            @Override
            public void OnLeftClick(int flag) {
                finish();
            }

            @Override
            public void onRightClick(int flag) {

            }
        });

        timeRl.setOnClickListener(new View.OnClickListener() {
                  @Override
                   public void onClick(View v) {
                          // With text already in the time field and stateId 30 the row does
                          // nothing; otherwise the date dialog opens.
                          if(!(patientData.getText().toString()).isEmpty() && hospitalArrangeBean.getStateId() == 30){

                    }else{
                    setBirth();}
                    }
          });

        agreedArrangementBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(checkNetWork()){
                    // The placeholder text means no time was chosen; the already-answered label
                    // means nothing should be sent.
                    if(patientData.getText().toString().equals("请输入转诊时间")){
                        ToastUtil.showMessage("回院时间不可为空！");
                    }else if(agreedArrangementBtn.getText().equals("您已回复转诊时间")){

                    } else {
                        // Both onEnd and onFailure hide this dialog, so it closes whatever the
                        // outcome.
                        showDialog();
                        APIService.getInstance().replyTimeToPatient(HospitalArrangeFerralActivity.this, hospitalArrangeBean.getOrderId(), patientData.getText()
                                .toString(), new HttpHandler() {
                            @Override
                            public void onEnd(String code, String result, JSONObject resultJo) {
                                super.onEnd(code, result, resultJo);
                                hideDialog();
                                // Only "000" closes the screen with result code 2; other codes
                                // hide the dialog and leave the screen open with no message.
                                if ("000".equals(code)) {
                                    ToastUtil.showMessage("回复时间成功，为您的医者仁心点赞！");
                                    Intent aintent = new Intent(HospitalArrangeFerralActivity.this,HospitalArrangeActivity.class);
                                    setResult(2,aintent);
                                    finish();
                                }
                            }

                            @Override
                            public void onFailure(String code, String error) {
                                super.onFailure(code, error);
                                hideDialog();
                            }
                        });
                    }
                }
            }
        });
    }

    protected void setBirth() {

        Calendar c = Calendar.getInstance();//日历对象
        int mYear = c.get(Calendar.YEAR);// 获取当前年份
        // Calendar.MONTH counts from zero, hence mMouth + 1 below; in January the dialog receives
        // 1.
        int mMouth = c.get(Calendar.MONTH);//获取当前月份
        int mDay = c.get(Calendar.DAY_OF_MONTH);//获取当前月份的日期号码
        ChooseArrangemntDateDialog mChangeBirthDialog = new ChooseArrangemntDateDialog(
                this);

        // Month and day pass through StringUtils.completion and back to int via Integer.valueOf,
        // so the dialog gets plain numbers.
        mChangeBirthDialog.setDate(mYear, Integer.valueOf(StringUtils.completion(mMouth + 1)), Integer.valueOf(StringUtils
                .completion(mDay)), false);

        mChangeBirthDialog.show();
        mChangeBirthDialog.setDialogTitle("请选择回院时间");

        mChangeBirthDialog.setBirthdayListener(new ChooseArrangemntDateDialog.OnBirthListener() {

            @Override
            public void onClick(String year, String month, String day) {
                String dateString = year + "-" + StringUtils.completion(month) + "-"
                        + StringUtils.completion(day);
                // replyTime is reset to the bare date on every date pick, so setPeriodTime appends
                // a period only once per choice.
                returnHospitalData = dateString;
                replyTime = returnHospitalData;
                DateUtil.getWeek(returnHospitalData);
                // The period dialog opens only after a date is chosen, so the time field always
                // holds a date followed by a period.
                setPeriodTime();
            }
        });
    }

    protected void setPeriodTime() {

        ChangePeriodDialog mChangeBirthDialog = new ChangePeriodDialog(
                this);

        mChangeBirthDialog.show();

        mChangeBirthDialog.setBirthdayListener(new ChangePeriodDialog.OnPeriodListener() {
            @Override
            public void onClick(String period) {
                periodTime = period;
                if (!StringUtils.isEmpty(periodTime)) {

                    // Appends a space and the five characters at indices 2 to 6 of the period; a
                    // period shorter than seven characters makes substring throw
                    // StringIndexOutOfBoundsException.
                    replyTime = replyTime + " " + periodTime.substring(2, 7);
                        patientData.setText(replyTime);
                    patientData.setTextColor(getResources().getColor(R.color.black));
                }
            }
        });
    }

    @Override
    protected void refreshData() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 3 from a screen started here is passed up as code 2, the same code a
        // successful reply sends, and this screen closes.
        if(resultCode == 3){
            setResult(2);
            finish();
        }
    }
}
