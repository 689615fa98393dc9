/**
 * Stand-in for the Aliyun feedback SDK (not served): its start-up call. There is no feedback
 * service behind it.
 */
package com.alibaba.sdk.android.feedback.impl;

import android.app.Application;

public final class FeedbackAPI {

    private FeedbackAPI() {
    }

    public static void init(Application application, String appKey, String appSecret) {
    }
}
