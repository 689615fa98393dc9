/*
 * A RecyclerView that decides during each drag whether its parent may intercept the touch stream.
 * On each move it compares the finger's raw position with the down point. A mostly vertical drag
 * that the list can still follow keeps the parent out, while horizontal drags and drags past the
 * top or bottom edge let the parent take over. This handling runs only while canScroll is true.
 * onScrolled clears that flag once the list can no longer scroll up, and only setCanScroll turns
 * it back on.
 */
package com.lormevio.math.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

public class CustomRecyclerView extends RecyclerView {

    private static final String TAG = CustomRecyclerView.class.getSimpleName();
    /**
     * Raw screen coordinates of the last ACTION_DOWN, used as the reference point for every later
     * move in the gesture.
     */
    private float downX, downY;
    private boolean canScroll = true;

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    public CustomRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if(canScroll) {
            if (MotionEvent.ACTION_DOWN == event.getAction()) {
                downX = event.getRawX();
                downY = event.getRawY();
            } else if (MotionEvent.ACTION_MOVE == event.getAction()) {
                float curX = event.getRawX();
                float curY = event.getRawY();
                float dx = curX - downX;
                float dy = curY - downY;
                // Keep the parent from intercepting only while this list can still scroll vertically in the drag direction
                if (Math.abs(dy) > Math.abs(dx)) {
                    // Example: down at y=100, move to y=140 gives dy=40. If the list is already at
                    // its top it cannot follow a downward drag, so the parent may intercept.
                    if (dy > 0 && !canScrollVertically(-1)) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    } else if (dy < 0 && !canScrollVertically(1)) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    } else {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                } else {
                    // A drag that is at least as horizontal as vertical is always left to the
                    // parent.
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
            }
        }

        // The event always reaches RecyclerView's own handling, whatever was decided for the
        // parent.
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onScrolled(int dx, int dy) {
        Log.i(TAG, "onScrolled======================");
        // Logs, on each scroll, whether the list can still move toward its end (1) and toward its
        // start (-1).
        if(canScrollVertically(1)){
            Log.i(TAG,"============direction 1: true");
        }else{
            Log.i(TAG,"============direction 1: false");
        }
        if(canScrollVertically(-1)){
            Log.i(TAG,"============direction -1: true");
        }else{
            Log.i(TAG,"============direction -1: false");
            // Reached the top: stop handling parent interception
            canScroll = false;
        }
    }
}
