package com.welnetro.doctor.common.utils;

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
}
