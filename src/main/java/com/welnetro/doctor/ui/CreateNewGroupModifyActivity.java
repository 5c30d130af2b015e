/*
 * Builds a new work group from a form with a name field, a grid of members and a submit button.
 * The grid starts with the signed-in doctor, followed by each doctor that the local
 * same-department table holds with state 1. When the doctor picker or search screens send a local
 * broadcast, the receiver rebuilds that list from the table. On submit, the doctor ids go to the
 * server, and a success reply is stored locally as a group record before the group list screen
 * opens. The temporary doctor table is cleared when the screen is left by the back button, the
 * title's left button or a successful creation.
 */
package com.welnetro.doctor.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.welnetro.doctor.R;
import com.welnetro.doctor.common.http.APIService;
import com.welnetro.doctor.common.http.HttpHandler;
import com.welnetro.doctor.common.modify.AdvWedsitePath;
import com.welnetro.doctor.common.modify.DepartmentDoctorModifyActivity;
import com.welnetro.doctor.common.modify.GroupGridViewModifyAdapter;
import com.welnetro.doctor.ui.toolkit.illnessrecords.photo.view.MyGridView;
import com.welnetro.doctor.common.modify.SameDepartmenDoctorSqlManager;
import com.welnetro.doctor.common.utils.DateUtil;
import com.welnetro.doctor.common.utils.ToastUtil;
import com.welnetro.doctor.common.utils.ViewAttacher;
import com.welnetro.doctor.common.view.TitleViewBlue;
import com.welnetro.doctor.storage.GroupSqlManagerNew;
import com.welnetro.doctor.ui.contact.activity.GroupsListActivity;
import com.welnetro.doctor.ui.contact.bean.DepartmentDoctorBean;
import com.welnetro.doctor.ui.group.bean.ECGroupMemberBean;
import com.welnetro.doctor.ui.group.bean.GroupsBean;
import com.welnetro.doctor.ui.user.UserManager;
import com.umeng.analytics.MobclickAgent;
import com.yuntongxun.ecsdk.im.ECGroup;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 创建多人会话
 */
public class CreateNewGroupModifyActivity extends BaseActivity {
    private EditText groupName;
    private Button groupCommBtn;
    public MyGridView gv;

    /**
     * Shared with the receiver, which hands it a fresh member list and redraws it.
     */
    public GroupGridViewModifyAdapter gridViewAdapter;

    /**
     * Passed to the adapter as its owner flag; the same "1" is stored as the owner of the group
     * created on success.
     */
    private String owner = "1";
    private TitleViewBlue title;
    /**
     * Shown in the grid; index 0 is the signed-in doctor, set in initView and put back by the
     * receiver before the table is read.
     */
    private ArrayList<ECGroupMemberBean> groupMembers;

    private LocalBroadcastManager broadcastManager;
    private MyGrouoReceiver myGrouoReceiver;
    /**
     * The signed-in doctor's entry, kept so the receiver can put the same object back at the head
     * of each rebuilt list.
     */
    private ECGroupMemberBean ecGroupMemberBean;
    /**
     * 删除后, 再添加, 再删除
     */
    private int clickNumber = 0;

    private List<DepartmentDoctorBean> departmentDoctorBeans;
    private ECGroupMemberBean ecGroupMemberBean1;
    /**
     * Rebuilt on each submit: jsonArray holds one object with a "doctorId" number per member, and
     * jsonObject is the one being filled.
     */
    private JSONObject jsonObject;
    private JSONArray jsonArray;

    @Override
    protected int getLayoutID() {
        return R.layout.activity_new_workgroup;
    }

    /**
     * The setup runs in order: the receiver is registered, the member list is seeded and filled
     * from the table, and only then is the adapter created on it, so the first draw already shows
     * the saved selection.
     */
    @Override
    protected void initView() {
        Log.d("initView", "initView");
        ViewAttacher.attach(this);

        // Registered here and removed in onDestroy; all three actions lead to the same rebuild of
        // the member list.
        broadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("DepartmentDoctorModifyAdapter");
        intentFilter.addAction("AddSearchDoctor");
        intentFilter.addAction("DeleteDoctor");
        myGrouoReceiver = new CreateNewGroupModifyActivity.MyGrouoReceiver();
        broadcastManager.registerReceiver(myGrouoReceiver, intentFilter);

        groupMembers = new ArrayList<>();
        groupMembers.clear();
        // Built from the current user so the creator appears first, ahead of any doctor from the
        // table.
        ecGroupMemberBean = new ECGroupMemberBean();
        ecGroupMemberBean.setDoctorId(UserManager.getInstance().getUser().getId());
        ecGroupMemberBean.setHeadImage(UserManager.getInstance().getUser().getHeadPortraitPicURL());
        ecGroupMemberBean.setDisplayName(UserManager.getInstance().getUser().getRealName());
        groupMembers.add(ecGroupMemberBean);

        Log.d("groupMembers", new StringBuilder(String.valueOf(groupMembers.size())).toString());

        getDataFromDb();

        title.setOnTitleClickListener(new TitleViewBlue.OnTitleClickListener() {
            @Override
            public void OnLeftClick(int validate) {
                // The selection table is emptied as the screen closes, so a later visit starts
                // with only the creator.
                finish();
                SameDepartmenDoctorSqlManager.deleteAll();
            }
            @Override
            public void onRightClick(int validate) {
                // Opens a web page screen with a fixed address passed under "sitePath".
                Intent intent = new Intent(CreateNewGroupModifyActivity.this, AdvWedsitePath.class);
                intent.putExtra("sitePath", "http://test-host.example/zlyy/sres/tools/pro.html");
                startActivity(intent);
            }
        });

        groupName.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            // Only the one character before the cursor is checked. Changing the Editable inside
            // afterTextChanged makes the watcher run again, so a character stored as a surrogate
            // pair loses its low half on the first pass and its high half on the second, since
            // both halves fall in 0xD800–0xDFFF.
            @Override
            public void afterTextChanged(Editable s) {
                // This is the index of the character just before the cursor.
                int i = groupName.getSelectionStart() - 1;
                if (i >= 0) {
                    if (isEmojiCharacter(s.charAt(i))) {
                        Editable edit = groupName.getText();
                        // Removes just that one char and shows a toast saying emoji are not
                        // supported.
                        edit.delete(i, i + 1);
                        ToastUtil.showMessage("不支持表情");
                    }
                }
            }
        });
        gv.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // The adapter works on groupMembers directly; the receiver later swaps in a new list
        // through setGroupMembers.
        gridViewAdapter = new GroupGridViewModifyAdapter(this, owner);
        gridViewAdapter.setGroupMembers(groupMembers);
        gv.setAdapter(gridViewAdapter);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                List<ECGroupMemberBean> parentGroupMembers = gridViewAdapter.getGroupMembers();
                int lpSize = parentGroupMembers.size();
                // Cells past the members act as controls. With the creator and two doctors, lpSize
                // is 3, so position 3 opens the picker and position 4 toggles delete mode; member
                // cells do nothing here.
                if (position == lpSize) {

                    Intent intent = new Intent(CreateNewGroupModifyActivity.this, DepartmentDoctorModifyActivity.class);
                    startActivityForResult(intent, 4);
                    MobclickAgent.onEvent(CreateNewGroupModifyActivity.this, "address_teaminfo_add");
                } else if (position == lpSize + 1) {

                    // The parity of clickNumber picks the mode: 0 turns delete mode on, 1 turns it
                    // off, 2 turns it on again, and so on. Only switching it on sends the
                    // analytics event.
                    if (clickNumber % 2 == 0) {
                        gridViewAdapter.setNeedFobiden(true);
                        MobclickAgent.onEvent(CreateNewGroupModifyActivity.this, "address_teaminfo_del");
                    } else {
                        gridViewAdapter.setNeedFobiden(false);
                    }

                    clickNumber++;
                }
            }
        });

        groupCommBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When checkNetWork returns false, nothing is sent.
                if (!checkNetWork()) {
                    return;
                }
                // A name of only spaces counts as empty, but the untrimmed text is what gets sent.
                if (groupName.getText().toString().trim().isEmpty()) {
                    Toast.makeText(getApplicationContext(), "工作组名称不能为空", Toast.LENGTH_LONG).show();
                } else {
                    jsonArray = new JSONArray();
                    jsonObject = new JSONObject();
                    // Unlike getDataFromDb, this reads the table without checking state, so each
                    // returned row's id is sent.
                    List<DepartmentDoctorBean> datas = SameDepartmenDoctorSqlManager.queryaddState();
                    try {
                        // The creator goes first. Ids are parsed as ints; a non-numeric id throws,
                        // the catch ends the loop, and the array keeps the entries added before
                        // it.
                        jsonObject.put("doctorId", Integer.parseInt(UserManager.getInstance().getUser().getId()));
                        jsonArray.put(jsonObject);
                        for (int i = 0; i < datas.size(); i++) {
                            jsonObject = new JSONObject();
                            jsonObject.put("doctorId", Integer.parseInt(datas.get(i).getDoctorId()));
                            jsonArray.put(jsonObject);
                        }
                    } catch (Exception e) {

                    }
                    // The dialog is hidden in onEnd and again in onFinish.
                    showDialog();
                    APIService.getInstance().CreatNewWork(CreateNewGroupModifyActivity.this,
                            groupName.getText().toString(), jsonArray, new HttpHandler() {
                                @Override
                                public void onEnd(String code, String desc, JSONObject resultJO) {
                                    super.onEnd(code, desc, resultJO);
                                    hideDialog();
                                    // Only "000" counts as success; any other code leaves the form
                                    // open with no message from this handler.
                                    if ("000".equals(code)) {
                                        JSONObject body = resultJO.optJSONObject("body");
                                        // These fields are read from the top level of resultJO.
                                        String groupId = resultJO.optString("groupsWorkId");
                                        String rlGroupId = resultJO.optString("rlGroupId");
                                        String groupName = resultJO.optString("groupName");
                                        String groupNum = resultJO.optString("groupNum");
                                        String groupQRcode = resultJO.optString("groupQRcode");
                                        String groupQRcodeUrl = resultJO.optString("groupQRcodeUrl");

                                        // Fixed values mark the record as a group chat ("A") of
                                        // type 1 owned by the user ("1"), with auto-join
                                        // permission and not shown in contacts.
                                        GroupsBean groupDetail = new GroupsBean();
                                        groupDetail.setGroupId(groupId);
                                        groupDetail.setIsGroupChat("A");
                                        groupDetail.setName(groupName);
                                        groupDetail.setRlGroupId(rlGroupId);
                                        groupDetail.setPermission(ECGroup.Permission.AUTO_JOIN);
                                        groupDetail.setGroupType(1);
                                        groupDetail.setOwner("1");
                                        groupDetail.setShowInContacts("0");
                                        groupDetail.setRelationStatus("0");
                                        groupDetail.setGroupNum(groupNum);
                                        groupDetail.setGroupQRcode(groupQRcode);
                                        groupDetail.setGroupQRcodeUrl(groupQRcodeUrl);
                                        groupDetail.setDoctorid(UserManager.getInstance().getSaveID());
                                        // createDate is turned into milliseconds by DateUtil.getMS
                                        // and stored as a string.
                                        groupDetail.setDateCreated(DateUtil.getMS
                                                (resultJO.optString("createDate")) + "");

                                        ToastUtil.showMessage("群创建成功");
                                        // Saved locally before the list screen opens, and also
                                        // passed to it in the intent.
                                        GroupSqlManagerNew.insertGroup(groupDetail, true,false);
                                        hideInputMethod(CreateNewGroupModifyActivity.this);
                                        Intent intent = new Intent(CreateNewGroupModifyActivity.this, GroupsListActivity.class);
                                        intent.putExtra("groupDetail", groupDetail);
                                        startActivity(intent);
                                        // Emptied here so the next new group starts from only the
                                        // creator.
                                        SameDepartmenDoctorSqlManager.deleteAll();
                                        finish();
                                    }
                                }

                                @Override
                                public void onFinish() {
                                    super.onFinish();
                                    hideDialog();
                                }

                                // Shows a failure toast; hiding the dialog is left to onFinish.
                                @Override
                                public void onFailure(String code, String desc) {
                                    super.onFailure(code, desc);
                                    ToastUtil.showMessage("群创建失败");
                                }
                            });
                }
            }
        });
    }

    /**
     * Appends to groupMembers, so callers must first set that list up with the creator at its
     * head. The new list made on the first line is replaced at once by the query result.
     */
    private void getDataFromDb() {
        departmentDoctorBeans = new ArrayList<>();
        departmentDoctorBeans = SameDepartmenDoctorSqlManager.queryaddState();
        if (!departmentDoctorBeans.isEmpty()) {
            for (int i = 0; i < departmentDoctorBeans.size(); i++) {
                // Only rows with state 1 become members; rows with other states are read but not
                // shown.
                if (departmentDoctorBeans.get(i).getState() == 1) {
                    ecGroupMemberBean1 = new ECGroupMemberBean();
                    ecGroupMemberBean1.setDoctorId(departmentDoctorBeans.get(i).getDoctorId());
                    ecGroupMemberBean1.setHeadImage(departmentDoctorBeans.get(i).getDoctorAvatar());
                    ecGroupMemberBean1.setDisplayName(departmentDoctorBeans.get(i).getDoctorName());
                    groupMembers.add(ecGroupMemberBean1);
                }

            }
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void refreshData() {

    }

    /**
     * Returns true for any char outside the allowed ranges: control characters other than tab,
     * line feed and carriage return, the surrogates 0xD800–0xDFFF, and 0xFFFE and 0xFFFF. For
     * example, 'a' (0x61) falls in 0x20–0xD7FF and gives false, while 0xD83D gives true.
     */
    private boolean isEmojiCharacter(char codePoint) {
        return !((codePoint == 0x0) ||
                (codePoint == 0x9) ||
                (codePoint == 0xA) ||
                (codePoint == 0xD) ||
                ((codePoint >= 0x20) && (codePoint <= 0xD7FF)) ||
                ((codePoint >= 0xE000) && (codePoint <= 0xFFFD)) ||
                ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF)));
    }

    /**
     * The receiver is removed before the base teardown, so no broadcast reaches this screen after
     * it is destroyed.
     */
    @Override
    protected void onDestroy() {
        broadcastManager.unregisterReceiver(myGrouoReceiver);
        super.onDestroy();
    }

    /**
     * Same cleanup as the title's left button: the screen closes and the selection table is
     * emptied.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        SameDepartmenDoctorSqlManager.deleteAll();
    }

    /**
     * Declared as an inner class so it can reach the activity's fields and adapter directly.
     */
    public class MyGrouoReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // All three actions are handled the same way: the members are read again from the
            // database and the grid is redrawn.
            groupMembers = new ArrayList<>();
            // The same creator object is put back first, then getDataFromDb appends the state-1
            // rows.
            groupMembers.add(ecGroupMemberBean);
            getDataFromDb();
            // The adapter must be handed the new list, because groupMembers now points at a
            // different object than the one it held.
            gridViewAdapter.setGroupMembers(groupMembers);
            gridViewAdapter.notifyDataSetChanged();
        }

    }
}
