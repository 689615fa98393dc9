/**
 * Stand-in for the maker's sign-in kit (not in the tree, not served): WeChat authorization. There
 * is no WeChat client or sign-in service behind it, so every authorization fails at once with an
 * empty message (the caller then shows its own text).
 */
package com.login;

import android.app.Activity;

import com.callback.WxAuthCallback;

public final class WxLoginHelper {

    private WxLoginHelper() {
    }

    public static void authorize(Activity activity, WxAuthCallback callback) {
        if (callback != null) {
            callback.onError("");
        }
    }
}
