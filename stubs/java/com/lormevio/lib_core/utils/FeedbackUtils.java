/**
 * Stand-in for the helper that went with the Aliyun feedback SDK (not in the tree, not served):
 * the call made once the feedback screen has been opened. There is no feedback service behind
 * the SDK's stand-in, so it has nothing to do.
 */
package com.lormevio.lib_core.utils;

public final class FeedbackUtils {

    private FeedbackUtils() {
    }

    public static void afterOpen() {
    }
}
