package com.evdanix.notice.utils;

public class StringUtils {
    /**
     * Null becomes "", anything else is returned as is.
     */
    public static String nullToEmpty(String str) {
        return str == null ? "" : str;
    }
}
