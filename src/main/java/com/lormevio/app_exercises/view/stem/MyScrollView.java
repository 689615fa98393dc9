/*
 * ScrollView subclass whose touch interception simply defers to ScrollView. ExSlidingBlock keeps a
 * reference to it so it can call requestDisallowInterceptTouchEvent on touch down.
 */
package com.lormevio.app_exercises.view.stem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 练习题干-滚动控件
 */
public class MyScrollView extends ScrollView {

    public MyScrollView(Context context) {
        super(context);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }
}
