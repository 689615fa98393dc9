/*
 * A RecyclerView that routes each NestedScrollingChild call through a NestedScrollingChildHelper,
 * so nested scroll and fling events reach a cooperating parent. The helper is created in the
 * constructor, and nested scrolling is switched on there for API 21 and above. Each interface
 * method forwards to the helper and returns its result unchanged.
 */
package com.lormevio.math.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.NestedScrollingChildHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class NestedRecyclerView extends RecyclerView implements NestedScrollingChild {

    private NestedScrollingChildHelper scrollHelper;

    public NestedRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Replaces any helper created while the superclass constructor ran, so that helper's
        // enabled state is lost; below API 21 the new helper keeps its default disabled state.
        scrollHelper = new NestedScrollingChildHelper(this);

        if (android.os.Build.VERSION.SDK_INT >= 21) {
            setNestedScrollingEnabled(true);
        }
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        // Called by the superclass constructor before this class's field is assigned, so the
        // helper is created here on demand.
        if (scrollHelper == null) {
            scrollHelper = new NestedScrollingChildHelper(this);
        }
        scrollHelper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return scrollHelper.isNestedScrollingEnabled();
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return scrollHelper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        scrollHelper.stopNestedScroll();
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return scrollHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, @Nullable int[] offsetInWindow) {
        // Reports the scroll that this view consumed and did not consume to the nested parent;
        // offsetInWindow, when non-null, receives how far this view moved on screen.
        return scrollHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, @Nullable int[] consumed, @Nullable int[] offsetInWindow) {
        // Offers the scroll to the parent first. The parent's share is written into consumed, and
        // the return value says whether it took any.
        return scrollHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return scrollHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        // Lets the parent take the whole fling before this view handles it; true means the parent
        // consumed it.
        return scrollHelper.dispatchNestedPreFling(velocityX, velocityY);
    }
}
