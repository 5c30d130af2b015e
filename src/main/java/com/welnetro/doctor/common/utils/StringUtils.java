/*
 * Static string helpers: blank checks that treat whitespace-only text, and optionally the text
 * "null", as empty; null-tolerant equality; two-digit padding; fen-to-yuan formatting; and an
 * ASCII letter-or-digit check.
 */
package com.welnetro.doctor.common.utils;

import java.math.BigDecimal;

/**
 * 字符串工具。
 */
public class StringUtils {

    /**
     * null、空串或只含空白字符时返回true。
     */
    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }

    /**
     * 与isEmpty相同，另外把服务器常返回的字符串"null"（不区分大小写）也当作空。
     */
    public static boolean isNullEmpty(String str) {
        return isEmpty(str) || "null".equalsIgnoreCase(str.trim());
    }

    /**
     * 两个字符串是否相等；两个都为null时也算相等。
     */
    public static boolean isEquals(String str1, String str2) {
        if (str1 == null) {
            return str2 == null;
        }
        return str1.equals(str2);
    }

    /**
     * 补齐两位，例如 3 → "03"，12 → "12"。
     */
    public static String completion(int value) {
        // Only 0 to 9 get a leading zero, so -3 gives "-3" and 123 gives "123".
        if (value >= 0 && value < 10) {
            return "0" + value;
        }
        return String.valueOf(value);
    }

    /**
     * 补齐两位，例如 "3" → "03"；已是两位或以上的原样返回，null按空串处理。
     */
    public static String completion(String value) {
        if (value == null) {
            return "";
        }
        // Trimming comes first, so " 5 " becomes "05" and a blank string becomes "".
        String v = value.trim();
        if (v.length() == 1) {
            return "0" + v;
        }
        return v;
    }

    /**
     * 分转元，保留两位小数，例如 1234 → "12.34"，5 → "0.05"。
     */
    public static String changeF2Y(int fen) {
        // movePointLeft(2) on an integer always yields scale 2, so setScale(2) never needs
        // rounding; -5 gives "-0.05".
        return new BigDecimal(fen).movePointLeft(2).setScale(2).toPlainString();
    }

    /**
     * 字符串非空且只由英文字母和数字组成时返回true。
     */
    public static boolean isNumOrChar(String str) {
        if (str == null || str.length() == 0) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            // Only ASCII ranges are tested, so accented or full-width letters and digits fail.
            boolean ok = (c >= '0' && c <= '9') || (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
            if (!ok) {
                return false;
            }
        }
        return true;
    }
}
