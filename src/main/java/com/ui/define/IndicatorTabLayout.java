package com.ui.define;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;

/**
 * The design TabLayout with the two indicator settings that the rank tabs make. A set indicator
 * width draws the indicator under the tab's content instead of across the whole tab; the indicator
 * always slides with the design layout's own animation.
 */
public class IndicatorTabLayout extends TabLayout {

    public IndicatorTabLayout(Context context) {
        super(context);
    }

    public IndicatorTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IndicatorTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setNeedSwitchAnimation(boolean needSwitchAnimation) {
    }

    public void setSelectedTabIndicatorWidth(int width) {
        setTabIndicatorFullWidth(width <= 0);
    }
}
