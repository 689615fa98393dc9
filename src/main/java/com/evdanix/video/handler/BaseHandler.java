package com.evdanix.video.handler;

import android.os.Handler;
import android.os.Looper;

/**
 * The player screens' handler: handles its messages on the main thread.
 */
public class BaseHandler extends Handler {
    public BaseHandler() {
        super(Looper.getMainLooper());
    }
}
