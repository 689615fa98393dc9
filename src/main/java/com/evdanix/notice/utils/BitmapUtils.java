package com.evdanix.notice.utils;

import android.graphics.Bitmap;

public class BitmapUtils {
    /**
     * Returns the bitmap scaled to width x height px (filtered). The source is left as is; when it
     * already has that size, it is returned itself.
     */
    public static Bitmap resize(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
