/*
 * Converts dp to whole pixels by passing straight to DensityUtils.dp2px.
 */
package com.ui.wheelview;

import android.content.Context;

/**
 * Another name for DensityUtils.dp2px.
 */
public class DisplayUtil {

    public static int dip2px(Context context, float dp) {
        return DensityUtils.dp2px(context, dp);
    }
}
