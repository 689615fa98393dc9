/**
 * Stand-in for the Aliyun feedback SDK (not served): its start-up call, the look of its feedback
 * screen and the call that opens it. The screen (FeedbackActivity) is a plain one with the back
 * icon, title-bar height and contact that the app set; it sends the text to the feedback service,
 * which is the stand-in server's feedback host here.
 */
package com.alibaba.sdk.android.feedback.impl;

import android.app.Application;
import android.content.Intent;

public final class FeedbackAPI {

    static Application application;
    static String appKey;
    static int backIcon;
    static int titleBarHeight;
    static boolean translucent;
    static String contactInfo = "";

    private FeedbackAPI() {
    }

    public static void init(Application application, String appKey, String appSecret) {
        FeedbackAPI.application = application;
        FeedbackAPI.appKey = appKey;
    }

    public static void setBackIcon(int resId) {
        backIcon = resId;
    }

    public static void setTitleBarHeight(int height) {
        titleBarHeight = height;
    }

    public static void setTranslucent(boolean translucent) {
        FeedbackAPI.translucent = translucent;
    }

    public static void setDefaultUserContactInfo(String contactInfo) {
        FeedbackAPI.contactInfo = contactInfo == null ? "" : contactInfo;
    }

    /** Opens the feedback screen; does nothing before init. */
    public static void openFeedbackActivity() {
        if (application != null) {
            application.startActivity(new Intent(application, FeedbackActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
