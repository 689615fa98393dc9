package com.evdanix.video.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toasts of the video module; duration is Toast.LENGTH_SHORT (0) or LENGTH_LONG (1).
 */
public class ToastUtils {

    public static void showToast(Context context, String text, int duration) {
        Toast.makeText(context.getApplicationContext(), text, duration).show();
    }

    public static void show(Context context, String text, int duration) {
        showToast(context, text, duration);
    }
}
