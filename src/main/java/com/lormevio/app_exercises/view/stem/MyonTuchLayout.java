/*
 * RelativeLayout that turns a vertical drag on a child handle into DragListener callbacks.
 * ExSlidingBlock sets the intercept flag, and the next intercept check claims the gesture once and
 * clears the flag. This layout's onTouchEvent then receives the gesture's events. The first move
 * records the start, each later move reports the step since the previous one, and release reports
 * start minus last position.
 */
package com.lormevio.app_exercises.view.stem;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * 练习题干-滑动关联控件,和（ExSlidingBlock）搭配一起使用
 */
public class MyonTuchLayout extends RelativeLayout {
    public MyonTuchLayout(Context context) {
        super(context);
    }

    public MyonTuchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyonTuchLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * One-shot flag: set from outside and used up by the next onInterceptTouchEvent.
     */
    private boolean intercepting = false;
    /**
     * -1 means no move has been seen in the current gesture.
     */
    private int lastY = -1;
    private int startY = -1;

    public void setOnInterceptTouchEvent(boolean flog) {
        intercepting = flog;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!intercepting) {
            Log.d("OlqbankBaseAnsFragment", "onInterceptTouchEvent = false");
            return super.onInterceptTouchEvent(event);
        } else {
            Log.d("OlqbankBaseAnsFragment", "onInterceptTouchEvent = true");
            // super still sees the event, and the flag is cleared so that only this one check
            // returns true.
            super.onInterceptTouchEvent(event);
            intercepting = false;
            return true;
        }
    }

    /**
     * 注意：startY取起始点，默认有一个初始值
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            intercepting = false;
            // A release with no prior move reports nothing. Otherwise dy = startY - lastY,
            // positive for an upward drag; e.g. start 400 and last 250 give 150. A listener must
            // be set before a drag reaches here.
            if (lastY != -1) {
                dragListener.onDragEnd(startY-lastY);
            }
            Log.e("tuch", "ACTION_UP"+"startY:"+startY+"-----"+"lastY:"+lastY);
            lastY=-1;
        }
        if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            intercepting = false;
            Log.e("tuch", "ACTION_CANCEL"+"startY:"+startY+"-----"+"lastY:"+lastY);
            lastY=-1;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            intercepting = false;
            Log.e("tuch", "ACTION_DOWN"+"startY:"+startY+"-----"+"lastY:"+lastY);
            lastY=-1;
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // The first move after a reset only records positions, so its distance from the down
            // point is never reported.
            if(lastY==-1){
                lastY= (int) event.getY();
                startY= (int) event.getY();
            }else{
                // The step is in this view's pixels and is positive for downward movement, the
                // opposite sign of onDragEnd's value.
                dragListener.onDragMove((int) (event.getY()-lastY));
                lastY= (int) event.getY();
            }
            Log.e("tuch", "startY:"+startY+"-----"+"lastY:"+lastY);
        }
        return super.onTouchEvent(event);
    }


    private DragListener dragListener;

    public void setDragListener(DragListener dragListener) {
        this.dragListener = dragListener;
    }

    public interface DragListener{
        void onDragMove(int dy);
        void onDragEnd(int dy);
    }
}
