/*
 * Tells whether the calling thread is the main Looper's thread.
 */
package com.lormevio.lib_core.utils;

import android.os.Looper;

public final class ThreadUtils {

    public static boolean isMainThread() {
        return Looper.getMainLooper().getThread().equals(Thread.currentThread());
    }


}
