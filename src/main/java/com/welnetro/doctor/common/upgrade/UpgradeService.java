/*
 * Runs the app's self-update as a started Android service. One intent action asks the server
 * whether a newer version exists, and another downloads the package file stored by the last check.
 * Check results flow from reqUpgrade through reqUpgradeSuc or reqUpgradeFail to handUpgrade and
 * broadcasts. A download runs on its own thread in downLoadApk and reports back through mHandler,
 * which ends in downDoneApk. The downApkHide flag turns off toasts, broadcasts and the install
 * step for background downloads, and the shared isUpgradeing and isDownLoading flags drop a second
 * check or download while one is running.
 */
package com.welnetro.doctor.common.upgrade;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import com.welnetro.doctor.R;
import com.welnetro.doctor.common.http.APIService;
import com.welnetro.doctor.common.http.HttpHandler;
import com.welnetro.doctor.common.utils.LogUtil;
import com.welnetro.doctor.common.utils.ToastUtil;

import org.json.JSONObject;

public class UpgradeService extends Service{
    private final static String TAG = UpgradeService.class.getSimpleName();

    private static final String DOWNLOAD_HAND_KEY = "download_hand_apk";

    /**
     * Static handle to the running service, set in onCreate and cleared in onDestroy, so
     * getInstance returns null whenever the service is not alive.
     */
    private static UpgradeService instance = null;
    /**
     * True from the moment a check request is sent until the HTTP handler's onFinish, so
     * overlapping check requests are ignored.
     */
    private boolean isUpgradeing = false;
    /**
     * Mode of the most recent check request, one of the DOWNLOAD_TYPE values. reqUpgradeSuc and
     * handUpgrade read it when the asynchronous answer arrives, so a later start command can
     * change how an earlier answer is handled.
     */
    private int upgradeModel;
    private String downloadUrl = "";
    private String downApkTitle = "";
    /**
     * When true the download runs silently: no progress, no toast, no done broadcast and no
     * install step.
     */
    private boolean downApkHide =false;
    /**
     * Written from both the main thread and the download thread; it keeps downLoadApk from
     * starting a second download.
     */
    private boolean isDownLoading = false;

    private static final String ACTION_HTTP_UPGRADE_HAND = "com.welnetro.doctor.apk.hand_upgrade_apk";
    private static final String ACTION_RECEIVER_UPGRADE_DOWN = "com.welnetro.doctor.apk.receiver_upgrade";
    static final String ACTION_SERVICE_UPGRADE_DOWN = "com.welnetro.doctor.apk.service_upgrade";

    static final String SERVICE_DOWNLOAD_APK = "com.welnetro.doctor.apk.download_apk";
    public static final String SERVICE_DOWNLOAD_APK_DONE = "com.welnetro.doctor.apk.download_apk_done";
    public static final String SERVICE_DOWNLOAD_APK_ING = "com.welnetro.doctor.apk.download_apking";

    static final String UPGRADE_MODEL = "upgrade_model";
    static final String UPGRADE_DOWN_MODEL = "upgrade_down_model";
    public static final String DOWNLOAD_RESULT = "download_result";
    public static final String PROGRESS_PERCENT = "download_apk_progess";

    /**
     * The DOWNLOAD_TYPE values are compared against the ints callers put in the UPGRADE_MODEL and
     * UPGRADE_DOWN_MODEL extras.
     */
    private static final int DOWNLOAD_TYPE_AUTO = 0x01;
    private static final int DOWNLOAD_TYPE_HAND = 0x02;
    private static final int DOWNLOAD_TYPE_WIFI = 0x03;

    private static final int DOWNAPKNOTIFIID = 0x0f;
    //download message
    private static final int DOWNLOAD_COMPLETE = 80;
    private static final int SHOW_DOWN_APK_PROGRESS = 81;
    private static final int SHOW_DOWN_APK_WIFI = 82;

	private NotificationManager downApkNotifiManager;
	private Notification downApkNotification;
    /**
     * For visible downloads, true chooses notification progress over broadcast progress; it also
     * suppresses the done broadcast in downDoneApk.
     */
    private boolean isShowDownNotifi = false;

    /**
     * Time of the last progress broadcast; it starts at 0, so the first valid callback always
     * passes the 500 ms throttle.
     */
    private long lastProTime;
    /**
     * Last percentage reported; -1 makes sure the first computed percentage differs and is sent.
     * It is never reset between downloads.
     */
    private int mUpgradeProgressValue = -1;
    /**
     * Checked by both progress callbacks; when false they set it back to true and return false to
     * the downloader.
     */
    private boolean continue_download = true;

    /** 服务运行状态： 正在下载（非静默下载）*/
    public boolean isDownLoading(){
        // True only for a visible download; a silent Wi-Fi or automatic download returns false
        // here, so reqUpgrade is not blocked by it.
        return isDownLoading&& !downApkHide;
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    public static UpgradeService getInstance(){
        return instance;
    }

    @Override
    public void onCreate() {
        // Set before super.onCreate so getInstance works as soon as the service exists.
        instance = this;
        super.onCreate();
    }

    private void freeMessage(int what)  {
        // Drops any further queued messages with the same code, such as a second
        // DOWNLOAD_COMPLETE, so completion is handled once.
        mHandler.removeMessages(what);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as after the system restarts the service, is only logged and starts no
        // work.
        if (intent == null) {
            LogUtil.i(TAG, "====onStartCommand===null =="+"intent");
            return super.onStartCommand(intent, flags, startId);
        }

        String action = intent.getAction();

        // Downloads the package described by the stored result of an earlier check; if there is
        // none, downDoneApk(0) reports failure at once.
        if (action.equals(SERVICE_DOWNLOAD_APK)) {
            int model = intent.getIntExtra(UPGRADE_DOWN_MODEL, 0);
            Software soft = UpgradeUtils.getSoftUpdate(this);
            if (soft != null) {
                String url = soft.getUpdateUrl();
                downApkTitle = getString(R.string.version_noti_title);
                // Example: an UPGRADE_DOWN_MODEL of 1 (DOWNLOAD_TYPE_AUTO) makes the download
                // silent, while 2, 3 or the default 0 make it visible.
                if (model == DOWNLOAD_TYPE_AUTO) {
                    downApkHide = true;
                } else {
                    downApkHide = false;
                }

                downLoadApk(url, soft.getApkSize());
            } else {
                downDoneApk(0);
            }

        } else if ((action.equals(ACTION_SERVICE_UPGRADE_DOWN))) {
            // Defaults to DOWNLOAD_TYPE_AUTO when the extra is absent; only the Wi-Fi mode (3)
            // marks the follow-up download as silent.
            upgradeModel = intent.getIntExtra(UPGRADE_MODEL, DOWNLOAD_TYPE_AUTO);

            if (upgradeModel == DOWNLOAD_TYPE_WIFI) {
                downApkHide = true;
            } else {
                downApkHide = false;
            }

            reqUpgrade();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    private void downLoadApk(String url, final long size) {
        LogUtil.i(TAG, "=====downLoadApk====");

        // A request that arrives while a download is running is dropped without any message.
        if (isDownLoading) return;

        try {
            isDownLoading = true;

            downloadUrl = url;
            new Thread() {
                public void run() {
                    boolean downloadSuccess = false;
                    // If a complete package is already on disk, completion is reported with result
                    // 1 at once and the network is never used.
                    if (UpgradeUtils.isApkDownSuc(UpgradeService.this)) {
                        downloadSuccess = true;
                        Message m = mHandler.obtainMessage();
                        Bundle data = new Bundle();
                        data.putInt(DOWNLOAD_RESULT, downloadSuccess ? 1 : 0);
                        m.setData(data);
                        m.what = DOWNLOAD_COMPLETE;
                        mHandler.sendMessage(m);
                        isDownLoading = false;
                        return;
                    }
                    // Silent downloads need Wi-Fi and visible ones any connection. If the check
                    // fails the thread exits without posting DOWNLOAD_COMPLETE, so no done
                    // broadcast or toast follows.
                    if (downApkHide) {
                        if (!UpgradeUtils.isWIFIConnected(UpgradeService.this)) {
                            isDownLoading = false;
                            return;
                        }
                    } else {
                        if (!UpgradeUtils.isNetConnected(UpgradeService.this)) {
                            isDownLoading = false;
                            return;
                        }
                        if (isShowDownNotifi) {
                            mHandler.sendEmptyMessage(SHOW_DOWN_APK_PROGRESS);
                        }
                    }
                    try {
                        continue_download = true;
                        // Each progress callback's return value is handed back to HttpDownUtil.
                        // Silent downloads always return true; visible ones pass the call to the
                        // notification or broadcast handler.
                        downloadSuccess = HttpDownUtil.downloadApkFile(downloadUrl, 1,
                                getApplicationContext(), new OnDownloadListener() {
                            @Override
                            public boolean onDownload(long totalSize, long downloadSize) {
                                if (!downApkHide) {
                                    if(isShowDownNotifi){
                                        return onDownloadNotifi(totalSize, downloadSize);
                                    }else{
                                        return UpgradeService.this.onDownload(totalSize, downloadSize);
                                    }
                                }else{
                                    return true;
                                }
                            }
                        }, size);
                        LogUtil.i(TAG, "downloadSuccess = "+downloadSuccess);
                    } catch (Exception e) {
                        downloadSuccess = false;
                        LogUtil.e(TAG, "download apk Exception " + e.getMessage());
                    } finally {
                        // Posts DOWNLOAD_COMPLETE whether the download returned, failed or threw,
                        // with 1 only when downloadApkFile returned true; isDownLoading is cleared
                        // after posting.
                        Message m = mHandler.obtainMessage();
                        Bundle data = new Bundle();
                        data.putInt(DOWNLOAD_RESULT, !downloadSuccess ?  0 : 1);
                        m.setData(data);
                        m.what = DOWNLOAD_COMPLETE;
                        mHandler.sendMessage(m);
                        isDownLoading = false;
                    }
                }
            }.start();
        } catch (Exception e) {
            LogUtil.i(TAG, e.getMessage() + "");
            e.printStackTrace();
            isDownLoading = false;
        }
    }

    /**
     * Created with the no-argument constructor while the service object is built, so it runs on
     * the main thread. The download thread posts here so that notification updates, toasts and the
     * install step happen on that thread.
     */
    private Handler mHandler =  new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case DOWNLOAD_COMPLETE:
                    // Removes the progress notification before the result is handled.
                    clearDownApkNotifi();
                    int result = msg.getData().getInt(DOWNLOAD_RESULT);
                    downDoneApk(result);
                    freeMessage(msg.what);
                    break;
                case  SHOW_DOWN_APK_PROGRESS:
                    initDownApkProgress();
                    updateDownApkProgress(0);
                    break;
                case SHOW_DOWN_APK_WIFI:
                    LogUtil.i(TAG, "=====SHOW_DOWN_APK_HIDE====");
                    // Posted by reqUpgradeSuc in Wi-Fi mode; it reads the check result just stored
                    // and starts a silent download of it.
                    Software soft = UpgradeUtils.getSoftUpdate(UpgradeService.this);
                    String url = soft.getUpdateUrl();
                    downApkTitle = getString(R.string.version_noti_title);

                    downApkHide = true;
                    downLoadApk(url, soft.getApkSize());
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private void downDoneApk(int result) {
        // A result of 1 counts only if UpgradeUtils.isCompleteApk accepts the file. Otherwise the
        // file, the downloaded flag and the stored size are all reset, and result becomes 0 for
        // the broadcast.
        if (result == 1) {
            if (UpgradeUtils.isCompleteApk(this)) {
                UpgradeUtils.setUpgradeFileDownloaded(this, true);
                if (!downApkHide) {
                    UpgradeUtils.installApk(this);
                }
            } else {
                UpgradeUtils.deleteApkFile(this);
                UpgradeUtils.setUpgradeFileDownloaded(this, false);
                UpgradeUtils.setSoftUpdateApkSize(this, 0L);
                if (!downApkHide) {
                    ToastUtil.showMessage(getString(R.string.upgrade_fail_txt));
                }
                result = 0;
            }
        } else {
            if (!downApkHide) {
                ToastUtil.showMessage(getString(R.string.upgrade_no_download));
            }
        }
        // The done broadcast is sent only for visible downloads that report progress by broadcast;
        // notification mode and silent mode send none.
        if (!downApkHide && !isShowDownNotifi) {
            Intent intent = new Intent(SERVICE_DOWNLOAD_APK_DONE);
            intent.putExtra(DOWNLOAD_RESULT, result);
            sendBroadcast(intent);
        }
    }

    public boolean onDownload(long totalSize, long downloadSize) {
        LogUtil.i(TAG, "==totalSize==="+totalSize+"===downloadSize==="+downloadSize);
        // Returns true to keep downloading; a totalSize of 0 or less, or a negative downloadSize,
        // returns false.
        if (continue_download) {
            if (downloadSize >= 0 && totalSize > 0)  {
                long curProTime = System.currentTimeMillis();
                // Limits broadcasts to at most one every 500 ms, and even then sends one only when
                // the whole percent changes.
                if (curProTime - lastProTime >500) {
                    // Multiplying before dividing keeps the fraction: 3,500,000 of 10,000,000
                    // bytes gives 350,000,000 / 10,000,000 = 35.
                    int tmp = (int)(100 * downloadSize / totalSize);
                    if (mUpgradeProgressValue != tmp) {
                        mUpgradeProgressValue = tmp;
                        Intent intentS = new Intent();
                        intentS.setAction(SERVICE_DOWNLOAD_APK_ING);
                        intentS.putExtra(PROGRESS_PERCENT, mUpgradeProgressValue);
                        sendBroadcast(intentS);
                    }
                    lastProTime = curProTime;
                }
            } else {
                continue_download = true;
                return false;
            }
        } else {
            continue_download = true;
            return false;
        }
        return true;
    }

    /**
     * Applies the same checks as onDownload but updates the notification on every percent change
     * without the 500 ms limit. It first builds the notification if clearDownApkNotifi has removed
     * it or it was never created.
     */
    private boolean onDownloadNotifi(long totalSize, long downloadSize) {
        LogUtil.i(TAG, "==totalSize==="+totalSize+"===downloadSize==="+downloadSize);
        if (continue_download) {
            if (downApkNotifiManager == null && downApkNotification == null) {
                initDownApkProgress();
            }
            if (downloadSize >= 0 && totalSize > 0)  {
                int tmp = (int)(100 * downloadSize / totalSize);
                if (mUpgradeProgressValue != tmp) {
                    mUpgradeProgressValue = tmp;
                    updateDownApkProgress(mUpgradeProgressValue);
                }
            } else {
                continue_download = true;
                return false;
            }
        } else {
            continue_download = true;
            return false;
        }
        return true;
    }

    private void initDownApkProgress() {
        // FLAG_NO_CLEAR stops the user from swiping the notification away; the content intent
        // wraps an empty intent.
        downApkNotifiManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        downApkNotification = new Notification(android.R.drawable.stat_sys_download, downApkTitle + getResources().getString(R.string.serivce_start_download),System.currentTimeMillis());

        downApkNotification.flags = Notification.FLAG_NO_CLEAR;
        // Devices above API level 8 get notifi_download_layout and older ones the low_version
        // layout, whose view ids updateDownApkProgress must match.
        if (android.os.Build.VERSION.SDK_INT > 8) {
            downApkNotification.contentView = new RemoteViews(getApplication().getPackageName(), R.layout.notifi_download_layout);
        } else {
            downApkNotification.contentView = new RemoteViews(getApplication().getPackageName(), R.layout.notifi_download_layout_low_version);
        }

		Intent emptyIntent = new Intent();
        PendingIntent mPendingIntent = PendingIntent.getActivity(this, 0,emptyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        downApkNotification.contentIntent  = mPendingIntent;
        downApkNotification.flags = Notification.FLAG_NO_CLEAR;
    }

    private void updateDownApkProgress(int progress) {
        // Uses the same API-level test as initDownApkProgress so the view ids exist in the
        // inflated layout. initDownApkProgress must have run first, since both fields are
        // dereferenced.
        if (android.os.Build.VERSION.SDK_INT > 8) {
            downApkNotification.contentView.setProgressBar(R.id.notifi_download_pb, 100, progress, false);
            downApkNotification.contentView.setTextViewText(R.id.notifi_download_tv, downApkTitle);
            downApkNotification.contentView.setTextViewText(R.id.notifi_download_percent, progress+"%");
        } else {
            downApkNotification.contentView.setProgressBar(R.id.notifi_download_pb_low_version, 100, progress, false);
            downApkNotification.contentView.setTextViewText(R.id.notifi_download_tv_low_version, downApkTitle);
            downApkNotification.contentView.setTextViewText(R.id.notifi_download_percent_low_version, progress+"%");
        }
        // Posting again under the fixed id DOWNAPKNOTIFIID replaces the existing notification
        // instead of adding another.
        downApkNotifiManager.notify(DOWNAPKNOTIFIID, downApkNotification);
    }
	
    private void clearDownApkNotifi() {
        // Nulling both fields lets onDownloadNotifi see that it must rebuild the notification for
        // the next download.
        if (downApkNotifiManager != null) {
            downApkNotifiManager.cancel(DOWNAPKNOTIFIID);
            downApkNotifiManager = null;
            downApkNotification = null;
        }
    }

    /**
     * 检查更新
     */
    private void reqUpgrade() {
        LogUtil.i(TAG, "=====upgradeHttp====");

        // A visible download or a pending check suppresses a new check. Without network the call
        // returns with no broadcast, even in manual mode.
        if (isUpgradeing || isDownLoading()) return;

        if (!UpgradeUtils.isNetConnected(this)) return;

        isUpgradeing = true;

        APIService.getInstance().reqCheckUpgrade(this, new HttpHandler(){
            @Override
            public void onEnd(String code, String message, JSONObject resultJo) {
                super.onEnd(code, message, resultJo);
                if(resultJo == null){
                    reqUpgradeFail();
                    return;
                }

                // The response must contain a versionInfo object; a missing body or object counts
                // as failure.
                JSONObject jObject = resultJo.optJSONObject("versionInfo");
                if(jObject == null){
                    reqUpgradeFail();
                    return;
                }

                // Any state other than 3 is treated as an available version and copied into a
                // Software record; state 3 counts as failure.
                int state = jObject.optInt("state");
                if(state != 3){
                    int versionCode = jObject.optInt("versionCode");
                    String versionName = jObject.optString("versionNum");
                    String description = jObject.optString("message");
                    String updateUrl = jObject.optString("path");
                    // fileSize is read as an int and widened to long, defaulting to 0 when absent.
                    long size = Long.valueOf(jObject.optInt("fileSize", 0));

                    Software info = new Software();

                    info.setInfo(description);
                    info.setVersionName(versionName);
                    info.setUpdateUrl(updateUrl);
                    info.setState(state);
                    info.setApkSize(size);
                    info.setVersionCode(versionCode);
                    reqUpgradeSuc(info);
                }else{
                    // 返回错误
                    reqUpgradeFail();
                }
            }

            @Override
            public void onFailure(String code, String message) {
                super.onFailure(code, message);
                reqUpgradeFail();
            }

            @Override
            public void onError() {
                super.onError();
                reqUpgradeFail();
            }

            @Override
            public void onFinish() {
                // Runs after every outcome and releases the guard, so the next check can go ahead.
                isUpgradeing = false;
                super.onFinish();
            }
        });
    }

    private void reqUpgradeSuc(Software software) {
        LogUtil.i(TAG, "=====upgradeLogic====");

        if (software != null) {
            // When UpgradeUtils.isInitVersion accepts the record, the mode decides. Automatic mode
            // broadcasts ACTION_RECEIVER_UPGRADE_DOWN, manual mode reports true, and Wi-Fi mode
            // posts SHOW_DOWN_APK_WIFI to start a silent download; otherwise manual mode reports
            // false.
            if (UpgradeUtils.isInitVersion(this, software)) {
                if (upgradeModel == DOWNLOAD_TYPE_AUTO) {
                    Intent intentS = new Intent();
                    intentS.setAction(ACTION_RECEIVER_UPGRADE_DOWN);
                    sendBroadcast(intentS);
                } else if (upgradeModel == DOWNLOAD_TYPE_HAND)  {
                    handUpgrade(true);
                } else if (upgradeModel == DOWNLOAD_TYPE_WIFI) {
                    // Posted through mHandler, so the download is started from the handler's
                    // thread rather than inside the HTTP callback.
                    mHandler.sendEmptyMessage(SHOW_DOWN_APK_WIFI);
                }
                return;
            } else {
                handUpgrade(false);
            }
        } else {
            reqUpgradeFail();
        }
    }

    private void reqUpgradeFail() {
        handUpgrade(false);
    }

    /**
     * Only manual checks get a reply: the boolean goes under DOWNLOAD_HAND_KEY in an
     * ACTION_HTTP_UPGRADE_HAND broadcast, and automatic and Wi-Fi modes send nothing.
     */
    private void handUpgrade(boolean flag) {
        if (upgradeModel == DOWNLOAD_TYPE_HAND) {
            Intent intent = new Intent();
            intent.putExtra(DOWNLOAD_HAND_KEY, flag);
            intent.setAction(ACTION_HTTP_UPGRADE_HAND);
            sendBroadcast(intent);
        }
    }

    @Override
    public void onDestroy() {
        // Clears the static handle and removes any progress notification; a running download
        // thread is not stopped here.
        instance = null;
        clearDownApkNotifi();
        super.onDestroy();
    }

}
