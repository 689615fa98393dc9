package com.lormevio.lib_core.utils;

import com.lormevio.lib_core.analytics.Analytics;

/**
 * 意见反馈
 *
 * What goes with the feedback screen once FeedbackAPI has opened it.
 */
public final class FeedbackUtils {

    private FeedbackUtils() {
    }

    /** Counts the opening, as the Mine tab counts its other entries. */
    public static void afterOpen() {
        Analytics.logEvent("mine_feedback_clicktimes");
    }
}
