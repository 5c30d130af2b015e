/*
 * Lets a doctor create one follow-up appointment for a patient. The patient comes from an
 * arrangement bean or a contact passed in the launching Intent. initView relies on the fields
 * initData fills from those extras, so initData must run first. The screen shows the patient name
 * and a starting date. Quick buttons move the date 7, 14, 21 or 28 days from dataToSer, and the
 * date wheel replaces it. dataDialogString is the date finally sent. addRemindByMap posts it and
 * closes the screen with result 3 when the server answers "000".
 */
package com.welnetro.doctor.ui.toolkit.hospitalarrange.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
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
import com.welnetro.doctor.ui.contact.bean.ECContacts;
import com.welnetro.doctor.ui.dialog.wheelview.ChooseArrangemntDateDialog;
import com.welnetro.doctor.ui.toolkit.hospitalarrange.bean.HospitalArrangeBean;
import com.welnetro.doctor.ui.user.UserManager;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 联系人列表的预约，
 */
public class PatientsArrangementsActivity extends BaseActivity implements View.OnClickListener {

    private TitleViewBlue title;
    private LinearLayout sevenDay;
    private LinearLayout fourteenDay;
    private LinearLayout twentyOneDay;
    private LinearLayout twentyEightDay;
    private TextView patientsName;
    private TextView chooseData;
    private Button addArrangement;
    private LinearLayout AddDay;
    /**
     * Text shown in chooseData: a date followed by three spaces and its weekday.
     */
    private String data;
    private String mPatientsId;
    /**
     * Date that addRemindByMap sends and setBirth uses to seed the wheel; each quick button and
     * the wheel rewrite it.
     */
    private String dataDialogString;
    private RelativeLayout timeRl;
    private ECContacts contacts;
    /**
     * Base date that the quick offsets count from; only the wheel replaces it after initView.
     */
    private String dataToSer;
    private HospitalArrangeBean mHospitalArrange;
    private boolean isPatientsDetailsActivity;
    /**
     * Offset in days of the last quick button pressed, sent as analytics on confirm; stays empty
     * if none was pressed.
     */
    private String youmengTongji = "";

    @Override
    protected void initData() {
        Intent mIntent = getIntent();
        // An arrangement bean supplies the patient id at once; a contact, if also present, wins
        // later in initView and addRemindByMap.
        if(mIntent.hasExtra("HospitalArrange")){
            mHospitalArrange = (HospitalArrangeBean) mIntent.getSerializableExtra("HospitalArrange");
            mPatientsId = mHospitalArrange.getPatientsId();
        }
        if(mIntent.hasExtra("contacts")){
            contacts = (ECContacts) mIntent.getSerializableExtra("contacts");
        }

        if(mIntent.hasExtra("isPatientsDetailsActivity")){
            // The true default applies only when the key exists; without the key the field stays
            // false and the history button is never shown.
            isPatientsDetailsActivity = mIntent.getBooleanExtra("isPatientsDetailsActivity", true );
        }
    }

    @Override
    protected int getLayoutID() {
        return R.layout.acitvity_patitents_arrangement;
    }

    @Override
    protected void initView() {
        ViewAttacher.attach(this);
        // The bean branch runs only without a contact, so a contact takes priority when both
        // extras are sent.
        if(contacts == null && mHospitalArrange !=null){
            patientsName.setText(mHospitalArrange.getPatientsName());
            String arrangedata = mHospitalArrange.getDate();
            // This text is replaced by data at the end of initView.
            chooseData.setText(arrangedata + DateUtil.getWeek(arrangedata));
            // The quick-offset row is made visible only on the bean path; on the contact path it
            // keeps its layout visibility.
            AddDay.setVisibility(View.VISIBLE);
            dataToSer = mHospitalArrange.getDate();
            dataDialogString = dataToSer;
            data = dataToSer + "   " + DateUtil.getWeek(dataToSer);
        }else if (contacts != null){
            patientsName.setText(contacts.getNickname());
            // Contact path builds its starting date through DateUtil.getDateStr with a zero-day
            // offset.
            dataToSer = DateUtil.getDateStr(dataToSer,0);
            dataDialogString = dataToSer;
            data = dataToSer + "   " + DateUtil.getWeek(dataToSer);
        }
        addArrangement.setOnClickListener(this);
        sevenDay.setOnClickListener(this);
        fourteenDay.setOnClickListener(this);
        twentyOneDay.setOnClickListener(this);
        twentyEightDay.setOnClickListener(this);
        timeRl.setOnClickListener(this);

        if(isPatientsDetailsActivity){
            title.setRightBtnValue(getString(R.string.hospital_arrange_history_list), null, 0 );
        }

        title.setOnTitleClickListener(new TitleViewBlue.OnTitleClickListener() {
            @Override
            public void onRightClick(int id) {
                if(isPatientsDetailsActivity){
                    Intent intent = new Intent(PatientsArrangementsActivity.this, HospitalArrangeHistoryActivity.class);
                    // History opens for the contact's patient id, which is read only when the flag
                    // is set.
                    intent.putExtra("patientId", contacts.getPatientsId());
                    startActivity(intent);
                }
            }

            @Override
            public void OnLeftClick(int id) {
                finish();
            }
        });
        chooseData.setText(data);
    }

	@Override
	protected void refreshData() {

	}

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.timeRl:
                setBirth();
                break;
            case R.id.sevenDay:
                // Offsets always count from dataToSer, not from the last shifted date, so pressing
                // 7 and then 14 gives base plus 14 days, not plus 21.
                dataDialogString = DateUtil.getDateStr(dataToSer,7);
                data = dataDialogString + "   " + DateUtil.getWeek(dataToSer);
                chooseData.setText(data);
                youmengTongji = "7";
                selectPage(0);
                break;
            case R.id.fourteenDay:
                dataDialogString = DateUtil.getDateStr(dataToSer,14);
                data = dataDialogString + "   " + DateUtil.getWeek(dataToSer);
                chooseData.setText(data);
                youmengTongji = "14";
                selectPage(1);
                break;
            case R.id.twentyOneDay:
                dataDialogString = DateUtil.getDateStr(dataToSer,21);
                data = dataDialogString + "   " + DateUtil.getWeek(dataToSer);
                chooseData.setText(data);
                youmengTongji = "21";
                selectPage(2);
                break;
            case R.id.twentyEightDay:
                dataDialogString = DateUtil.getDateStr(dataToSer,28);
                data = dataDialogString + "   " + DateUtil.getWeek(dataToSer);
                chooseData.setText(data);
                youmengTongji = "28";
                selectPage(3);
                break;
            case R.id.addArrangement:
                // The afterday event fires only if a quick button was used; the confirm event
                // fires on every press.
                if(!StringUtils.isEmpty(youmengTongji)){
                    HashMap<String,String> map = new HashMap<String,String>();
                    map.put("afterday", youmengTongji);
                    MobclickAgent.onEvent(this, "calendar_item_createnew_selectday", map);
                }
                MobclickAgent.onEvent(this, "calendar_item_createnew_confirm");
                addRemindByMap();
                break;

            default:
                break;
        }
    }

    /**
     * 弹出日期的选择器
     */
    public void setBirth(){
        // Calendar.MONTH is zero-based, hence mMouth+1 before the month goes to the dialog.
        Calendar c = DateUtil.getCalendar(dataDialogString);
        int mYear = c.get(Calendar.YEAR);
        int mMouth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);
        ChooseArrangemntDateDialog mChangeBirthDialog = new ChooseArrangemntDateDialog(this);
        mChangeBirthDialog.setDate(mYear, Integer.valueOf(StringUtils.completion(mMouth+1)), Integer.valueOf(StringUtils.completion(mDay)),false);
        mChangeBirthDialog.show();
        mChangeBirthDialog.setDialogTitle("设置时间");
        mChangeBirthDialog.setBirthdayListener(new ChooseArrangemntDateDialog.OnBirthListener() {

            @Override
            public void onClick(String year, String month, String day) {
                // Builds the picked date as year-month-day, passing month and day through
                // StringUtils.completion.
                String wheelTime = year + "-" +  StringUtils.completion(month) + "-" + StringUtils.completion(day);
                // Setting both fields makes later quick offsets count from the wheel date and
                // makes confirm send it. The quick-button selection and youmengTongji keep their
                // earlier values.
                dataToSer =wheelTime;
                dataDialogString = wheelTime;
                String week = DateUtil.getWeek(wheelTime);
                chooseData.setText(wheelTime + "   " + week);
            }
        });
    }

    /**
     * Marks exactly one of the four offset buttons as selected for positions 0 to 3; any other
     * position changes nothing.
     */
    private void selectPage(int position){
        switch (position) {
            case 0:
                sevenDay.setSelected(true);
                fourteenDay.setSelected(false);
                twentyOneDay.setSelected(false);
                twentyEightDay.setSelected(false);
                break;
            case 1:
                sevenDay.setSelected(false);
                fourteenDay.setSelected(true);
                twentyOneDay.setSelected(false);
                twentyEightDay.setSelected(false);
                break;
            case 2:
                sevenDay.setSelected(false);
                fourteenDay.setSelected(false);
                twentyOneDay.setSelected(true);
                twentyEightDay.setSelected(false);
                break;
            case 3:
                sevenDay.setSelected(false);
                fourteenDay.setSelected(false);
                twentyOneDay.setSelected(false);
                twentyEightDay.setSelected(true);
                break;
            default:
                break;
        }
    }

    
    /**
     * 添加预约
     */
    private void addRemindByMap() {
        // Nothing is sent and no dialog shows when checkNetWork returns false.
        if(checkNetWork()){
	        if(contacts != null){
	            // Patient id prefers the contact, while group id below prefers the bean; on the
	            // contact path with a bean present, the ids come from different sources.
	            mPatientsId = contacts.getPatientsId();
	        }else{
	        	mPatientsId = mHospitalArrange.getPatientsId();
	        }
	        String groupId;
	        if(mHospitalArrange == null){
	            groupId = contacts.getGroupId();
	        }else{
	            groupId = mHospitalArrange.getGroupId();
	        }
	        showDialog();
	        // Sends group id, the saved user id, patient id and dataDialogString, plus an empty
	        // final string.
	        APIService.getInstance().addRemindByMap(this,groupId, UserManager
	                .getInstance().getSaveID(), mPatientsId, dataDialogString, "", new HttpHandler() {
	            @Override
	            public void onEnd(String code, String message, JSONObject resultJo) {
	            	super.onEnd(code, message, resultJo);
	            	hideDialog();
	                // Only "000" closes the screen, with result code 3; any other code just hides
	                // the progress dialog and leaves the form open.
	                if ("000".equals(code)) {
	                    setResult(3);
	                    finish();
	                } else if ("100".equals(code)) {
	                }
	            }
	            @Override
	            public void onFailure(String code, String message) {
	            	// Hides the progress dialog before the base handler runs, so a failure never
	            	// leaves it spinning.
	            	hideDialog();
	                super.onFailure(code, message);
	            }
	        });
        }
    }

    private void updateOneRemind() {
        if(checkNetWork()){
	        APIService.getInstance().updateOneRemind(this, mHospitalArrange.getRemindId(), "2", "", new HttpHandler() {
	            
	            @Override
	            public void onEnd(String code, String message, JSONObject resultJo) {
	            	super.onEnd(code, message, resultJo);
	            	hideDialog();
	                if ("000".equals(code)) {
	                	ToastUtil.showMessage("删除成功");
	                	setResult(RESULT_OK);
	                	finish();
	                    
	                } 
	            }
	            
	            @Override
	            public void onError() {
	            	super.onError();
	            	hideDialog();
	            }
	        });
        }
	}
}
