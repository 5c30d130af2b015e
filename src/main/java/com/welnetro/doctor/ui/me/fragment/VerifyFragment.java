/*
 * Decides what a user who has not passed doctor verification sees when they try a gated feature.
 * Verified users get nothing from it. For others it checks UserManager state and builds one of two
 * dialogs. For a rejected upload, or when no paperwork URL is stored, the dialog offers a button
 * to VerifyActivity. When paperwork is present, it builds an OK-only dialog that asks the user to
 * wait.
 */
package com.welnetro.doctor.ui.me.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.welnetro.doctor.ui.dialog.CusMidDialog;
import com.welnetro.doctor.ui.dialog.CustomDialog;
import com.welnetro.doctor.ui.me.activity.VerifyActivity;
import com.welnetro.doctor.ui.user.UserManager;

/**
 * 跳转到认证的逻辑
 */
public class VerifyFragment {

    /**
     * A null activity is ignored, since every dialog and intent needs one.
     */
    public static void actionStart(final Activity activity) {
        if (null == activity) {
            return;
        }
        if(!UserManager.getInstance().isVerified()){
            // This check runs before the paperwork check. A user whose upload was rejected still
            // has a paperwork URL, and this order gives them the re-upload prompt, not the wait
            // prompt.
            if (UserManager.getInstance().getStart() == 2) {
                String str = "抱歉，您上传的图片未通过认证，请上传符合要求的图片。";
                toVerifyDialog(activity, str);
            } else if (!TextUtils.isEmpty(UserManager.getInstance().getPaperworkUrl())) {
                String str = "抱歉，医生资格认证通过后才可使用该功能，请耐心等待。";
                waitVerifyDialog(activity, str);
            } else {
                String str = "抱歉，您还未通过医生资格认证，暂时不能体验该功能。";
                toVerifyDialog(activity, str);
            }
        }
    }


    /**
     * The "go verify" button opens VerifyActivity and then dismisses the dialog. The cancel button
     * only dismisses it.
     */
    private static void toVerifyDialog(final Activity activity, String msgStr) {
        CustomDialog dialog = new CustomDialog(activity);
        dialog.setMsgText(msgStr);
        dialog.setPositiveButton("去认证", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                toVerify(activity);
                dialog.dismiss();
            }
        });
        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Used while the upload is pending, so it has one neutral OK button and leads nowhere else.
     */
    private static void waitVerifyDialog(final Activity activity, String msgStr) {
        CusMidDialog dialog = new CusMidDialog(activity);
        dialog.setMsgText(msgStr);
        dialog.setNeutralButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    private static void toVerify(final Activity activity) {
        Intent intent = new Intent(activity, VerifyActivity.class);
        activity.startActivity(intent);
    }
}
