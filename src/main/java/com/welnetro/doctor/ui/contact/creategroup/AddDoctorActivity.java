/*
 * Looks up a doctor by phone number and shows the match as a one-row list. initData keeps an
 * optional "groupid" extra. initView attaches the views, formats the phone field, wires the back
 * button to finish and the search button to groupMemberAddDoctor. A search builds a Doctor from
 * the first entry of the reply's "list" and wraps it in a fresh list. That list goes through the
 * Handler field to the adapter, which then shows it. When MyGrouoReceiver gets the adapter's
 * action string, it reruns initView and opens CreateNewGroupModifyActivity.
 */
package com.welnetro.doctor.ui.contact.creategroup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welnetro.doctor.R;
import com.welnetro.doctor.common.http.APIService;
import com.welnetro.doctor.common.http.HttpHandler;
import com.welnetro.doctor.common.modify.AddDoctorModifyAdapter;
import com.welnetro.doctor.common.modify.Doctor;
import com.welnetro.doctor.common.utils.EditTextFormator;
import com.welnetro.doctor.common.utils.NetWorkUtils;
import com.welnetro.doctor.common.utils.ToastUtil;
import com.welnetro.doctor.common.utils.ViewAttacher;
import com.welnetro.doctor.common.view.TitleViewBlue;
import com.welnetro.doctor.ui.BaseActivity;
import com.welnetro.doctor.ui.CreateNewGroupModifyActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddDoctorActivity extends BaseActivity {


    private LocalBroadcastManager broadcastManager;
    /**
     * Created in initView; its onReceive reacts only to the same action string added to
     * intentFilter.
     */
    private MyGrouoReceiver myGrouoReceiver;

    /**
     * 查询电话号码
     */
    private EditText doctorPhone;
    /**
     * 清除电话号码
     */
    private ImageView clearBtn;
    /**
     * 查询按钮
     */
    private TextView search_button;

    /**
     * 搜索医生结果列表
     */
    private ListView historyListView;

    private AddDoctorModifyAdapter mDepartmentDoctorAdapter;
    /**
     * 电话号码
     */
    private String doctorPhoneString;

    /**
     * Stays null when the intent has no "groupid" extra, because initData assigns it only inside
     * the hasExtra check.
     */
    private String groupId;
    private TitleViewBlue title;

    @Override
    protected void initData() {

        if (getIntent().hasExtra("groupid")) {

            groupId = getIntent().getStringExtra("groupid");

        }
    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_add_modify_doctor;
    }

    @Override
    protected void initView() {
        ViewAttacher.attach(this);

        // The filter carries the action string that MyGrouoReceiver compares against in onReceive.
        broadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("AddDoctorModifyAdapter.this.notifyDataSetChanged");

        myGrouoReceiver = new MyGrouoReceiver();
        historyListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        //设置适配器
        mDepartmentDoctorAdapter = new AddDoctorModifyAdapter(this);
        // On the first call list is still null, because it is assigned only in the search
        // callback. When the receiver reruns initView, list holds the last search result and a new
        // adapter replaces the old one.
        mDepartmentDoctorAdapter.setDepartmentDoctorBeans(list);
        historyListView.setAdapter(mDepartmentDoctorAdapter);


        // The search sends the field's text exactly as it appears, so whatever this formatter
        // leaves in the field becomes part of the request.
        EditTextFormator.getInstance().formatPhoneEditText(doctorPhone);
        title.setOnTitleClickListener(new TitleViewBlue.OnTitleClickListener() {
            @Override
            public void OnLeftClick(int i) {
                finish();
            }

            @Override
            public void onRightClick(int i) {

            }
        });

        TextWatcher tw = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        };

        doctorPhone.addTextChangedListener(tw);

        search_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                groupMemberAddDoctor();
            }
        });


    }

    @Override
    protected void refreshData() {


    }


    /**
     * 群成员  医生添加
     */
    private void groupMemberAddDoctor() {

        // Only when the check returns true is the dialog shown and the request sent. Otherwise
        // nothing happens on the tap.
        if (NetWorkUtils.checkNetWork(true)) {

            showDialog();
            MobclickAgent.onEvent(this, "address_teaminfo_add_phone_confirm");
            APIService.getInstance().getDoctorFromPhone(this, doctorPhone.getText().toString(), new HttpHandler() {
                @Override
                public void onEnd(String resultCode, String message, JSONObject resultJo) {
                    super.onEnd(resultCode, message, resultJo);

                    if ("000".equals(resultCode)) {


                        // Only index 0 is read. If the reply lists two doctors, only the first is
                        // shown.
                        JSONArray jsonArray = resultJo.optJSONArray("list");
                        JSONObject jsonObject = jsonArray.optJSONObject(0);

                        String doctorHeadimg = jsonObject.optString("headimg");

                        jsonObject.optString("voipAccount");
                        String doctorNmae = jsonObject.optString("doctorName");
                        String doctorId = jsonObject.optString("doctorId");
                        // optInt returns 0 when "start" is missing or not numeric, so such a
                        // doctor gets start 0.
                        int remarkStart = jsonObject.optInt("start");
                        String doctorTel = jsonObject.optString("doctorTel");
                        Doctor doctor = new Doctor();
                        doctor.setDoctorId(doctorId);
                        doctor.setHeadimg(doctorHeadimg);
                        doctor.setStart(remarkStart);
                        doctor.setName(doctorNmae);
                        doctor.setPhone(doctorTel);

                        // A new list is made on each search, replacing the previous one, so the
                        // screen never holds more than one doctor.
                        list = new ArrayList<>();
                        list.add(doctor);
                        // Handler here is the field below, not the android.os.Handler class,
                        // because a variable name shadows a type name in this position. The
                        // message is handled on the looper of the thread that built the activity.
                        Message msg = Handler.obtainMessage();
                        msg.obj = list;
                        Handler.sendMessage(msg);

                    } else {
                        ToastUtil.showMessage("操作失败,请重试(" + resultCode + ")");
                    }

                }

                @Override
                public void onFailure(String resultCode, String message) {
                    super.onFailure(resultCode, message);

                    if ("2000".equals(resultCode)) {

                        ToastUtil.showMessage("用户不存在(" + resultCode + ")");

                    } else if ("2003".equals(resultCode)) {

                        ToastUtil.showMessage("无操作权限(" + resultCode + ")");

                    } else if ("2004".equals(resultCode)) {

                        ToastUtil.showMessage("该医生未通过审核(" + resultCode + ")");

                    } else {
                        ToastUtil.showMessage("操作失败,请重试(" + resultCode + ")");
                    }


                }


                @Override
                public void onFinish() {
                    super.onFinish();
                    hideDialog();

                }
            });

        }

    }

    /**
     * 接收广播，刷新页面并跳转
     */
    public class MyGrouoReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("AddDoctorModifyAdapter.this.notifyDataSetChanged")) {


                // Rerunning initView attaches the views again, builds a new adapter from the
                // current list, and adds another text watcher and click listener to the same
                // views.
                initView();
                Intent intent2 = new Intent(AddDoctorActivity.this, CreateNewGroupModifyActivity.class);
                startActivity(intent2);

            }
        }
    }


    /**
     * Written by the search callback and read by initView, so a rerun of initView shows the latest
     * search result.
     */
    private List<Doctor> list;
    /**
     * 通过电话号码得到医生资料
     */
    private Handler Handler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {

            // The cast is unchecked. It holds because the search callback is the only sender and
            // it always sends a List<Doctor>.
            List<Doctor> doctor = (List<Doctor>) msg.obj;

            // The search path always sends a non-null list, so the hidden state appears only for a
            // message sent with no obj.
            if (doctor != null) {
                mDepartmentDoctorAdapter.setDepartmentDoctorBeans(doctor);

                historyListView.setVisibility(View.VISIBLE);
            } else {
                historyListView.setVisibility(View.GONE);
            }

        }
    };


}
