/*
 * Sorts the active network into one of four integer states (none, Wi-Fi, mobile, other) using
 * ConnectivityManager. It also offers a yes/no check that can show a toast when there is no
 * network; that check always queries through the application context.
 */
package com.welnetro.doctor.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.welnetro.doctor.ECApplication;
import com.welnetro.doctor.R;

/**
 * 网络状态检查。
 */
public class NetWorkUtils {

    /** 无可用网络 */
    private static final int NETWORK_NONE = 0;
    /** WIFI */
    private static final int NETWORK_WIFI = 1;
    /** 移动网络 */
    private static final int NETWORK_MOBILE = 2;
    /** 其他已连接网络（以太网、蓝牙等） */
    private static final int NETWORK_OTHER = 3;

    /**
     * 当前是否有可用网络；没有网络且showToast为true时提示R.string.net_not_available。
     */
    public static boolean checkNetWork(boolean showToast) {
        // Any state except NETWORK_NONE counts as connected, so other connected types pass as well
        // as Wi-Fi and mobile.
        boolean connected = getNetworkState(ECApplication.getInstance()) != NETWORK_NONE;
        if (!connected && showToast) {
            ToastUtil.showMessage(R.string.net_not_available);
        }
        return connected;
    }

    /**
     * 当前网络状态：0 无网络，1 WIFI，2 移动网络，3 其他网络。
     */
    public static int getNetworkState(Context context) {
        // A null context falls back to the application, so callers without a context may pass
        // null.
        if (context == null) {
            context = ECApplication.getInstance();
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return NETWORK_NONE;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return NETWORK_WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return NETWORK_MOBILE;
            default:
                return NETWORK_OTHER;
        }
    }
}
