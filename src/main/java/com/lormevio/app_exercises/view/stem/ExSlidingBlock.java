/*
 * Image view used as a drag handle. On touch down and move it sets the intercept flag on its
 * parent MyonTuchLayout, so that layout takes over the gesture and turns it into drag callbacks.
 * On touch down it also asks the outer MyScrollView not to intercept.
 */
package com.lormevio.app_exercises.view.stem;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 课后练习题干-滑动抄送控件
 */
public class ExSlidingBlock extends AppCompatImageView {

    private int lastRawX ;
    private int lastRawY;
    private MyScrollView parentScrollView;

    public ExSlidingBlock(Context context) {
        super(context);
    }

    public ExSlidingBlock(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ExSlidingBlock(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int rawX = (int) event.getRawX();
        int rawY = (int) event.getRawY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN://按下
                if(parentScrollView!=null){
                    parentScrollView.requestDisallowInterceptTouchEvent(true);
                }
                ((MyonTuchLayout) getParent()).setOnInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE://上下移动
                ((MyonTuchLayout) getParent()).setOnInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_CANCEL://取消
                ((MyonTuchLayout) getParent()).setOnInterceptTouchEvent(false);
                break;
        }
        lastRawX = rawX;
        lastRawY = rawY;

        // Returning true claims the gesture, so move events keep arriving here until the parent
        // intercepts.
        return true;
    }

    /**
     * Optional; without it, touch down skips the request to the scroll view.
     */
    public void setParentView(MyScrollView parentScrollView) {
        this.parentScrollView = parentScrollView;
    }
}
