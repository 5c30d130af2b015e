/*
 * Small conversion helpers. Dip and pixel conversions pass straight through to DPIUtil, and
 * bytes2kb turns a byte count into a short readable size with a B, K or M unit.
 */
package com.welnetro.doctor.common.utils;

import android.content.Context;

import java.util.Locale;

/**
 * 尺寸与大小换算。dip/px换算交给DPIUtil。
 */
public class DensityUtil {

    /**
     * dip转像素。
     */
    public static int dip2px(float dipValue) {
        return DPIUtil.dip2px(dipValue);
    }

    /**
     * 像素转dip。
     */
    public static int px2dip(Context context, float pxValue) {
        return DPIUtil.px2dip(context, pxValue);
    }

    /**
     * 字节数转成易读的大小，例如 512 → "512B"，20480 → "20.0K"，1572864 → "1.50M"。
     */
    public static String bytes2kb(long bytes) {
        // Negative counts are clamped, so they print as 0B.
        if (bytes < 0) {
            bytes = 0;
        }
        if (bytes < 1024) {
            return bytes + "B";
        }
        if (bytes < 1024 * 1024) {
            // Locale.US keeps the decimal separator a dot whatever the device language is.
            return String.format(Locale.US, "%.1fK", bytes / 1024f);
        }
        return String.format(Locale.US, "%.2fM", bytes / (1024f * 1024f));
    }
}
