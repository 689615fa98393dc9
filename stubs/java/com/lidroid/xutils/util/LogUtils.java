/**
 * Stand-in for xUtils 2's LogUtils (com.lidroid.xutils, not served): error and info lines to
 * android.util.Log, tagged with the calling class.
 */
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {

    private LogUtils() {
    }

    public static void e(String msg, Throwable tr) {
        Log.e(tag(), msg, tr);
    }

    public static void e(String msg) {
        Log.e(tag(), msg);
    }

    public static void i(String msg) {
        Log.i(tag(), msg);
    }

    private static String tag() {
        String className = new Throwable().getStackTrace()[2].getClassName();
        return className.substring(className.lastIndexOf('.') + 1);
    }
}
