/*
 * Lets the user pick one member of a work group to mention in a group chat, and hands the pick
 * back to the caller as an ECContacts extra. refreshData first fills the list from the locally
 * stored members, then asks the server for the group's info. A successful reply replaces the
 * stored members of that group and the list is reloaded from the table, so the adapter is only
 * ever filled from the database, with the signed-in user's own entry left out.
 */
package com.welnetro.doctor.ui.group;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welnetro.doctor.ECApplication;
import com.welnetro.doctor.R;
import com.welnetro.doctor.common.http.APIService;
import com.welnetro.doctor.common.http.HttpHandler;
import com.welnetro.doctor.common.utils.StringUtils;
import com.welnetro.doctor.common.utils.ToastUtil;
import com.welnetro.doctor.common.utils.ViewAttacher;
import com.welnetro.doctor.common.view.TitleViewBlue;
import com.welnetro.doctor.storage.GroupMemberSqlManagerNew;
import com.welnetro.doctor.ui.BaseActivity;
import com.welnetro.doctor.ui.contact.bean.ECContacts;
import com.welnetro.doctor.ui.group.adapter.AtGroupDoctorAdapter;
import com.welnetro.doctor.ui.group.bean.ECGroupMemberBean;
import com.welnetro.doctor.ui.user.UserManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工作组聊天@医生
 *
 */
public class AtGroupDoctorActivity extends BaseActivity {

    /**
     * 群组ID
     */
    private String groupId = null;

    /**
     * 云通讯群组ID
     */
    private String rlGroupId = null;

    /**
     * 列表适配器
     */
    private AtGroupDoctorAdapter atAdapter = null;

    private TitleViewBlue title;
    private ListView listView;



    /**
     * 选中的回话对象
     */
    public static final String EXTRA_SELECT_CONV_USER = "select_conv_user";

    /**
     * Keys for the two group ids the caller passes in; initData reads them, and a later server
     * reply overwrites both.
     */
    public static final String EXTRA_GROUP_ID = "at_group_id";

    public static final String EXTRA_RL_GROUP_ID = "at_rl_group_id";

    @Override
    protected void initData() {
        Intent intent = getIntent();
        rlGroupId = intent.getStringExtra(EXTRA_RL_GROUP_ID);
        groupId = intent.getStringExtra(EXTRA_GROUP_ID);
    }
    @Override
    protected int getLayoutID() {
        return R.layout.activity_at_group_doctor;
    }

    @Override
    protected void initView() {
        // Must run before the title and list are touched, since those fields are never assigned
        // anywhere else in this class.
        ViewAttacher.attach(this);

        title.setOnTitleClickListener(new TitleViewBlue.OnTitleClickListener() {

            @Override
            public void OnLeftClick(int index) {
                // Leaving by the title's back button sets no result, so the caller sees a canceled
                // pick.
                hideSoftKeyboard();
                finish();
            }

            @Override
            public void onRightClick(int index) {

            }
        });
        atAdapter = new AtGroupDoctorAdapter(this);
        listView.setAdapter(atAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // A member with an empty doctorId sets no result but the screen still closes;
                // otherwise its fields are copied into an ECContacts, with the owning group as
                // groupId and the doctor id as patientsId.
                ECGroupMemberBean doctorBean = (ECGroupMemberBean) atAdapter.getItem(position);
                if (!TextUtils.isEmpty(doctorBean.getDoctorId())) {
                    ECContacts c = new ECContacts();
                    c.setGroupId(doctorBean.getBelong());
                    c.setHeadurl(doctorBean.getHeadImage());
                    c.setPhone(doctorBean.getTel());
                    c.setContactid(doctorBean.getVoipAccount());
                    c.setNickname(doctorBean.getDisplayName());
                    c.setPatientsId(doctorBean.getDoctorId());
                    //联系人
                    Intent intent = new Intent();
                    intent.putExtra(EXTRA_SELECT_CONV_USER, c);
                    setResult(RESULT_OK, intent);
                }
                finish();
            }
        });
    }

    @Override
    protected void refreshData() {
        getDataFromDB();
        reqGroupInfo();
    }

    private void getDataFromDB() {

        ArrayList<ECGroupMemberBean> doctorList = GroupMemberSqlManagerNew.getGroupMembers(groupId);
        // A null or empty result leaves the adapter as it was, so a list already shown is not
        // cleared.
        if (doctorList == null || doctorList.isEmpty()) {
            return;
        }
        // 不展示自己的信息
        String doctorID = UserManager.getInstance().getSaveID();
        int size = doctorList.size();
        // Scans from the end and stops at the first match, so only one entry for the current user
        // is removed, the last one; e.g. [A, me, B] checks B, then me, which is removed, leaving
        // [A, B].
        for (int i = size - 1; i >= 0; i--) {
            if (StringUtils.isEquals(doctorID, doctorList.get(i).getDoctorId())) {
                doctorList.remove(i);
                break;
            }
        }
        atAdapter.setDoctorList(doctorList);
    }


    // 加载群组中成员的信息
    private void reqGroupInfo() {

        if (!checkNetWork()) {
            return;
        }

        // The progress dialog opened here is closed only in onFinish.
        showDialog();
        APIService.getInstance()
                .reqGroupInfo(ECApplication.getInstance(), groupId, new HttpHandler() {

                    @Override
                    public void onEnd(String entStatus, String entStatusDesc, JSONObject entContentJo) {
                        super.onEnd(entStatus, entStatusDesc, entContentJo);
                        // Only status "000" counts as success; any other status is shown in a
                        // toast and the stored members stay untouched.
                        if ("000".equals(entStatus)) {
                            pareseInfo(entContentJo);
                        } else {
                            ToastUtil.showMessage("加载数据失败(" + entStatus + ")");
                        }
                    }

                    @Override
                    public void onError() {
                        ToastUtil.showMessage("加载数据失败(onError)");
                        super.onError();
                    }

                    @Override
                    public void onFailure(String errorStatus, String errorDesc) {
                        super.onFailure(errorStatus, errorDesc);
                        // Status "2008" reports a load failure, "3006" a missing group relation
                        // record, and every other status a missing work group, each with the code
                        // appended.
                        if ("2008".equals(errorStatus)) {

                            ToastUtil.showMessage("加载数据失败(" + errorStatus + ")");
                        }
                        else if("3006".equals(errorStatus)){
                            ToastUtil.showMessage("工作组关系数据不存在("+errorStatus+")");
                        }
                        else {
                            ToastUtil.showMessage("工作组数据不存在(" + errorStatus + ")");
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        hideDialog();
                    }

                });
    }

    private void pareseInfo(JSONObject result) {
        try {
            // The server's ids replace those from the intent, so the delete, insert and later
            // table reads use the server's groupId; optString gives an empty string for a missing
            // key.
            groupId = result.optString("groupId"); // 群组ID
            rlGroupId = result.optString("rlGroupId");
            JSONArray doctorArray = result.optJSONArray("doctorList"); // 成员列表
            List<ECGroupMemberBean> doctorList = new ArrayList<ECGroupMemberBean>();
            int size = doctorArray.length();
            for (int i = 0; i < size; i++) {
                // getJSONObject throws when an entry is not an object; the catch then skips the
                // delete and insert below, so a partly parsed list never replaces the stored one.
                JSONObject doctorJo = doctorArray.getJSONObject(i);
                ECGroupMemberBean doctorBean = new ECGroupMemberBean();
                doctorBean.setTel(doctorJo.optString("doctorTel")); // 成员电话
                String doctorId = doctorJo.optString("doctorId");
                doctorBean.setDoctorId(doctorId); // 成员ID
                doctorBean.setHeadImage(doctorJo.optString("headImg")); // 成员头像
                doctorBean.setDisplayName(doctorJo.optString("doctorName"));
                doctorBean.setVoipAccount(doctorJo.optString("voipAccount"));
                doctorJo.optString("joinTime"); // 加入时间
                doctorJo.optString("showInContacts"); // 是否显示在通讯錄上
                // Each member is tagged with the group id so getGroupMembers(groupId) finds it
                // again.
                doctorBean.setBelong(groupId);
                doctorList.add(doctorBean);
            }

            // Deleting the group's rows before inserting keeps members who left from lingering;
            // getDataFromDB then re-reads the table to refresh the list.
            GroupMemberSqlManagerNew.delAllMemberNew(groupId);
            GroupMemberSqlManagerNew.insertGroupMembers(doctorList);
            getDataFromDB();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


}
