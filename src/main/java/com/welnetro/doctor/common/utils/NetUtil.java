/*
 * Reports whether the device has a connected network, whether it is Wi-Fi, and a short type name
 * such as "4g". Every call reads the active NetworkInfo from the application's ConnectivityManager
 * again. The class holds no state apart from its lazily created single instance, so results always
 * reflect the moment of the call.
 */
package com.welnetro.doctor.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.welnetro.doctor.ECApplication;

/**
 * 网络类型工具（单例），供请求公共参数和下载前的检查使用。
 */
public class NetUtil {

    private static NetUtil sInstance;

    private NetUtil() {
    }

    /**
     * Synchronized so that two threads calling it for the first time at once cannot create two
     * instances.
     */
    public static synchronized NetUtil getInstance() {
        if (sInstance == null) {
            sInstance = new NetUtil();
        }
        return sInstance;
    }

    /**
     * Returns null when the connectivity service is unavailable or there is no active network;
     * every public method treats null as not connected.
     */
    private NetworkInfo getActiveInfo() {
        ConnectivityManager cm = (ConnectivityManager) ECApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return null;
        }
        return cm.getActiveNetworkInfo();
    }

    /**
     * 是否有已连接的网络。
     */
    public boolean isNetConnected() {
        NetworkInfo info = getActiveInfo();
        return info != null && info.isConnected();
    }

    /**
     * 当前连接的是否为WIFI。
     */
    public boolean isWifi() {
        NetworkInfo info = getActiveInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * 网络类型名称：wifi、2g、3g、4g、5g、mobile（未知制式的移动网络）、other 或 none。
     */
    public String getNetType() {
        // The checks run in order: not connected gives "none", Wi-Fi gives "wifi", any other
        // non-mobile type gives "other", and only mobile connections reach the subtype switch.
        NetworkInfo info = getActiveInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return "other";
        }
        // Maps the radio subtype to a generation. For example an LTE connection returns "4g",
        // IWLAN is also counted as "4g", and any subtype not listed falls through to "mobile".
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return "2g";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return "3g";
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return "4g";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5g";
            default:
                return "mobile";
        }
    }
}
