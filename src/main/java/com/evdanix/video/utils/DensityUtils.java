package com.evdanix.video.utils;

import android.content.Context;

/**
 * dp to whole pixels, under the two names the grow tab calls.
 */
public class DensityUtils {

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dpToPx(Context context, float dp) {
        return dp2px(context, dp);
    }
}
