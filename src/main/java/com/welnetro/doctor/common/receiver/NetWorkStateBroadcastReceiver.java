/*
 * Watches connectivity-change broadcasts and posts the current network kind as a Message to a
 * handler set through setHander. checkNetStatus classifies the active network as Wi-Fi, 2G, 3G
 * (any other mobile subtype) or disconnected. onReceive drops a repeat of the same kind that
 * arrives within 30 seconds of the last message it sent. The handler and the last-sent state are
 * static, so every receiver instance shares them. Nothing is sent until a handler has been set.
 */
package com.welnetro.doctor.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.welnetro.doctor.common.utils.LogUtil;

public class NetWorkStateBroadcastReceiver extends BroadcastReceiver {

    private static final int     NET_BASE                   = 0x14000000;
    /**
     * Codes sent as Message.what. They differ from one another and from 0, the starting value of
     * lastNetType.
     */
    public static final  int     NET_CONNECTED_WIFI         = NET_BASE + 0x000D;
    public static final  int     NET_CONNECT_2G             = NET_BASE + 0x000A;
    public static final  int     NET_CONNECT_3G             = NET_BASE + 0x000B;
    public static final  int     NET_DISCONNECTED           = NET_BASE + 0x000C;

    private static final String TAG = "NetWorkStateBroadcastReceiver";
    private static Handler netHandler;

    /**
     * The last kind and time sent, used by onReceive to drop repeats.
     */
    private static int lastNetType = 0;

    private static long lastNetChangeTime = 0;

    public static void setHander(Handler handler){
        netHandler = handler;

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            LogUtil.i(TAG, "BroadcastReceiver onReceive CONNECTIVITY_ACTION");
            if(netHandler != null){
                Message msg = checkNetStatus(context, netHandler.obtainMessage());
                long timeStamp = System.currentTimeMillis();
                // Only an unchanged kind is held back. Wi-Fi sent at 0 s and again at 20 s is
                // dropped, and the time is not updated. Wi-Fi at 31 s is sent. A change of kind is
                // always sent at once.
                if (msg.what == lastNetType
                        && (timeStamp - lastNetChangeTime) < 30 * 1000){
                    LogUtil.i(TAG, "time gap less than 30s, return");
                    return;
                }
                lastNetChangeTime = timeStamp;
                lastNetType = msg.what;
                LogUtil.d(TAG, "Net changed and send net message: " + msg.what);
                netHandler.sendMessage(msg);

            }

        }
    }

    /**
     * The message defaults to disconnected and keeps that value when there is no active network.
     */
    private static Message checkNetStatus(Context context, Message msg) {
        if(msg == null) {
            msg = new Message();
        }
        int curState = NET_DISCONNECTED;
        msg.what = NET_DISCONNECTED;
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(connectivity != null && connectivity.getActiveNetworkInfo() != null){
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info != null) {
                // A network that is not both available and connected, or one of a type other than
                // mobile or Wi-Fi, stays disconnected.
                if (info.isAvailable() && info.isConnected()) {
                    int netType = info.getType();
                    switch (netType) {
                    // mobile net
                        case ConnectivityManager.TYPE_MOBILE:
                            curState = getMobileNetDetail(info.getSubtype());
                            break;
                        case ConnectivityManager.TYPE_WIFI:
                            curState = NET_CONNECTED_WIFI;
                            break;

                        default:
                            break;
                    }
                }
                msg.what = curState;
                // The network's extra info goes with the message only when a connection is
                // reported.
                if(curState != NET_DISCONNECTED){
                    msg.obj = info.getExtraInfo();
                }
                LogUtil.d(TAG, "NetChanged and curState = " + curState + ", ExtInfo: " + msg.obj);

            }
        }
            return msg;
    }

    /**
     * The listed older subtypes and an unknown subtype count as 2G. Every other subtype, LTE
     * included, counts as 3G.
     */
    private static int getMobileNetDetail(int subType) {
        switch (subType) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                return NET_CONNECT_2G;
            default:
                return NET_CONNECT_3G;
        }
    }


}
