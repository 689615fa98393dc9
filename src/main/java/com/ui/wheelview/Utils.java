package com.ui.wheelview;

import android.content.Context;
import android.util.TypedValue;

/**
 * dp to pixels, for WheelView and its callers.
 */
public class Utils {

    public static float dpToPixels(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }
}
