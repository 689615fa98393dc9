/*
 * Blocks user swipes while scanScroll is false by refusing both to intercept and to handle
 * touches; setCurrentItem is not overridden, so pages still change from code.
 */
package com.evdanix.video.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be turned off (setScanScroll(false)); pages still change in code.
 */
public class ScrollMyViewPager extends ViewPager {
    private boolean scanScroll = true;

    public ScrollMyViewPager(Context context) {
        super(context);
    }

    public ScrollMyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScanScroll(boolean scanScroll) {
        this.scanScroll = scanScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Short-circuits: while disabled, the pager never takes touches away from its children.
        return scanScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scanScroll && super.onTouchEvent(ev);
    }
}
