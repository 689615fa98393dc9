package com.evdanix.notice.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {
    /**
     * Formats a millisecond time with the given pattern, e.g. "MM月dd日".
     */
    public static String formatTime(long time, SimpleDateFormat format) {
        return format.format(new Date(time));
    }
}
