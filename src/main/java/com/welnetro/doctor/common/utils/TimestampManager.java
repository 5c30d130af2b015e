/*
 * Picks the later of timestamp strings in the yyyy-MM-dd HH:mm:ss pattern by parsing them into
 * Date values and comparing milliseconds. The two-string compareTimestamp does the core work, and
 * the list version folds it over every entry. compareTimestamp2 first writes ':' into copies of
 * both strings before parsing. Each method returns one of the caller's original strings, or null.
 */
package com.welnetro.doctor.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 这个类主要用来判断时间戳的高低
 *
 *
 */
public class TimestampManager {
    private static final String TAG = "TimestampManager";

    public TimestampManager() {

    }


    /**
     * 判断时间戳的高低
     */
    public static String compareTimestamp(String t1, String t2) {
        // On equal times the code falls through and returns t1, and a parse failure of either
        // string returns null.
        SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        Date d1;
        try {
            d1 = sdf.parse(t1);
            Date d2 = sdf.parse(t2);
            if (d1.getTime() < d2.getTime())
                return t2;
        } catch (ParseException e) {
            e.printStackTrace();
            return null;

        }
        return t1;
    }
    /**
     * 判断时间戳的高低,时间格式为 yyyy-mm-dd HH:mm:ss,由于服务器传回来的时间中时分秒的分隔符不是':',
     * 所以需要替换一下
     */
    public static String compareTimestamp2(String t1, String t2) {
        // Empty inputs are settled before any parsing: if both are empty the result is null, and
        // if one is empty the result is the other.
        if(StringUtils.isEmpty(t1)){
            if(StringUtils.isEmpty(t2)){
                return null;
            }else{
                return t2;
            }
        }
        int l1=t1.length();
        // A t2 shorter than t1 makes the method return t1 without parsing, because the separator
        // positions below are counted from t1's length.
        if(StringUtils.isEmpty(t2)||t2.length()<l1){
            return t1;
        }
        StringBuilder t1l=new StringBuilder(t1);
        StringBuilder t2l=new StringBuilder(t2);
        // For a 19-character value, indices 13 and 16 are the separators after the hour and the
        // minute digits. The same indices are overwritten in t2.
        t1l.setCharAt(l1-6, ':');
        t1l.setCharAt(l1-3, ':');
        t2l.setCharAt(l1-6, ':');
        t2l.setCharAt(l1-3, ':');
        LogUtil.d(TAG, "t1="+t1l.toString());

        SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        Date d1;
        try {
            d1 = sdf.parse(t1l.toString());
            Date d2 = sdf.parse(t2l.toString());
            if (d1.getTime() < d2.getTime())
                return t2;
        } catch (ParseException e) {
            e.printStackTrace();
            return null;

        }
        return t1;
    }
    /**
     * 获取时间戳最高的一个
     */
    public static String compareTimestamp(List<String> tr) {
        if (tr == null || tr.size() == 0) {
            return null;
        }
        String timestamp = tr.get(0);
        for (int i = 0, len = tr.size(); i < len; i++) {
            // Index 0 is compared with itself first, which is harmless. If any entry fails to
            // parse, timestamp becomes null, and the loop stops and returns null.
            timestamp = compareTimestamp(timestamp, tr.get(i));
            if (timestamp == null) {
                break;
            }
        }
        return timestamp;
    }
}
