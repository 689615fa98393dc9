/**
 * Stand-in for Tencent Mars xlog (not served): the static logging front. Messages go to the
 * installed LogImp; until one is installed they go straight to android.util.Log.
 */
package com.tencent.mars.xlog;

import java.util.Locale;

public final class Log {

    /** Where the front hands each message; Xlog is one. */
    public interface LogImp {

        void logD(String tag, String log);

        void logI(String tag, String log);

        void logE(String tag, String log);
    }

    private static final LogImp ANDROID_LOG = new LogImp() {
        @Override
        public void logD(String tag, String log) {
            android.util.Log.d(tag, log);
        }

        @Override
        public void logI(String tag, String log) {
            android.util.Log.i(tag, log);
        }

        @Override
        public void logE(String tag, String log) {
            android.util.Log.e(tag, log);
        }
    };

    private static volatile LogImp logImp = ANDROID_LOG;

    private Log() {
    }

    public static void setLogImp(LogImp imp) {
        logImp = imp == null ? ANDROID_LOG : imp;
    }

    public static void d(String tag, String msg) {
        logImp.logD(tag, msg);
    }

    public static void i(String tag, String msg) {
        logImp.logI(tag, msg);
    }

    public static void e(String tag, String format, Object... obj) {
        logImp.logE(tag, format(format, obj));
    }

    /**
     * Logs the formatted message (empty format: none) followed by the stack trace, at error
     * level.
     */
    public static void printErrStackTrace(String tag, Throwable tr, String format, Object... obj) {
        String message = format == null || format.isEmpty() ? "" : format(format, obj);
        String trace = android.util.Log.getStackTraceString(tr);
        logImp.logE(tag, message.isEmpty() ? trace : message + "  " + trace);
    }

    private static String format(String format, Object... obj) {
        if (obj == null || obj.length == 0) {
            return format;
        }
        return String.format(Locale.US, format, obj);
    }
}
