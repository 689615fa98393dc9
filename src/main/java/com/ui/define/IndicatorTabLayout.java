package com.ui.define;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;

/**
 * The design TabLayout with the indicator settings that the rank and school tabs make, and a
 * switch that keeps the pager's page titles off the tabs. A set indicator width draws the
 * indicator under the tab's content instead of across the whole tab; the indicator always slides
 * with the design layout's own animation.
 */
public class IndicatorTabLayout extends TabLayout {

    private boolean pageTitleVisible = true;

    public IndicatorTabLayout(Context context) {
        super(context);
    }

    public IndicatorTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IndicatorTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * False leaves the tabs that setupWithViewPager makes without the adapter's page titles (a
     * screen that gives its tabs custom views shows its own titles there).
     */
    public void setPageTitleVisible(boolean pageTitleVisible) {
        this.pageTitleVisible = pageTitleVisible;
    }

    @Override
    public void addTab(@NonNull Tab tab, int position, boolean setSelected) {
        if (!pageTitleVisible) {
            tab.setText(null);
        }
        super.addTab(tab, position, setSelected);
    }

    public void setNeedSwitchAnimation(boolean needSwitchAnimation) {
    }

    public void setSelectedTabIndicatorWidth(int width) {
        setTabIndicatorFullWidth(width <= 0);
    }
}
