/*
 * Singleton that keeps the time of the last user activity in a static field; checkTimeout routes
 * to login with a cleared task when more than ten minutes have passed, then restamps.
 */
package com.lormevio.app_login.activity;

import android.content.Intent;

import com.alibaba.android.arouter.launcher.ARouter;

public class SessionTimeoutManager {
    private static SessionTimeoutManager instance;
    private static long lastActiveTime;
    private static long timeoutMillis = 10 * 60 * 1000; // 10分钟

    public static SessionTimeoutManager getInstance() {
        if (instance == null) {
            instance = new SessionTimeoutManager();
        }
        return instance;
    }

    public void checkTimeout() {
        // The comparison is strictly greater: a 600000 ms gap stays, 600001 ms leaves.
        if (System.currentTimeMillis() - lastActiveTime > timeoutMillis) {
            ARouter.getInstance()
                    .build("/login/LoginActivity")
                    .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    .navigation();
        }
        lastActiveTime = System.currentTimeMillis();
    }
    public void setLastActiveTime(long lastActiveTime) {
        SessionTimeoutManager.lastActiveTime = lastActiveTime;
    }
}
