/*
 * Records, per screen, whether its guide overlay has been shown, as a boolean in a private
 * preferences file keyed by the class name passed in. Callers check activityIsGuided before
 * showing the overlay and call setIsGuided afterwards; a null context or name reads as not shown
 * and writes nothing.
 */
package com.welnetro.doctor.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 引导蒙层是否已显示过的记录，以界面类名为键。
 */
public class MyPreferences {

    private static final String PREFERENCES_NAME = "guide";

    private static SharedPreferences getPreferences(Context context) {
        // The application context is used so the preferences object holds no reference to an
        // activity passed in.
        return context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * className对应的界面是否已经显示过引导。
     */
    public static boolean activityIsGuided(Context context, String className) {
        if (context == null || className == null) {
            return false;
        }
        return getPreferences(context).getBoolean(className, false);
    }

    /**
     * 记录className对应的界面已显示过引导。
     */
    public static void setIsGuided(Context context, String className) {
        if (context == null || className == null) {
            return;
        }
        getPreferences(context).edit().putBoolean(className, true).apply();
    }
}
