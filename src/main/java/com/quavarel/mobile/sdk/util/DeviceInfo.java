package com.quavarel.mobile.sdk.util;

import android.os.Build;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化与设备描述。
 * <p>服务端时间格式为 "yyyy-MM-dd HH:mm:ss"，可按文本比较先后。</p>
 */
public final class DeviceInfo {

    /** 日期，如 20261216：按文本排序即按日期排序，用作日志文件名前缀 */
    public static final int FORMAT_DAY = 4;
    /** 日期加小时，如 2026121608：崩溃文件名 */
    public static final int FORMAT_HOUR = 9;

    private static final String TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    private DeviceInfo() {
    }

    private static String pattern(int fmt) {
        switch (fmt) {
        case FORMAT_DAY:
            return "yyyyMMdd";
        case FORMAT_HOUR:
            return "yyyyMMddHH";
        default:
            return TIME_PATTERN;
        }
    }

    public static String formatDate(Date date, int fmt) {
        return new SimpleDateFormat(pattern(fmt), Locale.US).format(date);
    }

    public static String formatCurrentDate(int fmt) {
        return formatDate(new Date(), fmt);
    }

    /**
     * Log line time with milliseconds.
     */
    public static String getCurrentTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
    }

    public static String getDeviceInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE
                + " (API " + Build.VERSION.SDK_INT + "), " + getCurrentTime();
    }

    public static long currentTime() {
        return System.currentTimeMillis();
    }

    /**
     * Returns null when the text is not a server time.
     */
    public static Date parseDate(String time) {
        if (time == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(TIME_PATTERN, Locale.US).parse(time);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * 0 when the text is not a server time.
     */
    public static long parseTime(String time) {
        Date date = parseDate(time);
        return date == null ? 0 : date.getTime();
    }

    /**
     * The latest of the given server times; null and empty entries are skipped, and "" is
     * returned when none is left.
     */
    public static String latestTime(String[] times) {
        String latest = "";
        if (times != null) {
            for (String t : times) {
                if (t != null && t.compareTo(latest) > 0) {
                    latest = t;
                }
            }
        }
        return latest;
    }

    public static String daysAgo(int days) {
        return formatDate(new Date(System.currentTimeMillis() - days * 24L * 60 * 60 * 1000), 0);
    }

    /**
     * Short label for a measurement time, e.g. "12-16".
     */
    public static String formatTime(long millis) {
        return new SimpleDateFormat("MM-dd", Locale.US).format(new Date(millis));
    }
}
