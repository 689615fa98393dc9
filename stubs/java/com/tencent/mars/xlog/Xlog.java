/**
 * Stand-in for Tencent Mars xlog (not served): the native file appender. This host has no
 * marsxlog library, so the appender writes through android.util.Log, dropping messages below
 * the level given to appenderOpen. The folders and name prefix are not used: nothing is written
 * to files. The console switch has nothing to turn off, android.util.Log being the only output.
 */
package com.tencent.mars.xlog;

public class Xlog implements Log.LogImp {

    public static final int LEVEL_VERBOSE = 0;
    public static final int LEVEL_DEBUG = 1;
    public static final int LEVEL_INFO = 2;
    public static final int LEVEL_WARNING = 3;
    public static final int LEVEL_ERROR = 4;

    private static volatile int level = LEVEL_VERBOSE;

    public static void appenderOpen(int level, int mode, String cacheDir, String logDir, String namePrefix) {
        Xlog.level = level;
    }

    public static void setConsoleLogOpen(boolean open) {
    }

    @Override
    public void logD(String tag, String log) {
        if (level <= LEVEL_DEBUG) {
            android.util.Log.d(tag, log);
        }
    }

    @Override
    public void logI(String tag, String log) {
        if (level <= LEVEL_INFO) {
            android.util.Log.i(tag, log);
        }
    }

    @Override
    public void logE(String tag, String log) {
        if (level <= LEVEL_ERROR) {
            android.util.Log.e(tag, log);
        }
    }
}
