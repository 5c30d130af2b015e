/*
 * Shows a group's QR code together with the group's name and number. It takes a GroupsBean under
 * "groupDetail" and the code text under "groupQRcode" from the intent. initView fills the texts,
 * lets a long press on the number copy it to the clipboard, and has SrCodeUtil render the code
 * text into zxingImage at a square size read from dimens.
 */
package com.welnetro.doctor.ui.group;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnetro.doctor.R;
import com.welnetro.doctor.common.utils.SrCodeUtil;
import com.welnetro.doctor.common.utils.ToastUtil;
import com.welnetro.doctor.common.utils.ViewAttacher;
import com.welnetro.doctor.common.view.TitleViewBlue;
import com.welnetro.doctor.ui.BaseActivity;
import com.welnetro.doctor.ui.group.bean.GroupsBean;

/**
 * 二维码分享
 */
public class GroupZxingActivity extends BaseActivity {
    private TitleViewBlue title;
    private ImageView zxingImage;
    private TextView groupName;
    private TextView groupNum;
    private GroupsBean groupbean;
    /**
     * Text handed to SrCodeUtil for rendering; null when the intent lacks the extra.
     */
    private String groupQRcode;

    @Override
    protected void initData() {
        if (getIntent().hasExtra("groupDetail")) {
            groupbean = (GroupsBean) getIntent().getParcelableExtra("groupDetail");
        }
        if (getIntent().hasExtra("groupQRcode")) {
            groupQRcode = getIntent().getStringExtra("groupQRcode");
        }
    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_group_zxing;
    }

    @Override
    protected void initView() {
        ViewAttacher.attach(this);
        title.setOnTitleClickListener(new TitleViewBlue.OnTitleClickListener() {
            @Override
            public void OnLeftClick(int id) {
                finish();
            }

            @Override
            public void onRightClick(int id) {

            }
        });
        // An empty name or number leaves the layout's default text in place.
        if(!TextUtils.isEmpty(groupbean.getName())){
            groupName.setText(groupbean.getName());
        }
        if(!TextUtils.isEmpty(groupbean.getGroupNum())){
            groupNum.setText(getString(R.string.group_tumor_num,groupbean.getGroupNum()));
        }
        groupNum.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {//长按复制
                ClipboardManager mClipboardManager=(ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData mClipData=ClipData.newPlainText("text",groupbean.getGroupNum());
                mClipboardManager.setPrimaryClip(mClipData);
                ToastUtil.showMessage(R.string.group_tumor_num_copy);
                return true;
            }
        });
        // One pixel dimension is used for both width and height, so the rendered code is square.
        int w = getResources().getDimensionPixelSize(R.dimen.me_info_qrcode_w);
        SrCodeUtil.displaySRCode(this,groupQRcode, zxingImage, w, w);
    }

    @Override
    protected void refreshData() {

    }
}
