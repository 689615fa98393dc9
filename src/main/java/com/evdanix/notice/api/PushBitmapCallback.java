/*
 * Callback that receives a push message entity together with a bitmap.
 */
package com.evdanix.notice.api;

import android.graphics.Bitmap;

import com.evdanix.notice.model.JpushMessageEntity;

public interface PushBitmapCallback {
    void onBitmapReady(JpushMessageEntity entity, Bitmap bitmap);
}
