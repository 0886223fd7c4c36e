package com.evrovan.yhgamebox.utils;

import android.os.SystemClock;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date formatting for lists and a guard against repeated taps. Local time zone throughout.
 */
public class DateUtils {
    private static final String DAY_PATTERN = "yyyy-MM-dd";
    private static final long FAST_CLICK_INTERVAL_MS = 1000;
    private static final String[] WEEKDAYS = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    private static long lastClickTime;

    /**
     * "yyyy-MM-dd HH:mm:ss" of the given epoch milliseconds.
     */
    public static String formatDateTime(long timeMs) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(timeMs));
    }

    /**
     * True when the previous call was less than a second ago.
     */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        boolean fast = lastClickTime != 0 && now - lastClickTime < FAST_CLICK_INTERVAL_MS;
        lastClickTime = now;
        return fast;
    }

    public static String formatDate(Date date, String pattern) throws ParseException {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /**
     * date moved by days; with startOfDay the time of day is cut to 00:00.
     */
    public static Date addDays(Date date, int days, boolean startOfDay) throws ParseException {
        Date base = startOfDay ? startOfDay(date) : date;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(base);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }

    /**
     * Calendar days from start to end: 0 for the same day, 1 for the day before, negative when
     * start is later.
     */
    public static int daysBetween(Date start, Date end) throws ParseException {
        long diff = startOfDay(end).getTime() - startOfDay(start).getTime();
        return (int) Math.round(diff / (24 * 60 * 60 * 1000.0));
    }

    /**
     * "星期一" … "星期日".
     */
    public static String getWeekdayName(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return WEEKDAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /**
     * How long ago timeMs was: "刚刚", "N分钟前", "N小时前", "N天前", or the date for a month and
     * more.
     */
    public static String formatTimeAgo(long timeMs) {
        long diff = System.currentTimeMillis() - timeMs;
        long minutes = diff / (60 * 1000);
        if (minutes < 1) {
            return "刚刚";
        }
        if (minutes < 60) {
            return minutes + "分钟前";
        }
        long hours = minutes / 60;
        if (hours < 24) {
            return hours + "小时前";
        }
        long days = hours / 24;
        if (days < 30) {
            return days + "天前";
        }
        return new SimpleDateFormat(DAY_PATTERN, Locale.getDefault()).format(new Date(timeMs));
    }

    private static Date startOfDay(Date date) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat(DAY_PATTERN, Locale.getDefault());
        return format.parse(format.format(date));
    }
}
