/*
 * Thin wrappers over android.util.Log at four levels. Each level has a form that uses the default
 * tag and a form that takes a tag. String.valueOf turns a null message into the text "null" rather
 * than passing null to Log.
 */
package com.welnetro.doctor.common.utils;

import android.util.Log;

/**
 * 日志工具，对android.util.Log的简单封装。
 * 只传消息时使用统一的默认TAG。
 */
public class LogUtil {

    private static final String DEFAULT_TAG = "TumourDoctor";

    /**
     * 以类的简单名作为日志TAG。
     */
    public static String getLogUtilsTag(Class<?> clazz) {
        // A null class falls back to the default tag.
        if (clazz == null) {
            return DEFAULT_TAG;
        }
        // getSimpleName returns an empty string for an anonymous class.
        return clazz.getSimpleName();
    }

    public static void d(String msg) {
        d(DEFAULT_TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String msg) {
        i(DEFAULT_TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void v(String msg) {
        v(DEFAULT_TAG, msg);
    }

    public static void v(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        e(DEFAULT_TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
