/*
 * Lets the user pick another group member to take over the group. initData reads the member list
 * and group id from the intent and drops the current user from that list. initView binds the list
 * to the ListView only when the member extra was present. A row tap opens a confirmation whose
 * positive button calls groupInfoModify, which sends the request with only groupId and the new
 * admin id filled in. On code "000" the screen returns RESULT_OK and finishes; otherwise a toast
 * shows the code.
 */
package com.welnetro.doctor.ui.group;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welnetro.doctor.R;
import com.welnetro.doctor.common.http.APIService;
import com.welnetro.doctor.common.http.HttpHandler;
import com.welnetro.doctor.common.utils.NetWorkUtils;
import com.welnetro.doctor.common.utils.StringUtils;
import com.welnetro.doctor.common.utils.ToastUtil;
import com.welnetro.doctor.common.utils.ViewAttacher;
import com.welnetro.doctor.common.view.TitleViewBlue;
import com.welnetro.doctor.ui.BaseActivity;
import com.welnetro.doctor.ui.dialog.CustomDialog;
import com.welnetro.doctor.ui.group.adapter.GroupTransferAdapter;
import com.welnetro.doctor.ui.group.bean.ECGroupMemberBean;
import com.welnetro.doctor.ui.user.UserManager;

import java.util.List;

import org.json.JSONObject;

/**
 * 群转让界面
 */
public class GroupTransferActivity extends BaseActivity {
    /**
     * 群id
     */
    private static final String GROUP_ID_EXTRA = "groupId";

    /**
     * 转让对象数据
     */
    static final String GROUP_MEMBER_BEAN_EXTRA = "mECGroupMemberBeanGroup";

    private TitleViewBlue title;
    private ListView listView;
    /**
     * Members offered as the new owner; null when the intent carried no member extra, and then
     * initView sets up neither the title listener nor the list.
     */
    private List<ECGroupMemberBean> mECGroupMemberBean;
    private GroupTransferAdapter transferAdapter;
    /**
     * Stays null if the intent lacks the groupId extra, and is passed as is to the request.
     */
    private String groupId;

    @Override
    protected void initData() {
        if (getIntent().hasExtra(GROUP_MEMBER_BEAN_EXTRA)) {
            mECGroupMemberBean = getIntent().getParcelableArrayListExtra(GROUP_MEMBER_BEAN_EXTRA);
            //移除自己
            int size = mECGroupMemberBean.size();
            ECGroupMemberBean bean = null;
            // Only the first entry whose doctor id equals the saved user id is removed, and the
            // break ends the loop right after the removal, so the shrunken list is never indexed
            // with the old size.
            for (int i = 0; i < size; i++) {
                bean = mECGroupMemberBean.get(i);
                // Null entries and entries with an empty doctor id are skipped and stay in the
                // list.
                if (bean != null && !StringUtils.isEmpty(bean.getDoctorId()) && bean.getDoctorId().equals(UserManager.getInstance().getSaveID())) {
                    mECGroupMemberBean.remove(i);
                    break;
                }
            }

        }
        if (getIntent().hasExtra(GROUP_ID_EXTRA)) {
            groupId = getIntent().getStringExtra(GROUP_ID_EXTRA);
        }
    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_group_transfer;
    }

    @Override
    protected void initView() {
        ViewAttacher.attach(this);
        // Without a member list nothing below is wired, so the title's left click and the row taps
        // stay inactive.
        if (mECGroupMemberBean != null) {
            title.setOnTitleClickListener(new TitleViewBlue.OnTitleClickListener() {
                @Override
                public void OnLeftClick(int id) {
                    finish();

                }

                @Override
                public void onRightClick(int id) {

                }
            });
            listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            transferAdapter = new GroupTransferAdapter(this, mECGroupMemberBean);
            listView.setAdapter(transferAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The adapter holds the list with the current user already removed, so the
                    // tapped position maps to a member other than the user.
                    ECGroupMemberBean groupMemberBean = (ECGroupMemberBean) transferAdapter.getItem(position);
                    transferDialog(groupMemberBean);
                }

            });

        }
    }

    @Override
    protected void refreshData() {

    }

    /**
     * 转让dialog确认
     */
    private void transferDialog(final ECGroupMemberBean groupMemberBean) {
        // Builds a confirmation whose text fills transfer_group_sure with the chosen member's
        // display name.
        CustomDialog dialog = new CustomDialog(this);
        String msg = getString(R.string.transfer_group_sure, groupMemberBean.getDisplayName());
        dialog.setMsgText(msg);
        dialog.setPositiveButton(R.string.dialog_btn_confim, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The request is started before the dialog is dismissed, and the dialog closes
                // whatever the request later returns.
                groupInfoModify(groupMemberBean.getDoctorId());
                dialog.dismiss();
            }
        });
        dialog.setNegativeButton(R.string.dialog_btn_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 转移群主
     */
    private void groupInfoModify(String newAdminId) {
        // When checkNetWork returns false, nothing is sent and no progress dialog appears.
        if (NetWorkUtils.checkNetWork(true)) {
            showDialog();
            // Only groupId and newAdminId are given; the three nulls leave the other fields of the
            // modify call unset.
            APIService.getInstance().groupInfoModify(this, groupId, null, null, null, newAdminId, new HttpHandler() {

                @Override
                public void onEnd(String code, String message, JSONObject resultJo) {
                    super.onEnd(code, message, resultJo);
                    // Only code "000" counts as success, and RESULT_OK tells the calling screen
                    // that the transfer happened before this screen closes.
                    if ("000".equals(code)) {
                        ToastUtil.showMessage("转让成功");
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        ToastUtil.showMessage("操作失败，请重试(" + code + ")");
                    }
                }

                @Override
                public void onFailure(String code, String message) {
                    super.onFailure(code, message);
                    // Known failure codes get specific toasts; 2008 and 6008 share one message,
                    // and 6003 and any unlisted code fall back to the generic retry text, always
                    // with the code appended.
                    if ("2000".equals(code)) {
                        ToastUtil.showMessage("用户不存在(" + code + ")");
                    } else if ("2003".equals(code)) {
                        ToastUtil.showMessage("抱歉，您不是群主，没有权限(" + code + ")");
                    } else if ("2008".equals(code)) {
                        ToastUtil.showMessage("工作组不存在(" + code + ")");
                    } else if ("6003".equals(code)) {
                        ToastUtil.showMessage("操作失败，请重试(" + code + ")");
                    } else if ("6008".equals(code)) {
                        ToastUtil.showMessage("工作组不存在(" + code + ")");
                    } else {
                        ToastUtil.showMessage("操作失败，请重试(" + code + ")");
                    }
                }

                @Override
                public void onFinish() {
                    // Hides the progress dialog shown before the request, on both the success and
                    // failure paths.
                    hideDialog();
                    super.onFinish();
                }
            });
        }
    }
}
