/*
 * Hosts a patient's health management screen: three pages (medical records, condition tracking,
 * visit reminders) in a ViewPager kept in step with a top tab strip, plus actions to message,
 * schedule for, or delete the patient. onCreate runs initView, which builds the
 * delete-confirmation dialog, then initData, which reads the patient from the intent extras and
 * builds the three pages, then init, which wires tabs and pager and relies on the pages initData
 * built. Activity results are routed to one page by request-code range. Every click passes a
 * one-second debounce first. Deleting calls the server, broadcasts the removal and closes the
 * screen; messaging creates a chat group on the server and opens the chat screen.
 */
package com.welnetro.doctor.ui.health;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnetro.doctor.ECApplication;
import com.welnetro.doctor.R;
import com.welnetro.doctor.common.http.APIService;
import com.welnetro.doctor.common.http.HttpHandler;
import com.welnetro.doctor.common.utils.BusProvider;
import com.welnetro.doctor.common.utils.StringUtils;
import com.welnetro.doctor.common.utils.ViewAttacher;
import com.welnetro.doctor.common.view.TitleView;
import com.welnetro.doctor.storage.GroupSqlManagerNew;
import com.welnetro.doctor.ui.chatting.ChattingActivity;
import com.welnetro.doctor.ui.contact.bean.ECContacts;
import com.welnetro.doctor.ui.contact.wight.SortModel;
import com.welnetro.doctor.ui.group.bean.GroupsBean;
import com.welnetro.doctor.ui.health.frame.TabEntity;
import com.welnetro.doctor.ui.health.frame.TopTabFragment;
import com.welnetro.doctor.ui.user.UserManager;
import com.welnetro.doctor.ui.toolkit.illnessrecords.bean.RecordInfo;
import com.welnetro.doctor.ui.toolkit.medicalrecords.activity.MedicalRecordsFragment;

import org.json.JSONObject;

/**
 * 健康管理  病例、病患跟踪、就诊提醒
 */
public class HealthManageActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Pages in pager order: records, condition tracking, reminders. Only built when initData finds
     * a patient, and the pager adapter reads both its count and its items from here.
     */
    private Fragment[] fragments;
    private ViewPager vp;
    private TopTabFragment tabFragment;
    /**
     * Last record handed in through setRecordInfo; forwarded to the condition-tracking page.
     */
    private RecordInfo recordInfo;
    /**
     * Intent extra key under which the patient is passed to AddScheduleActivity.
     */
    public static final String PATIENTS = "patients";
    private LinearLayout sendMessage;
    private LinearLayout addSchedule;
    private LinearLayout delPatients;
    private View delMemberRemind;
    private LayoutInflater inflaters;
    /**
     * One dialog, created once and reused for every delete confirmation; its content is
     * delMemberRemind.
     */
    private AlertDialog builder;
    /**
     * Taken from the "isPeerChat" extra; when true the delete-patient action is hidden.
     */
    private boolean isGroup;
    /**
     * Patient read from the "HPATIENTS" extra; supplies the name, phone, voip and patient id used
     * by every action here.
     */
    private SortModel contacts;
    private TitleView titleview;

    /**
     * 病例页
     **/
    private MedicalRecordsFragment recordFragment;
    private PatientConditionFragment patientConditionFragment;
    private ReminderFragment reminderFragment;
    private FrameLayout lyTop;
    /**
     * Debounce flag, set by isClickBlocked and cleared one second later.
     */
    private boolean mIsClickBlocked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.fragment_health_manage);
        ViewAttacher.attach(this);
        // Order matters: init needs the fragments array that initData fills in.
        initView();
        initData();
        init();
    }

    /**
     * 初始化View
     **/
    private void initView() {
        inflaters = LayoutInflater.from(this);
        delMemberRemind = inflaters.inflate(R.layout.delete_patient, null);
        builder = new AlertDialog.Builder(this).create();
        // Tapping outside does not close the dialog, so it is left only through its two buttons.
        builder.setCanceledOnTouchOutside(false);// 点击空白区域不消失

        Button delMemberRemindSureBtn = (Button) delMemberRemind.findViewById(R.id.tongyi);
        Button delMemberRemindRefuseBtn = (Button) delMemberRemind.findViewById(R.id.jujue);
        TextView statementText = (TextView) delMemberRemind.findViewById(R.id.statement_text);
        delMemberRemindSureBtn.setText("删除");
        statementText.setText("删除后将和患者失去联系");
        // Both dialog buttons report to this activity's onClick, which tells them apart by id.
        delMemberRemindSureBtn.setOnClickListener(this);
        delMemberRemindRefuseBtn.setOnClickListener(this);

    }

    private void initData() {
        // The launching intent must carry extras, since getExtras returns null when there are
        // none.
        contacts = (SortModel) getIntent().getExtras().getSerializable("HPATIENTS");
        isGroup = this.getIntent().getExtras().getBoolean("isPeerChat");
        if (contacts != null) {
            // The records page gets an ECContacts built from voip, phone and patient id; the other
            // two pages get the SortModel itself.
            ECContacts patient = new ECContacts(contacts.getVoip());
            patient.setPhone(contacts.getPhone());
            patient.setPatientsId(contacts.getPatientsId());
            recordFragment = new MedicalRecordsFragment(patient, 0);
            patientConditionFragment = new PatientConditionFragment();
            patientConditionFragment.setContacts(contacts);
            reminderFragment = new ReminderFragment();
            reminderFragment.setContacts(contacts);
            // Array order fixes page indices 0, 1 and 2, which must match the tab labels in init
            // and the request-code bands in onActivityResult.
            fragments = new Fragment[]{recordFragment, patientConditionFragment, reminderFragment};
        }

        if (isGroup) {
            delPatients.setVisibility(View.GONE);
        }

        titleview.setTitleString(contacts.getName());
        titleview.setOnTitleClickListener(new TitleView.OnTitleClickListener() {
            @Override
            public void OnLeftClick(int index) {
                finish();
            }

            @Override
            public void onRightClick(int index) {

            }
        });


    }

    public RecordInfo getRecordInfo() {
        return recordInfo;
    }

    public void setRecordInfo(RecordInfo recordInfo) {
        // Reference comparison: passing the same object again does nothing, while a different
        // object is stored and forwarded even if it holds equal data.
        if (recordInfo != this.recordInfo) {
            this.recordInfo = recordInfo;
            patientConditionFragment.setRecordInfo(recordInfo);
        }
    }

    /**
     * Initializes the tabs and the ViewPager
     **/
    private void init() {
        FragmentManager fm = getSupportFragmentManager();
        // Labels are in the same order as fragments, so tab index i always means page index i.
        tabFragment = new TopTabFragment(new TabEntity[]{new TabEntity("病历"), new TabEntity("病情跟踪"), new TabEntity("就诊提醒")});
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.lyTop, tabFragment);
        ft.commit();
        vp.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return fragments.length;
            }

            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Titles have the form "title - 1"; the labels the user sees come from the tab
                // fragment.
                return "title - " + position;
            }
        });

        vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                // Swiping moves the highlighted tab along with the page.
                tabFragment.selectTab(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        tabFragment.setListener(new TopTabFragment.OnTabSelectListener() {
            @Override
            public void onSelect(int i, TabEntity tabEntity) {
                // Tapping the tab of the page already on screen reloads reminders if that page is
                // the ReminderFragment and does nothing otherwise; any other tab switches the
                // page. For example, on page 2 tapping tab 2 calls loadRemind, while tapping tab 0
                // moves to records.
                if (i == vp.getCurrentItem()) {
                    FragmentPagerAdapter adapter = (FragmentPagerAdapter) vp.getAdapter();
                    Fragment f = adapter.getItem(i);
                    if (f instanceof ReminderFragment) {
                        ((ReminderFragment) f).loadRemind();
                    }
                } else {
                    vp.setCurrentItem(i);
                }
            }
        });

        sendMessage.setOnClickListener(this);
        addSchedule.setOnClickListener(this);
        delPatients.setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes are split into bands: below 10 goes to records, 10 to 19 to condition
        // tracking, 20 to 29 to reminders, and 30 or more to none. For example, code 15 reaches
        // patientConditionFragment.
        if (requestCode < 10) {
            // 病历
            recordFragment.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode >= 10 && requestCode < 20) {
            // 病情跟踪
            patientConditionFragment.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode >= 20 && requestCode < 30) {
            // 就诊提醒
            reminderFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    // Blocks repeated clicks for one second
    private boolean isClickBlocked() {
        // The first call sets the flag, schedules its reset after 1000 ms and returns false; every
        // call before that reset returns true.
        boolean isBlocked = true;
        if (!mIsClickBlocked) {
            mIsClickBlocked = true;
            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mIsClickBlocked = false;
                }
            }, 1000L);
            isBlocked = false;
        }
        return isBlocked;
    }

    @Override
    public void onClick(View v) {

        // The debounce covers the dialog buttons too, so a confirm tapped within a second of the
        // delete button is dropped.
        if (isClickBlocked())
            return;

        switch (v.getId()) {
            case R.id.sendMessage: // 发消息

                createGroupChat(contacts.getPhone(), contacts.getVoip());
                break;
            case R.id.addSchedule: // 添加日程

                Intent intent = new Intent(this, AddScheduleActivity.class);
                intent.putExtra(PATIENTS, contacts);
                startActivity(intent);
                break;
            case R.id.delPatients:// 删除患者
                // The dialog is shown only if not already open, so repeated taps cannot stack it.
                if (!builder.isShowing()) {
                    builder.setView(delMemberRemind);
                    builder.show();
                }
                break;
            case R.id.tongyi:// 删除好友
                // The dialog is dismissed right after the request is sent, without waiting for the
                // reply.
                APIService.getInstance().delbuddy(ECApplication.getInstance(), contacts.getPatientsId(), new HttpHandler() {

                    @Override
                    public void onEnd(String code, String resp, JSONObject resultObject) {
                        super.onEnd(code, resp, resultObject);

                        // onEnd does not look at code: it broadcasts action "com.tumor.delok" with
                        // the patient's phone and voip so listeners can drop the contact, then
                        // closes this screen.
                        Intent intent = new Intent("com.tumor.delok");
                        intent.putExtra("phone", contacts.getPhone()); // 删除的联系人
                        intent.putExtra("voip", contacts.getVoip()); // 删除的联系人
                        sendBroadcast(intent);
                        finish();
                    }

                    @Override
                    public void onError() {
                        super.onError();
                        // On error the screen stays open and "delfail" is posted on the event bus.
                        BusProvider.getInstance().post("delfail");
                    }
                });
                builder.dismiss();
                break;
            case R.id.jujue: // 取消删除
                builder.dismiss();
                break;
        }
    }

    /**
     * Asks the server for a chat group between the saved doctor phone and patientTelNo; only when
     * "result" equals "success" is the group stored locally and the chat screen opened.
     */
    public void createGroupChat(final String patientTelNo, final String voip) {

        APIService.getInstance().requestCreateGroupChat(this, UserManager.getInstance().getSavePhone(),
                patientTelNo, "1", "1", "1", "", new HttpHandler() {
                    @Override
                    public void onEnd(String code, String resp, JSONObject resultObject) {
                        super.onEnd(code, resp, resultObject);
                        if ("success".equals(resultObject.opt("result"))) {
                            GroupsBean group = new GroupsBean();
                            final String groupName = resultObject.optString("groupName");
                            final String groupId = resultObject.optString("rlGroupId");
                            String updateTime = resultObject.optString("updateTime");

                            group.setGroupId(groupId);
                            group.setName(groupName);
                            group.setDoctorid(UserManager.getInstance().getSaveID());
                            group.setDateCreated(updateTime);
                            // The group is saved to the local database before the chat screen
                            // starts.
                            GroupSqlManagerNew.insertGroup(group, true, false);
                            // 启动聊天界面
                            Intent intent = new Intent(getApplicationContext(), ChattingActivity.class);
                            // Without an rlGroupId the chat opens one-to-one with the patient's
                            // voip and name; otherwise it opens on the group id and group name,
                            // with the voip added.
                            if (StringUtils.isEmpty(groupId)) {
                                intent.putExtra("recipients", contacts.getVoip());
                                intent.putExtra("contact_user", contacts.getName());
                            } else {
                                intent.putExtra("recipients", groupId);
                                intent.putExtra("contact_user", groupName);
                                intent.putExtra("voip", voip);
                            }
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onFailure(String code, String resp) {
                        // A failure only reaches the base handler; nothing is shown here.
                        super.onFailure(code, resp);
                    }
                });
    }
}
