package com.ui;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;

/**
 * Snaps the items of a LinearLayoutManager list to one edge instead of the centre: Gravity.START
 * or TOP to the start edge, END or BOTTOM to the end edge (left and right as on screen). Each time
 * the list comes to rest on a new item, the listener hears its position.
 */
public class GravitySnapHelper extends LinearSnapHelper {

    private final boolean snapToEnd;
    private final boolean snapLastItem;
    private final SnapCallbacks.OnSnapListener listener;
    private int lastSnappedPosition = RecyclerView.NO_POSITION;
    private RecyclerView recyclerView;

    /**
     * @param snapLastItem whether the item at the far end of the list can be snapped to as well;
     *                     false leaves the list at its natural end there
     * @param listener     may be null
     */
    public GravitySnapHelper(int gravity, boolean snapLastItem, SnapCallbacks.OnSnapListener listener) {
        this.snapToEnd = gravity == Gravity.END || gravity == Gravity.BOTTOM || gravity == Gravity.RIGHT;
        this.snapLastItem = snapLastItem;
        this.listener = listener;
    }

    @Override
    public void attachToRecyclerView(@Nullable RecyclerView recyclerView) {
        super.attachToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
        if (recyclerView != null && listener != null) {
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView view, int newState) {
                    if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                        return;
                    }
                    View snapView = findSnapView(view.getLayoutManager());
                    int position = snapView == null ? RecyclerView.NO_POSITION
                            : view.getChildAdapterPosition(snapView);
                    if (position != RecyclerView.NO_POSITION && position != lastSnappedPosition) {
                        lastSnappedPosition = position;
                        listener.onSnapped(position);
                    }
                }
            });
        }
    }

    @Override
    public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager,
                                              @NonNull View targetView) {
        int[] out = new int[2];
        if (layoutManager.canScrollHorizontally()) {
            out[0] = distance(targetView, OrientationHelper.createHorizontalHelper(layoutManager));
        }
        if (layoutManager.canScrollVertically()) {
            out[1] = distance(targetView, OrientationHelper.createVerticalHelper(layoutManager));
        }
        return out;
    }

    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        if (layoutManager == null || layoutManager.getChildCount() == 0) {
            return null;
        }
        boolean horizontal = layoutManager.canScrollHorizontally();
        // At the far end of the list from the snap edge, with snapLastItem false, the list
        // stays where it is.
        if (!snapLastItem && recyclerView != null) {
            int direction = snapToEnd ? -1 : 1;
            boolean canScroll = horizontal ? recyclerView.canScrollHorizontally(direction)
                    : recyclerView.canScrollVertically(direction);
            if (!canScroll) {
                return null;
            }
        }
        OrientationHelper helper = horizontal ? OrientationHelper.createHorizontalHelper(layoutManager)
                : OrientationHelper.createVerticalHelper(layoutManager);
        // The child nearest the snap edge, and the one after it towards the middle.
        View edge = null;
        View next = null;
        for (int i = 0; i < layoutManager.getChildCount(); i++) {
            View child = layoutManager.getChildAt(i);
            if (edge == null || nearer(child, edge, helper)) {
                next = edge;
                edge = child;
            } else if (next == null || nearer(child, next, helper)) {
                next = child;
            }
        }
        int shown = snapToEnd ? helper.getEndAfterPadding() - helper.getDecoratedStart(edge)
                : helper.getDecoratedEnd(edge) - helper.getStartAfterPadding();
        // The edge item wins when at least half of it shows.
        if (shown * 2 >= helper.getDecoratedMeasurement(edge) || next == null) {
            return edge;
        }
        return next;
    }

    private boolean nearer(View a, View b, OrientationHelper helper) {
        return snapToEnd ? helper.getDecoratedEnd(a) > helper.getDecoratedEnd(b)
                : helper.getDecoratedStart(a) < helper.getDecoratedStart(b);
    }

    private int distance(View targetView, OrientationHelper helper) {
        if (snapToEnd) {
            return helper.getDecoratedEnd(targetView) - helper.getEndAfterPadding();
        }
        return helper.getDecoratedStart(targetView) - helper.getStartAfterPadding();
    }
}
