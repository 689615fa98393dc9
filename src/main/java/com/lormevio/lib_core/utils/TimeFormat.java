/*
 * Turns a duration in seconds into a zero-padded clock string. Below one hour it gives mm:ss or
 * 00:mm:ss; from one hour up it gives hh:mm:ss, capped at 99:59:59.
 */
package com.lormevio.lib_core.utils;

/**
 * 时间格式化
 */
public class TimeFormat {
    /**
     * 格式化时长（时长小于一小时，格式为 mm:ss 或 00:mm:ss ，大于等于一小时，格式为 hh:mm:ss ）
     *
     * @param duration             秒
     * @param needZeroHourDisplayH 是否需要00小时显示
     */
    public static String formatDuration(Long duration, boolean needZeroHourDisplayH) {
        String result;
        // duration is a boxed Long, so a null value throws on unboxing; zero and negative values
        // give an all-zero string.
        if (duration <= 0) {
            if (needZeroHourDisplayH) {
                //00:00:00
                result = "00:00:00";
            } else {
                //00:00
                result = "00:00";
            }
            return result;
        }

        long minutes = duration / 60;
        if (minutes < 60) {
            long seconds = duration % 60;
            if (needZeroHourDisplayH) {
                //00:mm:ss
                result = "00:" + padTwoDigits(minutes) + ":" + padTwoDigits(seconds);
            } else {
                //mm:ss
                result = padTwoDigits(minutes) + ":" + padTwoDigits(seconds);
            }
        } else {
            long hours = minutes / 60;
            // From 360000 seconds on, hours reaches 100 and the result is clamped.
            if (hours > 99) {
                return "99:59:59";
            }
            minutes = minutes % 60;
            // Seconds are what remains after the whole hours and minutes. For example, 3725 gives
            // 1 hour, 2 minutes and 5 seconds, so 01:02:05; the flag has no effect in this branch.
            long seconds = duration - hours * 3600 - minutes * 60;
            //hh:mm:ss
            result = padTwoDigits(hours) + ":" + padTwoDigits(minutes) + ":" + padTwoDigits(seconds);
        }
        return result;
    }

    private static String padTwoDigits(long time) {
        return (time >= 0 && time < 10 ? "0" : "") + time;
    }
}
