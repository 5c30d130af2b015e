/*
 * Keeps the pending upgrade in the private "upgrade" SharedPreferences and decides when the
 * downloaded package may be installed. isInitVersion records a newer server version and discards
 * an old package when the version changes, and getSoftUpdate reads the record back. isApkDownSuc
 * combines the downloaded flag with a size check on the file from getApkFile. The last two methods
 * hand the check or download to UpgradeService through start intents. Every write uses commit(),
 * so values are on disk before the call returns.
 */
package com.welnetro.doctor.common.upgrade;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.welnetro.doctor.common.utils.LogUtil;

import java.io.File;

/**
 * 升级工具：版本比较、待升级版本信息（SharedPreferences "upgrade"）、安装包文件、网络状态、启动下载服务
 */
public class UpgradeUtils {
    private static final String TAG = "UpgradeUtils";

    private static final String PREFS_NAME = "upgrade";
    private static final String KEY_URL = "soft_update_url";
    private static final String KEY_APK_SIZE = "soft_update_apk_size";
    private static final String KEY_STATE = "soft_update_state";
    private static final String KEY_VERSION_CODE = "soft_update_version_code";
    private static final String KEY_VERSION_NAME = "soft_update_version_name";
    private static final String KEY_INFO = "soft_update_info";
    private static final String KEY_DOWNLOADED = "upgrade_file_downloaded";

    private static final String APK_NAME = "doctor_upgrade.apk";

    /** UpgradeService 的 wifi 下载模式 */
    private static final int DOWNLOAD_TYPE_WIFI = 0x03;

    /**
     * Looked up on each call. Android returns the same SharedPreferences instance for the same
     * name, so no static field is needed.
     */
    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** 当前安装的版本号，取不到时为 0 */
    public static int getAppVersionCode(Context context) {
        try {
            // On NameNotFoundException the result is 0, which makes any server record with a
            // positive versionCode count as newer in isInitVersion.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * 服务器版本是否比当前版本新；新则记下它（下载地址、大小、版本、状态），
     * 换了版本时丢掉以前下载的安装包
     */
    public static boolean isInitVersion(Context context, Software software) {
        // Example: with 12 installed, a server 13 is recorded and true is returned. A server 12 or
        // 11, or a null record, returns false and leaves the stored values as they were.
        if (software == null || software.getVersionCode() <= getAppVersionCode(context)) {
            return false;
        }
        SharedPreferences sp = sp(context);
        // A different stored code means any package on disk belongs to another version, so it is
        // deleted and the downloaded flag cleared before the new record is written. The same code
        // keeps a finished download.
        if (sp.getInt(KEY_VERSION_CODE, 0) != software.getVersionCode()) {
            deleteApkFile(context);
            setUpgradeFileDownloaded(context, false);
        }
        SharedPreferences.Editor ed = sp.edit();
        // An empty or null url does not overwrite the stored one, so an earlier download address
        // survives a record that lacks it.
        if (software.getUpdateUrl() != null && software.getUpdateUrl().length() > 0) {
            ed.putString(KEY_URL, software.getUpdateUrl());
        }
        ed.putLong(KEY_APK_SIZE, software.getApkSize());
        ed.putInt(KEY_VERSION_CODE, software.getVersionCode());
        ed.putString(KEY_VERSION_NAME, software.getVersionName());
        ed.putString(KEY_INFO, software.getInfo());
        ed.putInt(KEY_STATE, software.getState());
        ed.commit();
        return true;
    }

    /** 记下的待升级版本，没有下载地址时为 null */
    public static Software getSoftUpdate(Context context) {
        SharedPreferences sp = sp(context);
        // The url alone decides whether a record exists. Setting it to an empty string through
        // setSoftUpdateUrl makes this return null even though the other keys remain.
        String url = sp.getString(KEY_URL, "");
        if (url == null || url.length() == 0) {
            return null;
        }
        Software software = new Software();
        software.setUpdateUrl(url);
        software.setApkSize(sp.getLong(KEY_APK_SIZE, 0L));
        software.setVersionCode(sp.getInt(KEY_VERSION_CODE, 0));
        software.setVersionName(sp.getString(KEY_VERSION_NAME, ""));
        software.setInfo(sp.getString(KEY_INFO, ""));
        software.setState(sp.getInt(KEY_STATE, 0));
        return software;
    }

    public static void setSoftUpdateUrl(Context context, String url) {
        sp(context).edit().putString(KEY_URL, url).commit();
    }

    public static void setSoftUpdateApkSize(Context context, long size) {
        sp(context).edit().putLong(KEY_APK_SIZE, size).commit();
    }

    public static void setSoftUpdateState(Context context, int state) {
        sp(context).edit().putInt(KEY_STATE, state).commit();
    }

    public static int getSoftUpdateState(Context context) {
        return sp(context).getInt(KEY_STATE, 0);
    }

    public static void setUpgradeFileDownloaded(Context context, boolean downloaded) {
        sp(context).edit().putBoolean(KEY_DOWNLOADED, downloaded).commit();
    }

    /** 安装包已下载完整 */
    public static boolean isApkDownSuc(Context context) {
        // The flag alone is not trusted; the file is checked too, so a deleted or truncated
        // package reads as not downloaded.
        return sp(context).getBoolean(KEY_DOWNLOADED, false) && isCompleteApk(context);
    }

    /** 安装包文件存在，且与记下的大小一致（大小未知时只要非空） */
    public static boolean isCompleteApk(Context context) {
        File apk = getApkFile(context);
        if (!apk.isFile() || apk.length() == 0) {
            return false;
        }
        long size = sp(context).getLong(KEY_APK_SIZE, 0L);
        // Example: a stored size of 5000 needs a file of exactly 5000 bytes. A stored 0, as when
        // neither the server nor the response gave a length, accepts any non-empty file.
        return size <= 0 || apk.length() == size;
    }

    public static void deleteApkFile(Context context) {
        File apk = getApkFile(context);
        // A failed delete is only logged, so the old file can stay on disk even though the
        // downloaded flag has been cleared.
        if (apk.exists() && !apk.delete()) {
            LogUtil.e(TAG, "can not delete " + apk);
        }
    }

    public static void installApk(Context context) {
        File apk = getApkFile(context);
        if (!apk.isFile()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The installer is opened on a file Uri. If starting it fails, for example because no
        // activity matches, the RuntimeException is caught and logged rather than thrown.
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        // NEW_TASK is required when the context is the Application or a Service rather than an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (RuntimeException e) {
            LogUtil.e(TAG, "install apk failed: " + e);
        }
    }

    /** 安装包文件：应用的外部文件目录，没有时用内部文件目录 */
    static File getApkFile(Context context) {
        // getExternalFilesDir returns null when shared storage is unavailable, and internal
        // storage is used instead. HttpDownUtil writes through this same method, so a package
        // saved while external storage was missing is not found here once it returns.
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return new File(dir, APK_NAME);
    }

    public static boolean isNetConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isWIFIConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Only a connected active network of type WIFI counts, so a device on mobile data returns
        // false even if wifi is on but idle.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated as no network, making both checks above return
        // false.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /** 下载记下的安装包；model：1 自动（静默），2 手动，其它值同手动 */
    public static void downApkService(Context context, int model) {
        // The service reads the mode from UPGRADE_DOWN_MODEL. Nothing here checks that a stored
        // record or url exists before starting it.
        Intent intent = new Intent(context, UpgradeService.class);
        intent.setAction(UpgradeService.SERVICE_DOWNLOAD_APK);
        intent.putExtra(UpgradeService.UPGRADE_DOWN_MODEL, model);
        context.startService(intent);
    }

    /** 重新检查更新，有新版本时在 wifi 下静默下载 */
    public static void wifiDownApkService(Context context) {
        Intent intent = new Intent(context, UpgradeService.class);
        intent.setAction(UpgradeService.ACTION_SERVICE_UPGRADE_DOWN);
        intent.putExtra(UpgradeService.UPGRADE_MODEL, DOWNLOAD_TYPE_WIFI);
        context.startService(intent);
    }
}
