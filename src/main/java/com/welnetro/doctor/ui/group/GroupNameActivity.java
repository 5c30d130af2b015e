/*
 * Edits a work group's name: the current name comes from the intent and fills the text box, the
 * clear button empties it, and the title's right button sends the new name to the server. A name
 * that StringUtils.isEmpty rejects is refused with a toast and never sent. On success the group id
 * and new name go back to the caller with RESULT_OK and the screen closes; on failure it stays
 * open and a toast shows the status code.
 */
package com.welnetro.doctor.ui.group;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.welnetro.doctor.ECApplication;
import com.welnetro.doctor.R;
import com.welnetro.doctor.common.http.APIService;
import com.welnetro.doctor.common.http.HttpHandler;
import com.welnetro.doctor.common.utils.NetWorkUtils;
import com.welnetro.doctor.common.utils.StringUtils;
import com.welnetro.doctor.common.utils.ToastUtil;
import com.welnetro.doctor.common.utils.ViewAttacher;
import com.welnetro.doctor.common.view.TitleViewBlue;
import com.welnetro.doctor.ui.BaseActivity;

import org.json.JSONObject;

public class GroupNameActivity extends BaseActivity {
    private String groupId; // 工作组ID
    private String groupName; // 工作组名

    private EditText updateName;
    private ImageView clearBtn;
    private TitleViewBlue title;



    @Override
    protected void initData() {
        Intent intent = getIntent();
        groupId = intent.getStringExtra("groupId");
        groupName = intent.getStringExtra("groupName");
    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_group_name;
    }
    @Override
    protected void initView() {
        ViewAttacher.attach(this);

        updateName.setText(groupName);
        title.setOnTitleClickListener(new TitleViewBlue.OnTitleClickListener() {

            @Override
            public void OnLeftClick(int index) {
                // Back from the title sets no result, so the caller keeps its old name.
                finish();
            }

            @Override
            public void onRightClick(int index) {
                String newName = updateName.getText().toString();
                if (StringUtils.isEmpty(newName)) {
                    ToastUtil.showMessage("工作组名称不能为空");
                } else {
                    updateName(newName);
                }
            }
        });
        clearBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                updateName.setText("");
            }
        });

    }

    @Override
    protected void refreshData() {
    }

    /**
     * newGroupName is final so the handler below can return it to the caller on success.
     */
    private void updateName(final String newGroupName){
        // When checkNetWork(true) fails, nothing is sent and no dialog is shown.
        if(NetWorkUtils.checkNetWork(true)){
            showDialog();
            APIService.getInstance().groupInfoModify(ECApplication.getInstance(), groupId, newGroupName, null, null, null, new HttpHandler() {
                @Override
                public void onEnd(String entStatus, String entStatusDesc, JSONObject entContentJo) {
                    super.onEnd(entStatus, entStatusDesc, entContentJo);
                    // Only "000" is success; the extras then carry the id and the name exactly as
                    // typed, and the toast is shown after finish, on the way out.
                    if ("000".equals(entStatus)){
                        Intent intent = new Intent();
                        intent.putExtra("groupId", groupId);
                        intent.putExtra("groupName", newGroupName);
                        setResult(RESULT_OK, intent);
                        finish();
                        ToastUtil.showMessage("修改成功!");
                    } else {
                        ToastUtil.showMessage("操作失败，请重试(" + entStatus + ")");
                    }
                }

                @Override
                public void onFailure(String errorStatus, String errorDesc) {
                    // Status "2000" means the user was not found, "2003" that the caller is not
                    // the group owner, "2008" and "6008" that the group was not found, and "6003"
                    // or any other code gives a generic retry message; the toast comes before the
                    // base handler runs.
                    if ("2000".equals(errorStatus)) {
                        ToastUtil.showMessage("用户不存在(" + errorStatus + ")");
                    } else if ("2003".equals(errorStatus)) {
                        ToastUtil.showMessage("抱歉，您不是群主，没有权限(" + errorStatus + ")");
                    } else if ("2008".equals(errorStatus)) {
                        ToastUtil.showMessage("工作组不存在(" + errorStatus + ")");
                    }else if("6003".equals(errorStatus)){
                        ToastUtil.showMessage("操作失败，请重试(" + errorStatus + ")");
                    }else if("6008".equals(errorStatus)){
                        ToastUtil.showMessage("工作组不存在(" + errorStatus + ")");
                    }else {
                        ToastUtil.showMessage("操作失败，请重试(" + errorStatus + ")");
                    }
                    super.onFailure(errorStatus, errorDesc);
                }

                @Override
                public void onFinish() {
                    // Closes the dialog opened before the request; the screen stays open unless
                    // onEnd finished it.
                    super.onFinish();
                    hideDialog();
                }
            });
        }
    }
}
