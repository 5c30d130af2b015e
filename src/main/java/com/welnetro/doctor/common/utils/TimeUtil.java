/*
 * Converts between the server's date-time strings and second counts stored as strings. Parsing and
 * formatting are delegated to DateUtil, and any value this code cannot use comes back as an empty
 * string.
 */
package com.welnetro.doctor.common.utils;

/**
 * 服务器时间字符串与秒数之间的转换（本地表里以秒数保存更新时间）。
 */
public class TimeUtil {

    /**
     * yyyy-MM-dd HH:mm:ss 转秒数字符串；为空或无法解析时返回空串。
     */
    public static String convertTimeFromNormalToSecond(String normalTime) {
        long ms = DateUtil.getMS(normalTime);
        // A result of zero or less is taken as a failed parse, so an input at or before the epoch
        // also yields "".
        if (ms <= 0) {
            return "";
        }
        return String.valueOf(ms / 1000);
    }

    /**
     * 秒数字符串转 yyyy-MM-dd HH:mm:ss；为空、为0或不是数字时返回空串（即不带更新时间，请求全部）。
     */
    public static String convertTimeFromSecondToNormal(String second) {
        if (StringUtils.isEmpty(second)) {
            return "";
        }
        try {
            long seconds = Long.parseLong(second.trim());
            if (seconds <= 0) {
                return "";
            }
            // The multiplication is done in long, so large second counts do not overflow; for
            // example "90" becomes 90000 ms.
            return DateUtil.getStringTime(seconds * 1000L);
        } catch (NumberFormatException e) {
            return "";
        }
    }
}
