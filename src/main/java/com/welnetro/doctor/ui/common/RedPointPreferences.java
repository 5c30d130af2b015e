/*
 * Records in private SharedPreferences which red-point keys have already been shown, as one string
 * of keys joined by "|". setHadDisplayed appends a key, and hasDisplayed splits the string and
 * looks the key up.
 */
package com.welnetro.doctor.ui.common;

import android.content.Context;
import android.text.TextUtils;

/**
 * 红点工具类
 */
public class RedPointPreferences {

    /**
     *  sharedpreferences 存储原先未显示红点列表
     */
    private static final String SHAREDPREFERENCES_NAME = "red_point";

    private static final String RED_POINT_FLAG = "red_point_flag";

    /**
     * 判断red_point列表（sharedpreferences）中是够含有  flag 对应页面(activity)或者 fragment 等用于判断的 key,  如果有，代表已经 显示到，无需显示
     * @param context
     * @param flag
     * @return  true 代表已经显示，无需再现，false 代表还未显示过
     */
    public static boolean hasDisplayed (Context context, String flag) {
        boolean result = true;
        // A null context or an empty flag reads as not yet shown.
        if (context == null || TextUtils.isEmpty(flag)) {
            return false;
        }

        String[] classNames = context.getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE)
                .getString(RED_POINT_FLAG, "").split("\\|");
        for (String string : classNames) {
            // Both tests must pass to return, so only an exact, case-sensitive match counts; for
            // example "Abc" does not match a stored "abc".
            if (!flag.equals(string) || !flag.equalsIgnoreCase(string)) {
                continue;
            } else {
                return result;
            }
        }

        return false;
    }

    /**
     * 将 flag 对应的activity/fragment 等 key 存入 red_point 列表中（sharedpreferences）
     * @param context
     * @param flag
     */
    public static void setHadDisplayed (Context context, String flag) {

        if (context == null || TextUtils.isEmpty(flag)) {
            return;
        }

        String classNames = context.getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE)
                .getString(RED_POINT_FLAG, "");
        StringBuilder sb = new StringBuilder(classNames);
        // The key is appended without a duplicate check; a first call on an empty record stores
        // "|key".
        sb.append("|").append(flag);

        // commit() writes synchronously before the method returns.
        context.getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE).edit()
                .putString(RED_POINT_FLAG, sb.toString()).commit();
    }

}
