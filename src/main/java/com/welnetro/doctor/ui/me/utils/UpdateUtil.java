/*
 * Checks the server for a newer app version, offers an update dialog, and drives the APK download
 * and install with a progress dialog fed by broadcasts. A single shared instance holds the
 * in-flight request flag and the progress dialog, so every caller sees the same state. checkUpdate
 * parses the version reply, stores the update state and either reports "already latest" or opens
 * showUpdateDialog. From the dialog, upgrade installs a finished APK or registers the broadcast
 * receiver and starts the download service. The receiver's progress and done broadcasts then
 * update or close the progress dialog, and when the stored state is 2, finishing closes every
 * activity.
 */
package com.welnetro.doctor.ui.me.utils;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.view.KeyEvent;

import com.welnetro.doctor.R;
import com.welnetro.doctor.common.http.APIService;
import com.welnetro.doctor.common.http.HttpHandler;
import com.welnetro.doctor.common.upgrade.Software;
import com.welnetro.doctor.common.upgrade.UpgradeUtils;
import com.welnetro.doctor.common.utils.NetWorkUtils;
import com.welnetro.doctor.common.utils.StringUtils;
import com.welnetro.doctor.common.utils.ToastUtil;
import com.welnetro.doctor.ui.BaseFragmentActivity;
import com.welnetro.doctor.ui.common.view.CusProgressDialog;
import com.welnetro.doctor.ui.common.view.MyDialogCreator;
import com.welnetro.doctor.ui.me.activity.SettingActivity;
import de.greenrobot.event.EventBus;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class UpdateUtil {

    /**
     * Created by initProgress and kept across broadcasts so progress updates reach the same
     * dialog; set to null again only in initProgress (before rebuilding) and dismissDialog.
     */
    private CusProgressDialog progressDialog;
    /**
     * True from the moment a check is sent until its onFinish runs; any checkUpdate call made in
     * between is dropped, not queued.
     */
    private boolean isHttping = false;

    /**
     * Created eagerly when the class loads, so the download receiver and progress dialog are
     * shared by every screen that checks for updates.
     */
    private static UpdateUtil ourInstance = new UpdateUtil();

    public static UpdateUtil getInstance() {
        return ourInstance;
    }

    /**
     * manualUpdate shows the "already latest" toast and allows the update dialog; isAgain also
     * allows the dialog; isFirst records which endpoint flag to use and posts a Software event
     * when the request finishes.
     */
    public void checkUpdate(final Context context, final boolean manualUpdate, final boolean isFirst, final boolean isAgain) {
        if (!isHttping) {
            isHttping = true;
            APIService.getInstance().reqCheckUpgrade(context, new HttpHandler() {
                @Override
                public void onFailure(String resultCode, String msg) {
                    // A failed request is reported the same way as "no newer version", so a manual
                    // check shows the "already latest" toast even when the server could not be
                    // reached.
                    if (isFirst) {
                        APIService.isTestNet = getLastReqUrl(context);
                    }
                    updateRemind(manualUpdate);
                    super.onFailure(resultCode, msg);
                }

                @Override
                public void onError() {
                    if (isFirst) {
                        APIService.isTestNet = getLastReqUrl(context);
                    }
                    updateRemind(manualUpdate);
                    super.onError();
                }

                @Override
                public void onEnd(String resultCode, String msg, JSONObject resultJo) {
                    super.onEnd(resultCode, msg, resultJo);
                    // A reply with no body, or with no versionInfo object, is handled exactly like
                    // a failure; the update state is then neither saved nor marked as received.
                    if (resultJo == null) {
                        if (isFirst) {
                            APIService.isTestNet = getLastReqUrl(context);
                        }
                        updateRemind(manualUpdate);
                    } else {
                        JSONObject jObject = resultJo.optJSONObject("versionInfo");
                        if (jObject == null) {
                            if (isFirst) {
                                APIService.isTestNet = getLastReqUrl(context);
                            }
                            updateRemind(manualUpdate);
                        } else {
                            // optInt gives 0 when "state" is missing. Only 1 and 2 open a dialog
                            // below, and 3 takes the no-update branch.
                            int state = jObject.optInt("state");
                            if (state != 3) {
                                if (isFirst) {
                                    // The endpoint flag is saved as false here and as true in the
                                    // state-3 branch, and is then read back through getLastReqUrl.
                                    saveThisReqUrl(context, false);
                                    APIService.isTestNet = getLastReqUrl(context);
                                }
                                int versionCode = jObject.optInt("versionCode");
                                String versionName = jObject.optString("versionNum");
                                String description = jObject.optString("message");
                                String updateUrl = jObject.optString("path");
                                // A missing fileSize becomes 0; the int read by optInt is widened
                                // to long for the Software object.
                                long size = Long.valueOf(jObject.optInt("fileSize", 0));
                                Software info = new Software();
                                info.setInfo(description);
                                info.setVersionName(versionName);
                                info.setUpdateUrl(updateUrl);
                                info.setState(state);
                                info.setApkSize(size);
                                info.setVersionCode(versionCode);
                                // The download URL is stored only when it is non-empty, so an
                                // empty "path" keeps any URL saved by an earlier check.
                                if (!StringUtils.isEmpty(updateUrl)) {
                                    UpgradeUtils.setSoftUpdateUrl(context, updateUrl);
                                }
                                // When UpgradeUtils.isInitVersion accepts the parsed Software, the
                                // app is marked as outdated whether or not a dialog is shown.
                                if (UpgradeUtils.isInitVersion(context, info)) {//可更新
                                    // Automatic checks with neither manualUpdate nor isAgain set
                                    // only flag the newer version and show no dialog; state values
                                    // other than 1 or 2 also show none.
                                    if (manualUpdate || isAgain) {
                                        if (state == 2) {
                                            showUpdateDialog(context, 2, description, 0);
                                        } else if (state == 1) {
                                            showUpdateDialog(context, 1, description, 0);
                                        }
                                    }
                                    SettingActivity.isLatestVersion = false;
                                } else {
                                    updateRemind(manualUpdate);
                                }
                            } else {
                                if (isFirst) {
                                    saveThisReqUrl(context, true);
                                    APIService.isTestNet = getLastReqUrl(context);
                                }
                                updateRemind(manualUpdate);
                            }
                            // Runs for every reply that has versionInfo, including state 3. The
                            // saved state is read back by dismissDialog to decide whether all
                            // activities close after the download.
                            APIService.isReqUpgradeSuc = true;
                            UpgradeUtils.setSoftUpdateState(context, state);//保存本次返回的更新状态
                        }
                    }
                }

                @Override
                public void onFinish() {
                    // This is cleared before the Software event, which is delivered at once, so that
                    // a listener's own check can start.
                    isHttping = false;
                    // isReqUpgrade is set only for first or repeat checks, so a manual-only check
                    // leaves it unchanged.
                    if (isFirst || isAgain) {
                        APIService.isReqUpgrade = true;
                        if (isFirst) {
                            EventBus.getDefault().post(new Software());
                        }
                    }
                    super.onFinish();
                }
            });
        }
    }

    /**
     * Used for every "no update" outcome, including failures; the toast appears only for manual
     * checks, while the settings flag is always reset to latest.
     */
    private void updateRemind(boolean manualUpdate) {
        if (manualUpdate) {
            ToastUtil.showMessage("当前已是最新版本");
        }
        SettingActivity.isLatestVersion = true;
    }

    /**
     * flag is the server state (1 or 2) and decides what the back key does; downFlag is passed
     * through unchanged to the download service.
     */
    public void showUpdateDialog(final Context context, final int flag, String content, final int downFlag) {
        final MyDialogCreator mDialog = new MyDialogCreator(context);
        mDialog.setUpdateFlag(flag);
        mDialog.setTitleText("新版本更新");

        // Splits content at semicolons: the text before the first one becomes the message and the
        // rest, with each later semicolon turned into a newline, becomes the second content line.
        // Example: "A;B;C" gives message "A" and content "B\nC"; with no semicolon the message is
        // empty and the whole text goes to the second line.
        Pattern p = Pattern.compile(";");
        Matcher m = p.matcher(content);
        StringBuffer sb1 = new StringBuffer();
        StringBuffer sb2 = new StringBuffer();
        if (m.find()) {
            m.appendReplacement(sb1, "");
        }
        while (m.find()) {
            m.appendReplacement(sb2, "\n");
        }
        m.appendTail(sb2);

        String content1Text = sb1.toString();
        String content2Text = sb2.toString();

        mDialog.setMsgText(content1Text);
        mDialog.setContent2(content2Text);
        String sureStr = "立即升级";
        // When an APK has already been downloaded, the button reads "install now", matching the
        // install branch in upgrade.
        if (UpgradeUtils.isApkDownSuc(context)) {
            sureStr = "立即安装";
        }
        mDialog.setPositiveButton(sureStr, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                upgrade(context, mDialog, downFlag);
            }
        });
        mDialog.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                mDialog.dismiss();
            }
        });
        // The neutral button carries the same label and action as the positive one, so whichever
        // button the dialog displays leads to upgrade.
        mDialog.setNeutralButton(sureStr, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                upgrade(context, mDialog, downFlag);
            }
        });
        // The back key is always consumed here, so it closes this dialog instead of reaching the
        // activity underneath.
        mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean handled = false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {//click back button
                    // With state 2, leaving the dialog by the back key starts the Wi-Fi download
                    // service and closes every activity instead of returning to the app.
                    if (flag == 2) {
                        UpgradeUtils.wifiDownApkService(context);
                        BaseFragmentActivity.destroyAll();
                    }
                    mDialog.dismiss();
                    handled = true;
                }
                return handled;
            }
        });
    }

    /**
     * An already downloaded APK is installed at once. Otherwise the download starts only when the
     * network check passes; if it fails, the update dialog stays open.
     */
    private void upgrade(Context context, Dialog mDialog, int downFlag) {
        if (UpgradeUtils.isApkDownSuc(context)) {
            mDialog.dismiss();
            UpgradeUtils.installApk(context);
        } else {
            if (NetWorkUtils.checkNetWork(true)) {
                mDialog.dismiss();
                // The receiver is registered and the progress dialog shown before the service
                // starts, so the first progress broadcast has a receiver and a dialog to update.
                initDownProgress(context);
                initProgress(context);
                UpgradeUtils.downApkService(context, downFlag);
            }
        }
    }

    /**
     * Handles the two download broadcasts registered in initDownProgress; any other or empty
     * action is ignored.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (!StringUtils.isEmpty(action)) {
                    if (action.equals("com.welnetro.doctor.apk.download_apking")) {
                        // Missing extras read as 0, so a done broadcast without download_result
                        // counts as a failure (only 1 counts as success).
                        int progress = intent.getIntExtra("download_apk_progess", 0);
                        showDownProgress(context, progress);
                    } else if (action.equals("com.welnetro.doctor.apk.download_apk_done")) {
                        int result = intent.getIntExtra("download_result", 0);
                        clearDownProgress(context, result);
                    }
                }
            }
        }
    };

    /**
     * Registers on the passed context; the matching unregisterReceiver happens in dismissDialog,
     * which must therefore run on the same context.
     */
    private void initDownProgress(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welnetro.doctor.apk.download_apking");
        filter.addAction("com.welnetro.doctor.apk.download_apk_done");
        context.registerReceiver(mReceiver, filter);
    }

    /**
     * Builds a non-cancelable progress dialog without its bottom buttons. clearDownProgress shows
     * those buttons again when a download fails.
     */
    private void initProgress(Context context) {
        try {
            // A dialog that is still showing is dismissed and rebuilt. One that exists but is
            // hidden is reused and shown again.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            if (progressDialog == null) {
                progressDialog = new CusProgressDialog(context);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setCancelable(false);
                progressDialog.setTitleText(context.getString(R.string.version_noti_title));
                progressDialog.setMsgText(context.getString(R.string.version_noti_msg));
            }
            progressDialog.hideBottomBtn();
            // Gives the dialog a reference back to this instance, so the dialog itself can reach
            // methods such as dismissDialog.
            progressDialog.setUpdateUtilClass(this);
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If the dialog was closed or never shown, this broadcast only reopens it; its progress value
     * is not applied until the next broadcast.
     */
    private void showDownProgress(Context context, int progress) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setProgress(progress);
        } else {
            initProgress(context);
        }
    }

    /**
     * On failure the dialog stays open with its buttons shown and the receiver stays registered,
     * so a retry can keep using both.
     */
    private void clearDownProgress(Context context, int result) {
        if (result == 1) {
            dismissDialog(context, result);
        } else {
            if (progressDialog != null) {
                progressDialog.showBottomBtn();
            }
        }
    }

    /**
     * Public so it can also be called through the reference set by setUpdateUtilClass; result 1
     * means the download succeeded.
     */
    public void dismissDialog(Context context, int result) {
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            progressDialog = null;
        }
        // Unregistered even when the dialog was not showing, because every path into this method
        // follows initDownProgress.
        context.unregisterReceiver(mReceiver);
        // The state saved by the last checkUpdate decides this step. With state 2, a failed
        // download starts the Wi-Fi download service, and either result closes every activity.
        if (UpgradeUtils.getSoftUpdateState(context) == 2) {//destroy all
            if (1 != result) {
                UpgradeUtils.wifiDownApkService(context);
            }
            BaseFragmentActivity.destroyAll();
        }
    }

    /**
     * commit writes synchronously, so the saved flag is on disk before getLastReqUrl runs right
     * after it in checkUpdate.
     */
    private void saveThisReqUrl(Context context, boolean isTestNet) {
        //保存本次请求是否使用测试接口
        SharedPreferences sp = context.getSharedPreferences("shared_requrl", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("reqUrlIsTest", isTestNet);
        editor.commit();
    }

    /**
     * Opens the same preferences file that saveThisReqUrl writes, but the result does not depend
     * on the stored flag.
     */
    public boolean getLastReqUrl(Context context) {
        context.getSharedPreferences("shared_requrl", Context.MODE_PRIVATE);
        //始终使用正式地址
        return false;
    }
}
