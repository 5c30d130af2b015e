/*
 * Shows the doctors from the same department for a group, lets the user go to a separate screen to
 * add one, and reports back through the activity result. initData registers a broadcast receiver.
 * refreshData asks the server for doctorList, turns each entry into a DepartmentDoctorBean, and
 * posts the list to a main-thread handler, which switches between the list and the empty layout.
 * The same list seeds the local SameDepartmenDoctorSqlManager table when that table is empty, and
 * the adapter reads each row's button state from that table. Leaving by the back key or the title
 * button sets RESULT_OK only when the adapter reports an add, while the receiver always sets it.
 */
package com.welnetro.doctor.common.modify;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welnetro.doctor.R;
import com.welnetro.doctor.common.http.APIService;
import com.welnetro.doctor.common.http.HttpHandler;
import com.welnetro.doctor.common.utils.NetWorkUtils;
import com.welnetro.doctor.common.utils.SystemVersionUtils;
import com.welnetro.doctor.common.utils.ViewAttacher;
import com.welnetro.doctor.common.view.TitleViewBlue;
import com.welnetro.doctor.ui.BaseActivity;
import com.welnetro.doctor.ui.contact.bean.DepartmentDoctorBean;
import com.welnetro.doctor.ui.contact.creategroup.AddDoctorActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 科室相同医生(修改)
 */
public class DepartmentDoctorModifyActivity extends BaseActivity implements DepartmentDoctorModifyAdapter.Install {
    private TitleViewBlue title;
    private FrameLayout lyEmpty;
    private ListView historyListView;
    private DepartmentDoctorModifyAdapter mDepartmentDoctorAdapter;
    private TextView addDoctor;
    private String groupId;
    private String rlGroupId;
    private JSONArray doctorIds;
    /**
     * Kept in a field so onDestroy can unregister the same instance that initData registered.
     */
    private MyRecvive myRecvive;

    @Override
    protected void initData() {
        doctorIds = new JSONArray();

        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction("com.tumor.groupAddbuddy");
        myRecvive = new MyRecvive();
        // Registered in initData so that a group-add broadcast arriving while this screen is open
        // closes it with RESULT_OK.
        SystemVersionUtils.registerAppReceiver(this, myRecvive, intentfilter);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_department_doctor;
    }

    @Override
    protected void initView() {
        // Runs before the lines below, which call methods on title, historyListView and addDoctor.
        ViewAttacher.attach(this);
        title.setOnTitleClickListener(new TitleViewBlue.OnTitleClickListener() {
            @Override
            public void OnLeftClick(int v) {
                // The left title button goes through finishCur, so the result code is set the same
                // way as for the back key.
                finishCur();
            }

            @Override
            public void onRightClick(int v) {

            }
        });
        historyListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mDepartmentDoctorAdapter = new DepartmentDoctorModifyAdapter(this);
        historyListView.setAdapter(mDepartmentDoctorAdapter);
        addDoctor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the add screen with the group id under the extra key groupid, and this
                // activity stays open underneath it.
                Intent intent = new Intent(DepartmentDoctorModifyActivity.this, AddDoctorActivity.class);
                intent.putExtra("groupid", groupId);
                startActivity(intent);
                MobclickAgent.onEvent(DepartmentDoctorModifyActivity.this, "address_teaminfo_add_phone");
            }
        });
    }

    /**
     * Created during field initialisation on the thread that builds the activity, so the list and
     * empty views change on that thread whichever thread posts the message.
     */
    private Handler handle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // obj is null when the message comes from onFailure, and that case takes the else
            // branch and shows the empty layout, as an empty list does.
            List<DepartmentDoctorBean> departmentDoctorBeans = (List<DepartmentDoctorBean>) msg.obj;
            if (departmentDoctorBeans != null && !departmentDoctorBeans.isEmpty()) {
                mDepartmentDoctorAdapter.setDepartmentDoctorBeans(departmentDoctorBeans);
                lyEmpty.setVisibility(View.GONE);
                historyListView.setVisibility(View.VISIBLE);
            } else {
                lyEmpty.setVisibility(View.VISIBLE);
                historyListView.setVisibility(View.GONE);
            }

        }
    };

    @Override
    protected void refreshData() {
        getDoctorListSame();
    }

    private void getDoctorListSame() {
        // checkNetWork(true) gates the whole request: with no network, no dialog opens and nothing
        // on screen changes.
        if (NetWorkUtils.checkNetWork(true)) {
            showDialog();
            APIService.getInstance().getDoctorListSameNewEstablish(this, new HttpHandler() {
                @Override
                public void onEnd(String code, String message, JSONObject resultJo) {
                    super.onEnd(code, message, resultJo);
                    // Only code 000 builds the list, and 001 or any other code leaves the screen
                    // unchanged, while onFinish still closes the dialog.
                    if ("000".equals(code)) {
                        JSONArray doctorListJa;
                        try {
                            doctorListJa = resultJo.optJSONArray("doctorList");
                            List<DepartmentDoctorBean> departmentDoctorBeans = new ArrayList<>();
                            if (doctorListJa != null) {
                                int size = doctorListJa.length();
                                for (int i = 0; i < size; i++) {
                                    DepartmentDoctorBean departmentDoctorBean = new DepartmentDoctorBean();
                                    JSONObject jo = doctorListJa.optJSONObject(i);
                                    int addState = jo.optInt("addState");
                                    String doctorTel = jo.optString("doctorTel");
                                    // Unlike the optX reads, getString throws when doctorName is
                                    // missing, and the catch below then drops the whole list, so
                                    // no message is posted and the table is not seeded.
                                    String doctorName = jo.getString("doctorName");
                                    String doctorId = jo.optString("doctorId");
                                    departmentDoctorBean.setDoctorAvatar(jo.optString("doctorHeadimg"));
                                    departmentDoctorBean.setDoctorId(doctorId);
                                    departmentDoctorBean.setDoctorName(doctorName);
                                    departmentDoctorBean.setDoctorPhone(doctorTel);
                                    departmentDoctorBean.setState(addState);
                                    departmentDoctorBeans.add(departmentDoctorBean);
                                }
                                // The message is posted only when doctorList is present; when it
                                // is absent, the screen keeps its previous contents.
                                Message msg = handle.obtainMessage();
                                msg.obj = departmentDoctorBeans;
                                handle.sendMessage(msg);
                            }
                            // The local table is written only when it holds no rows, so states
                            // changed there by the adapter's add button survive later refreshes.
                            // For example, 3 stored rows leave the table untouched even if the
                            // server now returns 5.
                            List<DepartmentDoctorBean> beans = SameDepartmenDoctorSqlManager.queryAll();
                            if (beans.size() > 0) {
                            } else {
                                SameDepartmenDoctorSqlManager.deleteAll();
                                SameDepartmenDoctorSqlManager.insert(departmentDoctorBeans);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if ("001".equals(code)) {
                    }
                }

                @Override
                public void onFailure(String code, String message) {
                    super.onFailure(code, message);
                    // A message with a null obj makes the handler show the empty layout.
                    Message msg = handle.obtainMessage();
                    handle.sendMessage(msg);
                }

                @Override
                public void onFinish() {
                    // Closes the dialog opened before the request, whatever the outcome.
                    hideDialog();
                    super.onFinish();
                }
            });
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishCur();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /*有新增医生时返回RESULT_OK，然后关闭此页面*/
    private void finishCur() {
        // isAddDoctor becomes true only after the adapter's add request succeeds or the server
        // answers 2001. Otherwise the result is left at its default of RESULT_CANCELED.
        if (mDepartmentDoctorAdapter.isAddDoctor()) {
            this.setResult(RESULT_OK);
        }
        finish();
    }

    private class MyRecvive extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Any broadcast with this action means a doctor was added elsewhere, so the result is
            // set to OK unconditionally before closing.
            if (action.equals("com.tumor.groupAddbuddy")) {
                DepartmentDoctorModifyActivity.this.setResult(RESULT_OK);
                DepartmentDoctorModifyActivity.this.finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers the case where initData never ran.
        if (myRecvive != null) {
            this.unregisterReceiver(myRecvive);
        }
    }

    /*回调：提示医生ID*/
    @Override
    public void installApp(int position, String doctorId) {
        // Shows the doctor id as a long toast, and is reached through the adapter's Install
        // interface.
        Toast.makeText(getApplicationContext(), doctorId, Toast.LENGTH_LONG).show();
    }
}
