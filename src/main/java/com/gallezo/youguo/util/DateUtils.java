/*
 * Converts between epoch milliseconds and date strings or calendar fields in the device's default
 * time zone and locale, and turns a past timestamp into a short relative label. Every method is
 * static and creates its own SimpleDateFormat or Calendar on each call, so no formatter instance
 * is shared between calls or threads.
 */
package com.gallezo.youguo.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间相关工具
 */
public class DateUtils {

    private static final String TAG = "YGDateUtils";

    /**
     * 解析 yyyy-MM-dd 到毫秒，解析失败返回 0
     */
    public static Long parseDateToMillis(String date) {
        // Stays 0 when parse throws for any reason, such as text not in yyyy-MM-dd form; a
        // successful parse gives local midnight of that day.
        long template = 0L;
        SimpleDateFormat sdf01 = new SimpleDateFormat("yyyy-MM-dd");
        try {
            template = sdf01.parse(date).getTime();
        } catch (Exception e) {
            LogController.warnWithTag(TAG, "formatTimeStrToYyyyMmDd()," + e.toString());
        }
        return template;
    }

    /**
     * 格式化日期（MM-dd）
     */
    public static String formatMonthDay(long milliseconds) {
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
        return sdf.format(new Date(milliseconds));
    }

    /**
     * 格式化日期（yy-MM-dd）
     */
    public static String formatShortDate(long milliseconds) {
        SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd");
        return sdf.format(new Date(milliseconds));
    }

    /**
     * 格式化日期（yyyy-MM-dd）
     */
    public static String formatDate(long milliseconds) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(new Date(milliseconds));
    }

    /**
     * 格式化日期（yyyy.MM.dd）
     */
    public static String formatDottedDate(long milliseconds) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
        return sdf.format(new Date(milliseconds));
    }

    public static int currentYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /**
     * 格式化为相对时间，如刚刚、xx 分钟前、xx 小时前
     */
    public static String formatRelativeTime(long datetime) {
        if (datetime <= 0)
            return "";

        // Works in whole seconds, and a future datetime makes duration negative so it lands in the
        // first branch. Example: 90 minutes ago is 5400 s; 5400 / 60 = 90 is not under 60, and 90
        // / 60 = 1 is under 24, so the hour label with 1 is returned.
        long duration = System.currentTimeMillis() - datetime;
        duration = duration / 1000;
        if (duration < 60) {
            return "刚刚";
        }
        if (duration / 60 < 60) {
            return duration / 60 + "分钟前";
        }
        if (duration / 60 / 60 < 24) {
            return duration / 60 / 60 + "小时前";
        }
        // Reached only at 24 hours or more; integer days of 1 cover 24 up to just under 48 hours,
        // e.g. 30 hours is 108000 s and 108000 / 86400 = 1.
        if (duration / 60 / 60 / 24 <= 1) {
            return "昨天";
        }
        if (duration / 60 / 60 / 24 <= 2) {
            return "前天";
        }
        // Divides by twelve 30-day months, so from 360 days on the label carries the year;
        // anything younger shows only month and day.
        if (duration / 60 / 60 / 24 / 30 / 12 >= 1) {
            return formatShortDate(datetime);
        } else {
            return formatMonthDay(datetime);
        }
    }

    /**
     * 获取时间戳为当月日期
     */
    public static int dayOfMonth(long data) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(data));
        return calendar.get(Calendar.DATE);
    }

    /**
     * 获取时间戳所在月份（从 0 开始）
     */
    public static int monthOfYear(long data) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(data));
        return calendar.get(Calendar.MONTH);
    }

    /**
     * 获取时间戳时间为哪一年
     */
    public static int yearOf(long data) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(data));
        return calendar.get(Calendar.YEAR);
    }

    /**
     * 是否为当天
     */
    public static boolean isToday(long date) {
        // Both instants go through the same local-date pattern, so the strings match only for the
        // same year, month and day in the default zone, whatever the time of day.
        Date toDate = new Date(date);
        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd");
        String todayStr = format.format(toDate);

        String compareStr = format.format(new Date(System.currentTimeMillis()));
        return todayStr.equals(compareStr);
    }

}
