/*
 * Formats and parses date strings for display and comparison. Every method that takes a time
 * string goes through the private parse, which tries a digit-only timestamp and then each pattern
 * in order with strict checking. Output goes through format, which creates a new SimpleDateFormat
 * each time, so no formatter is shared between threads. The relative forms count whole calendar
 * days through daysFromToday, in the device's default time zone.
 */
package com.welnetro.doctor.common.utils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期时间工具。
 * 日期字符串默认格式 yyyy-MM-dd，时间字符串默认格式 yyyy-MM-dd HH:mm:ss；
 * 解析时间的方法也接受 yyyy-MM-dd HH:mm、yyyy-MM-dd、斜杠分隔的写法以及毫秒/秒数字。
 */
public class DateUtil {

    private static final String FORMAT_DATE = "yyyy-MM-dd";
    private static final String FORMAT_DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    /** 依次尝试的格式，长的在前，以免只解析出日期部分 */
    private static final String[] PARSE_FORMATS = {
            "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd",
            "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd HH:mm", "yyyy/MM/dd"};
    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, because Sunday is 1 and Saturday is 7.
     */
    private static final String[] WEEKS = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    /**
     * Locale.CHINA fixes the digits and separators; the time zone is the device default.
     */
    private static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /**
     * 解析时间字符串，失败返回null。纯数字按时间戳处理：10位及以下为秒，否则为毫秒。
     */
    private static Date parse(String time) {
        if (time == null) {
            return null;
        }
        String t = time.trim();
        if (t.length() == 0) {
            return null;
        }
        // Up to 10 digits are seconds and are multiplied by 1000, so 86400 becomes 86400000 ms; 11
        // or more digits are taken as milliseconds. An all-digit form such as yyyyMMdd is
        // therefore read as seconds, not as a date. Digits too long for a long make parseLong
        // fail, and null is returned.
        if (t.matches("^\\d+$")) {
            try {
                long value = Long.parseLong(t);
                return new Date(t.length() <= 10 ? value * 1000L : value);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        for (String pattern : PARSE_FORMATS) {
            SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.CHINA);
            // Strict parsing rejects values such as month 13 instead of rolling them into the next
            // year, and the loop moves on to the next pattern.
            sdf.setLenient(false);
            // With a ParsePosition, parse returns null instead of throwing and need not consume
            // the whole string. That is why longer patterns come first: otherwise a
            // date-and-minute string would match the date-only pattern and lose its time.
            Date date = sdf.parse(t, new ParsePosition(0));
            if (date != null) {
                return date;
            }
        }
        return null;
    }

    /**
     * 当前时间，格式 yyyy-MM-dd HH:mm:ss。
     */
    public static String getSystemData() {
        return format(new Date(), FORMAT_DATE_TIME);
    }

    /**
     * 比较两个时间：date1早于date2返回-1，晚于返回1，相等或无法解析返回0。
     */
    public static int compare_date(String date1, String date2) {
        Date d1 = parse(date1);
        Date d2 = parse(date2);
        // An unparseable side makes the two compare as equal, so callers cannot tell equal times
        // from invalid input.
        if (d1 == null || d2 == null) {
            return 0;
        }
        long diff = d1.getTime() - d2.getTime();
        if (diff < 0) {
            return -1;
        } else if (diff > 0) {
            return 1;
        }
        return 0;
    }

    /**
     * 时间字符串转毫秒数，无法解析返回0。
     */
    public static long getMS(String time) {
        Date date = parse(time);
        return date == null ? 0 : date.getTime();
    }

    /**
     * 时间字符串转毫秒数，无法解析返回0（getStringTime的逆操作）。
     */
    public static long getLongTime(String time) {
        return getMS(time);
    }

    /**
     * 毫秒数转 yyyy-MM-dd HH:mm:ss。
     */
    public static String getStringTime(long time) {
        return format(new Date(time), FORMAT_DATE_TIME);
    }

    /**
     * 按格式解析时间，失败时返回1970-01-01的Date（排序时当作最早），不返回null。
     */
    public static Date string2Date(String time, String pattern) {
        // Unlike parse, this uses the caller's pattern with lenient parsing. An invalid pattern
        // throws IllegalArgumentException from the SimpleDateFormat constructor.
        if (time != null && pattern != null) {
            SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.CHINA);
            Date date = sdf.parse(time.trim(), new ParsePosition(0));
            if (date != null) {
                return date;
            }
        }
        // The epoch instant, so a failed parse sorts before every real time.
        return new Date(0);
    }

    /**
     * 日期字符串转Calendar；为空或无法解析时返回当前时间。
     */
    public static Calendar getCalendar(String date) {
        Calendar c = Calendar.getInstance();
        // A null, blank or unparseable string leaves the Calendar at the current time; getDateStr
        // relies on this for its today default.
        Date d = parse(date);
        if (d != null) {
            c.setTime(d);
        }
        return c;
    }

    /**
     * 日期对应的星期，如"星期一"；无法解析返回空串。
     */
    public static String getWeek(String date) {
        Date d = parse(date);
        if (d == null) {
            return "";
        }
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        return WEEKS[c.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /**
     * 在date（yyyy-MM-dd；为空或无法解析时取今天）上加days天，返回yyyy-MM-dd。
     */
    public static String getDateStr(String date, int days) {
        Calendar c = getCalendar(date);
        // add rolls over month and year, so adding 1 to the last day of a month gives the first
        // day of the next.
        c.add(Calendar.DAY_OF_MONTH, days);
        return format(c.getTime(), FORMAT_DATE);
    }

    /**
     * 今天加days天，返回yyyy-MM-dd。
     */
    public static String getDateStr(int days) {
        return getDateStr(null, days);
    }

    /**
     * 毫秒数转显示用的时间。type为0时 yyyy-MM-dd，1时 yyyy-MM-dd HH:mm，2时 yyyy-MM-dd HH:mm:ss；
     * 其他值（会话列表用3）为简写：今天 HH:mm，昨天"昨天"，一周内"星期X"，今年内 MM-dd，更早 yyyy-MM-dd。
     * time不大于0时返回空串。
     */
    public static String getDateString(long time, int type) {
        if (time <= 0) {
            return "";
        }
        Date date = new Date(time);
        switch (type) {
            case 0:
                return format(date, FORMAT_DATE);
            case 1:
                return format(date, "yyyy-MM-dd HH:mm");
            case 2:
                return format(date, FORMAT_DATE_TIME);
            default:
                break;
        }
        // Types other than 0, 1 and 2 fall through to the short relative form.
        int days = daysFromToday(time);
        if (days == 0) {
            return format(date, "HH:mm");
        }
        if (days == -1) {
            return "昨天";
        }
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        // Covers two to six days ago. Seven days or more, and any future day other than today,
        // fall through to the month-day or full date forms.
        if (days < -1 && days > -7) {
            return WEEKS[c.get(Calendar.DAY_OF_WEEK) - 1];
        }
        // Compares calendar years only, so a time more than a week old from last year shows the
        // full date even if it is recent.
        if (c.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)) {
            return format(date, "MM-dd");
        }
        return format(date, FORMAT_DATE);
    }

    /**
     * 毫秒数转提醒用的时间：今天 HH:mm、昨天 HH:mm、明天 HH:mm，今年内 MM-dd HH:mm，其他 yyyy-MM-dd HH:mm。
     */
    public static String getTimestampString(long time) {
        Date date = new Date(time);
        // Unlike getDateString, a time of 0 or less is not rejected and is formatted like any
        // other instant. Days further ahead than tomorrow use the date forms below.
        int days = daysFromToday(time);
        if (days == 0) {
            return "今天 " + format(date, "HH:mm");
        } else if (days == -1) {
            return "昨天 " + format(date, "HH:mm");
        } else if (days == 1) {
            return "明天 " + format(date, "HH:mm");
        }
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        if (c.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)) {
            return format(date, "MM-dd HH:mm");
        }
        return format(date, "yyyy-MM-dd HH:mm");
    }

    /**
     * time所在日期与今天相差的天数：今天0，昨天-1，明天1。
     */
    private static int daysFromToday(long time) {
        Calendar today = Calendar.getInstance();
        setStartOfDay(today);
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(time);
        setStartOfDay(day);
        // Both calendars are cut to midnight first, so 23:59 yesterday and 00:01 today differ by
        // one day, not by two minutes.
        long diff = day.getTimeInMillis() - today.getTimeInMillis();
        // 四舍五入，避开夏令时造成的一小时偏差
        return (int) Math.round(diff / (24d * 60 * 60 * 1000));
    }

    /**
     * Only the time fields change; the date and time zone stay as they were.
     */
    private static void setStartOfDay(Calendar c) {
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
    }
}
