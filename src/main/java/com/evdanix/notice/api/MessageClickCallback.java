package com.evdanix.notice.api;

import android.view.View;

import com.evdanix.notice.model.JpushMessageEntity;

/**
 * Tap on a push message image; single-method, so callers can pass a lambda.
 */
public interface MessageClickCallback {
    void onMessageClick(View view, JpushMessageEntity entity);
}
