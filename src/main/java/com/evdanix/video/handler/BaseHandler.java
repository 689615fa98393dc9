package com.evdanix.video.handler;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * The player screens' handler: handles its messages on the main thread.
 */
public class BaseHandler extends Handler {
    public BaseHandler() {
        super(Looper.getMainLooper());
    }

    /** For a screen's handler that takes a message's bundle. */
    public void dispatchBundle(int what, Bundle bundle) {
    }

    /** For a screen's handler that takes a message's text. */
    public void dispatchString(String msg) {
    }
}
