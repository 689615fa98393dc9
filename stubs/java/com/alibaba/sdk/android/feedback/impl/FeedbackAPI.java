/**
 * Stand-in for the Aliyun feedback SDK (not served): its start-up call, the look of its feedback
 * screen and the call that opens it. There is no feedback service behind it, so no screen opens.
 */
package com.alibaba.sdk.android.feedback.impl;

import android.app.Application;

public final class FeedbackAPI {

    private FeedbackAPI() {
    }

    public static void init(Application application, String appKey, String appSecret) {
    }

    public static void setBackIcon(int resId) {
    }

    public static void setTitleBarHeight(int height) {
    }

    public static void setTranslucent(boolean translucent) {
    }

    public static void setDefaultUserContactInfo(String contactInfo) {
    }

    public static void openFeedbackActivity() {
    }
}
