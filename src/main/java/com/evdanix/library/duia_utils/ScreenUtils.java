package com.evdanix.library.duia_utils;

import android.content.Context;

public class ScreenUtils {
    /**
     * Width of the display in px, as the context's resources report it.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * dp to px, rounded: 250 dp at density 3 gives 750 px.
     */
    public static int dpToPx(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
