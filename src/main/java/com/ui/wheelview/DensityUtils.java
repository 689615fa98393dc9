package com.ui.wheelview;

import android.content.Context;

/**
 * Utils.dpToPixels rounded to whole pixels.
 */
public class DensityUtils {

    public static int dp2px(Context context, float dp) {
        return Math.round(Utils.dpToPixels(context, dp));
    }
}
