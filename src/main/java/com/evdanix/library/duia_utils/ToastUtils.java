package com.evdanix.library.duia_utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
    /**
     * A short toast; must be called on the main thread.
     */
    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
