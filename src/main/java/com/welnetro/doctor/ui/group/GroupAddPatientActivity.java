/*
 * Shows the patients from the local contacts table who are not yet in the group, so the user can
 * choose some to add through the adapter, which is given the group id. The caller passes the
 * group's current patients under "patientList"; readFromDB filters the contacts on a worker thread
 * and posts the result as message 1 to mHandler, which fills the adapter or explains with a toast
 * why nothing is listed. Leaving by the title's back button or the Back key returns RESULT_OK only
 * if the adapter's select map holds anything.
 */
package com.welnetro.doctor.ui.group;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.ListView;

import com.welnetro.doctor.R;
import com.welnetro.doctor.common.utils.ToastUtil;
import com.welnetro.doctor.common.utils.ViewAttacher;
import com.welnetro.doctor.common.view.TitleViewBlue;
import com.welnetro.doctor.storage.ContactsPatientsSqlManager;
import com.welnetro.doctor.ui.BaseActivity;
import com.welnetro.doctor.ui.contact.bean.ECContacts;
import com.welnetro.doctor.ui.group.adapter.GroupAddPatientAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupAddPatientActivity extends BaseActivity {
    private String groupId;
    private List<ECContacts> patientList;
    private GroupAddPatientAdapter addAdapter;
    private TitleViewBlue title;
    private ListView listView;

    @Override
    protected void initData() {
        Intent intent = getIntent();
        groupId = intent.getStringExtra("groupId");
        // Unchecked cast of the serialized extra; when it is absent no contact is filtered out.
        patientList = (List<ECContacts>) intent.getSerializableExtra("patientList");
    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_group_add_patient;
    }

    @Override
    protected void initView() {
        ViewAttacher.attach(this);

        title.setOnTitleClickListener(new TitleViewBlue.OnTitleClickListener() {

            @Override
            public void OnLeftClick(int index) {
                finishThis();
            }

            @Override
            public void onRightClick(int index) {

            }
        });
        listView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
        addAdapter = new GroupAddPatientAdapter(this, groupId);
        listView.setAdapter(addAdapter);

    }

    @Override
    protected void refreshData() {
        readFromDB();
    }




    private void readFromDB() {
        showDialog();
        new Thread(new Runnable() {

            @Override
            public void run() {
                List<ECContacts> patientList = ContactsPatientsSqlManager.getContactsFriend();
                // Filtering needs both lists; if the caller passed none, every contact is kept.
                // The local patientList shadows the field, which is reached through
                // GroupAddPatientActivity.this.
                if (patientList != null && GroupAddPatientActivity.this.patientList != null) {
                    Map<String, String> patientMap = new HashMap<String, String>();
                    for (ECContacts c : GroupAddPatientActivity.this.patientList) {
                        String id = c.getPatientsId();
                        patientMap.put(id, id);
                    }
                    int totalCount = patientList == null ? 0 : patientList.size() - 1;
                    if (patientMap.size() > 0) {
                        // Runs from the last index down so a removal does not shift entries still
                        // to be checked; e.g. contacts [P1, P2, P3] with P2 in the group keep P3,
                        // drop P2, keep P1, leaving [P1, P3].
                        for (int i = totalCount; i >= 0; i--) {
                            ECContacts c = patientList.get(i);
                            if (c != null && patientMap.containsKey(c.getPatientsId())) {
                                patientList.remove(i);
                            }
                        }
                    }
                }
                // The result goes back through mHandler so the adapter and toasts are touched on
                // the handler's thread, not this worker.
                Message msg = new Message();
                msg.obj = patientList;
                msg.what = 1;
                mHandler.sendMessage(msg);
            }
        }).start();
    }

    private Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    List<ECContacts> patientList = (List<ECContacts>) msg.obj;
                    if (patientList != null && patientList.size() > 0) {
                        addAdapter.setPatientList(patientList);
                    } else {
                        // An empty result means every patient is already in the group when the
                        // caller passed any, otherwise there is nobody to add; the adapter keeps
                        // what it held before.
                        if (GroupAddPatientActivity.this.patientList != null
                                && GroupAddPatientActivity.this.patientList.size() > 0) {
                            ToastUtil.showMessage("患者已全部加入工作组");
                        } else {
                            ToastUtil.showMessage("没有患者可以添加");
                        }
                    }
                    // Closes the dialog opened in readFromDB on both branches.
                    hideDialog();
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is handled on key-up so it goes through finishThis and its result, and returning
        // true stops the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishThis();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    private void finishThis() {
        Map<String, ECContacts> selectMap = addAdapter.getSelectMap();
        // Only a non-empty selection sets RESULT_OK, with no data; otherwise the result stays
        // canceled.
        if (selectMap.size() > 0) {
            setResult(RESULT_OK);
        }
        finish();
    }
}
