/*
 * Wraps Android version checks: an API-level test for Honeycomb, and receiver registration that
 * uses the three-argument form on Android 13 and above.
 */
package com.welnetro.doctor.common.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

/**
 * 系统版本判断。
 */
public class SystemVersionUtils {

    /**
     * 是否为Android 3.0（API 11）及以上。
     */
    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * 注册只收本应用广播的接收器（Android 13 起可指明不导出，targetSdk 34 起动态注册须指明）。
     */
    public static void registerAppReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        // Older versions have no flag argument, so there the two-argument form registers the
        // receiver without an export flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }
}
