/*
 * Formats epoch-second message times for display relative to the device clock. Today shows hours
 * and minutes, the previous day gets a yesterday label, the six days before today get a weekday
 * name, and anything older gets a date. formatMessageTime gives the short form.
 * formatMessageTimeWithDate adds the time of day to each label and the year to dates. Both measure
 * from getTodayStartMillis.
 */
package com.jalverix.guishui.im.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import com.jalverix.guishui.util.AppSettings;

public class TimeFormatter {
    public static AppSettings settings = AppSettings.getInstance();

    /**
     * Returns null for zero or negative input, so callers must handle a missing label.
     */
    public static String formatMessageTime(final long seconds) {
        if (seconds <= 0) {
            return null;
        }
        String result = null;
        final String[] weekDays = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
        SimpleDateFormat   formatMonth = new   SimpleDateFormat   ("MM-dd");
        SimpleDateFormat   formatToday = new   SimpleDateFormat   ("HH:mm");

        // 转化为毫秒
        final long messageTimeStamp = seconds * 1000;
        //1,当前的时间戳
        final long currentTimeStamp = System.currentTimeMillis();

        // Each check below compares now minus the message time with now minus a boundary, which
        // amounts to asking whether the message is later than that boundary; messages dated in the
        // future therefore also count as today.
        long todayTimeStamp = getTodayStartMillis(); // 今天0点的时间戳
        // Midnight minus 518400000 ms, six days before today's start; together with today this
        // covers seven calendar days.
        long rangeWeekStamp = todayTimeStamp - 6 * 24 * 60 * 60 * 1000; // 今天0点之前6天

        //在当前的今天之内,今天的时间戳, 如果消息的时间戳在范围内,则返回小时:分钟
        if (currentTimeStamp - messageTimeStamp < currentTimeStamp - todayTimeStamp) {
            // 显示时分
            result = formatToday.format(messageTimeStamp);
        } else if (currentTimeStamp - messageTimeStamp < currentTimeStamp - rangeWeekStamp) {
            // 显示为 星期几
            long yesterday = todayTimeStamp - 24 * 60 * 60 * 1000;
            // Reached only for messages before today's midnight. A message at 23:00 last night is
            // after yesterday's midnight, 86400000 ms earlier, and so gets the yesterday label.
            if (currentTimeStamp - messageTimeStamp < currentTimeStamp - yesterday) {
                result =  "昨天";
            } else {
                final Calendar time = Calendar.getInstance();
                time.setTimeInMillis(messageTimeStamp);
                int dayOfWeek = time.get(Calendar.DAY_OF_WEEK);// 从周日开始,周日是1
                // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one indexes
                // weekDays; Tuesday, 3, gives index 2.
                dayOfWeek = dayOfWeek - 1 < 0? 0:dayOfWeek - 1;
                result = weekDays[dayOfWeek];
            }
        } else {
            // 显示为 月-日
            result = formatMonth.format(messageTimeStamp);
        }
        return result;
    }

    /**
     * Midnight at the start of the current day in the default time zone, in milliseconds.
     */
    public static long getTodayStartMillis() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }


    /**
     * Takes int seconds and multiplies by 1000L, so the millisecond value is computed in long
     * arithmetic.
     */
    public static String formatMessageTimeWithDate(final int seconds) {
        if (seconds <= 0) {
            return null;
        }
        String result = null;
        final String[] weekDays = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
        SimpleDateFormat   formatMonth = new   SimpleDateFormat   ("yyyy-MM-dd");
        SimpleDateFormat   formatToday = new   SimpleDateFormat   ("HH:mm");
        // 转化为毫秒
        final long messageTimeStamp = seconds * 1000L;
        //1,当前的时间戳
        final long currentTimeStamp = System.currentTimeMillis();

        long todayTimeStamp = getTodayStartMillis(); // 今天0点的时间戳
        long rangeWeekStamp = todayTimeStamp - 6 * 24 * 60 * 60 * 1000; // 今天0点之前6天

        //在当前的今天之内,今天的时间戳, 如果消息的时间戳在范围内,则返回小时:分钟
        if (currentTimeStamp - messageTimeStamp < currentTimeStamp - todayTimeStamp) {
            // 显示时分
            result = formatToday.format(messageTimeStamp);
        } else if (currentTimeStamp - messageTimeStamp < currentTimeStamp - rangeWeekStamp) {
            // 显示为 星期几
            long yesterday = todayTimeStamp - 24 * 60 * 60 * 1000;
            if (currentTimeStamp - messageTimeStamp < currentTimeStamp - yesterday) {
                result =  "昨天" + formatToday.format(messageTimeStamp);
            } else {
                final Calendar time = Calendar.getInstance();
                time.setTimeInMillis(messageTimeStamp);
                int dayOfWeek = time.get(Calendar.DAY_OF_WEEK);// 从周日开始,周日是1
                dayOfWeek = dayOfWeek - 1 < 0? 0:dayOfWeek - 1;
                result = weekDays[dayOfWeek] + formatToday.format(messageTimeStamp);
            }
        } else {
            // 显示为 年-月-日 时:分
            result = formatMonth.format(messageTimeStamp) + " " + formatToday.format(messageTimeStamp);
        }
        return result;
    }
}
