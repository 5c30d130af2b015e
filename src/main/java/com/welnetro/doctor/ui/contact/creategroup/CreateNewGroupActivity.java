/*
 * Creates a chat group from a typed name. initView wires the title's left button to finish and its
 * right button to createGroup. It also wires a clear button and a text watcher. The watcher
 * deletes the character before the cursor whenever isEmojiCharacter flags it. createGroup checks
 * the name, then sends a creation request with the saved phone. On a "success" reply it builds a
 * GroupsBean from the reply fields plus fixed local values, stores it, and opens the detail screen
 * with it. It then broadcasts "changeGroupName" and finishes.
 */
package com.welnetro.doctor.ui.contact.creategroup;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.welnetro.doctor.R;
import com.welnetro.doctor.common.http.APIService;
import com.welnetro.doctor.common.http.HttpHandler;
import com.welnetro.doctor.common.utils.DateUtil;
import com.welnetro.doctor.common.utils.StringUtils;
import com.welnetro.doctor.common.utils.ToastUtil;
import com.welnetro.doctor.common.utils.ViewAttacher;
import com.welnetro.doctor.common.view.TitleViewBlue;
import com.welnetro.doctor.storage.GroupSqlManagerNew;
import com.welnetro.doctor.ui.BaseActivity;
import com.welnetro.doctor.ui.group.GroupDetailActivity;
import com.welnetro.doctor.ui.group.bean.GroupsBean;
import com.welnetro.doctor.ui.user.UserManager;
import com.umeng.analytics.MobclickAgent;
import com.yuntongxun.ecsdk.im.ECGroup;

import org.json.JSONObject;

public class CreateNewGroupActivity extends BaseActivity {

    /**
     * 群名
     */
    private EditText groupName;
    /**
     * 抬头
     */
    private TitleViewBlue title;
    /**
     * 清除群名
     */
    private ImageView clearBtn;


    @Override
    protected void initData() {

    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_create_new_group;
    }

    @Override
    protected void initView() {
        ViewAttacher.attach(this);

        title.setOnTitleClickListener(new TitleViewBlue.OnTitleClickListener() {
            @Override
            public void OnLeftClick(int i) {
                finish();
            }

            @Override
            public void onRightClick(int i) {
                createGroup();
            }
        });

        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                groupName.setText("");
            }
        });

        groupName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The character just typed sits one before the selection start. For example,
                // typing a third character with the cursor ending at 3 checks index 2. When the
                // selection is at 0 the result is -1 and the check is skipped.
                int cursor = groupName.getSelectionStart()-1;
                //提醒用户不支持输入表情，并清除表情输入
                if (cursor >= 0) {
                    if (isEmojiCharacter(s.charAt(cursor))) {
                        Editable et = groupName.getText();
                        et.delete(cursor, cursor+1);
                        ToastUtil.showMessage("不支持表情");
                    }
                }
            }
        });

    }

    @Override
    protected void refreshData() {

    }

    /**
     * 群创建
     */
    private void createGroup() {

        if (isClickBlocked()){
            return;
        }

        String name = groupName.getText().toString();
        if (StringUtils.isEmpty(name)) {
            ToastUtil.showMessage("群组名称不可为空");
            return;
        }

        // The length counts UTF-16 chars and the name is not trimmed here, so "a" is rejected
        // while "ab" or "a " passes.
        if (name.length()<2){
            ToastUtil.showMessage( "群组名称至少为2个字");
            return;
        }

        if (checkNetWork()) {

            showDialog();
            MobclickAgent.onEvent(this, "address_team_create_confirm");

            APIService.getInstance().requestCreateNewGroup(this, UserManager.getInstance().getSavePhone(),
                    name, "1", "", "1", new HttpHandler() {
                @Override
                public void onEnd(String resultCode, String message, JSONObject resultJo) {
                    super.onEnd(resultCode, message, resultJo);
                    hideDialog();
                    // opt returns null for a missing "result" key, so that case goes to the
                    // failure branch. There the JSON's resultCode is appended and prints as "null"
                    // when it is absent as well.
                    if ("success".equals(resultJo.opt("result"))) {

                        String groupId = resultJo.optString("groupId");// 群id
                        String rlGroupId = resultJo.optString("rlGroupId");// 容联群id
                        String groupNameString = resultJo.optString("groupName");// 群名称
                        String groupNum = resultJo.optString("groupNum");// 群人数
                        String groupQRcode = resultJo.optString("groupQRcode");// 群二维码
                        String groupQRcodeUrl = resultJo.optString("groupQRcodeUrl");// 群二维码url
                        GroupsBean groupBean = new GroupsBean();
                        groupBean.setGroupId(groupId);
                        groupBean.setIsGroupChat("A");
                        groupBean.setName(groupNameString);
                        groupBean.setRlGroupId(rlGroupId);
                        // These fields are set locally rather than read from the reply, so every
                        // group created here is stored with the same permission, type, owner and
                        // status values.
                        groupBean.setPermission(ECGroup.Permission.AUTO_JOIN);
                        groupBean.setGroupType(1);
                        groupBean.setOwner("1");
                        groupBean.setShowInContacts("0");
                        groupBean.setRelationStatus("0");
                        groupBean.setGroupNum(groupNum);
                        groupBean.setGroupQRcode(groupQRcode);
                        groupBean.setGroupQRcodeUrl(groupQRcodeUrl);
                        groupBean.setDoctorid(UserManager.getInstance().getSaveID());
                        // The reply's updateTime is converted by DateUtil.getMS and stored as a
                        // decimal string of that number.
                        groupBean.setDateCreated(DateUtil.getMS(resultJo.optString("updateTime")) + "");

                        ToastUtil.showMessage("群创建成功");
                        GroupSqlManagerNew.insertGroup(groupBean, true, false);
                        hideInputMethod(CreateNewGroupActivity.this);
                        Intent intent = new Intent(CreateNewGroupActivity.this, GroupDetailActivity.class);
                        // putExtra with a custom object compiles only if GroupsBean is
                        // Serializable or Parcelable, so that must stay true for the detail screen
                        // to receive it.
                        intent.putExtra("groupDetail", groupBean);
                        startActivity(intent);

                        // Sent with the context's sendBroadcast rather than LocalBroadcastManager,
                        // so any receiver registered for "changeGroupName" through the context
                        // gets it.
                        Intent intents = new Intent("changeGroupName");
                        sendBroadcast(intents);
                        finish();
                    } else {
                        ToastUtil.showMessage("群创建失败(" + resultJo.opt("resultCode") + ")");
                    }
                }

                @Override
                public void onFailure(String resultCode, String message) {
                    super.onFailure(resultCode, message);
                    ToastUtil.showMessage("群创建失败(" + resultCode + ")");
                    hideDialog();
                }

                @Override
                public void onError() {
                    super.onError();
                    ToastUtil.showMessage("群创建失败");
                    hideDialog();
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
     * Returns true for control chars other than tab, LF and CR, and for the surrogate range 0xD800 to
     * 0xDFFF that emoji pairs use.
     */
    private boolean isEmojiCharacter(char codePoint) {
        // For example, 'a' (0x61) lies in 0x20 to 0xD7FF and returns false. A high surrogate such
        // as 0xD83D lies in none of the ranges and returns true, so the watcher deletes one half
        // of the pair per check.
        return !((codePoint == 0x0) ||
                (codePoint == 0x9) ||
                (codePoint == 0xA) ||
                (codePoint == 0xD) ||
                ((codePoint >= 0x20) && (codePoint <= 0xD7FF)) ||
                ((codePoint >= 0xE000) && (codePoint <= 0xFFFD)) ||
                ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF)));
    }

    public static final String GROUPBEAN = "groupBean";
    public static final String RLGROUPID = "rlGroupId";
    /**
     * Same value as the "groupid" extra key that AddDoctorActivity reads in initData.
     */
    public static final String GROUPID = "groupid";
}
