/*
 * Turns timestamps and second counts into Chinese display text. formatRelativeDate uses
 * isDaysBefore to label today, yesterday or the day before by calendar day, and otherwise prints a
 * month-day or full date. formatDate gives an ISO date, and formatDuration pads hours, minutes and
 * seconds to at least two digits.
 */
package com.lormevio.lib_core.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeFormatUtils {
    /*
     * 相对时间样式格式化
     */
    private static SimpleDateFormat fullDateFormat = new SimpleDateFormat("yyyy年M月d日");
    private static SimpleDateFormat monthDayFormat = new SimpleDateFormat("M月d日");

    /*
    * 格式化输出时间，增加相对今天的时间样式
    */
    public static String formatRelativeDate(long timestamp) {
        String time;
        Date inputDate = new Date(timestamp);
        Date curDate = new Date();
        // Days are compared by calendar day in the default time zone, not by 24-hour spans. A time
        // at 23:50 viewed at 00:10 gets yesterday's label, and future times fall through to the
        // date branch.
        if (isDaysBefore(inputDate, curDate, 0)) {
            time = "今天";
        } else if (isDaysBefore(inputDate, curDate, 1)) {
            time = "昨天";
        } else if (isDaysBefore(inputDate, curDate, 2)) {
            time = "前天";
        } else {
            Calendar inputCalendar = Calendar.getInstance();
            inputCalendar.setTime(inputDate);
            int inputYear = inputCalendar.get(Calendar.YEAR);

            Calendar curCalendar = Calendar.getInstance();
            curCalendar.setTime(curDate);
            int curYear = curCalendar.get(Calendar.YEAR);

            if (inputYear == curYear) {
                time = monthDayFormat.format(inputDate);
            } else {
                time = fullDateFormat.format(inputDate);
            }
        }
        return time;
    }

    private static boolean isDaysBefore(Date inputDate, Date curDate, int days) {
        Calendar inputCalendar = Calendar.getInstance();
        inputCalendar.setTime(inputDate);
        Calendar dayCalendar = Calendar.getInstance();
        dayCalendar.setTime(curDate);
        // Calendar.add carries across year ends, so one day back from a year's first day lands on
        // the previous year's last day, and the YEAR check still compares correctly.
        dayCalendar.add(Calendar.DAY_OF_YEAR, -days);
        return inputCalendar.get(Calendar.YEAR) == dayCalendar.get(Calendar.YEAR)
                && inputCalendar.get(Calendar.DAY_OF_YEAR) == dayCalendar.get(Calendar.DAY_OF_YEAR);
    }

    public static String formatDate(long timestamp) {
        // With a long argument, %tF reads it as epoch milliseconds and prints year-month-day with
        // dashes in the default time zone.
        return String.format("%tF", timestamp);
    }

    /*
    *将秒转换为时分秒
     */
    public static String formatDuration(int vTime) {
        String time = "";
        int m, s, h;
        // Worked values: 5 gives 05秒, and 75 gives 01分15秒. 3725 splits into 1 hour, 2 minutes and
        // 5 seconds, giving 01时02分05秒.
        if (vTime < 10) {
            time = "0" + vTime + "秒";
        } else if (vTime < 60) {
            time = vTime + "秒";
        } else if (vTime < 60 * 60) {
            m = vTime / 60;
            s = vTime - (m * 60);
            if (m < 10) {
                time = "0" + m + "分" + (s < 10 ? "0" + s + "秒" : s + "秒");
            } else {
                time = m + "分" + (s < 10 ? "0" + s + "秒" : s + "秒");
            }
        } else {
            h = vTime / (60 * 60);
            m = (vTime - (h * 60 * 60)) / 60;
            s = (vTime - (h * 60 * 60)) - (m * 60);
            if (h < 10) {
                time = "0" + h + "时" + (m < 10 ? "0" + m + "分" + (s < 10 ? "0" + s + "秒" : s + "秒") : m + "分" + (s < 10 ? "0" + s + "秒" : s + "秒"));
            } else {
                time = h + "时" + (m < 10 ? "0" + m + "分" + (s < 10 ? "0" + s + "秒" : s + "秒") : m + "分" + (s < 10 ? "0" + s + "秒" : s + "秒"));
            }
        }
        return time;
    }
}
