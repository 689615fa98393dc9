/*
 * After the normal list drawing, draws over the list's top a copy of the nearest header row at or
 * above the first visible row, so the current section's header stays in view while scrolling. The
 * adapter must implement PinnedSectionListAdapter, or the list draws as a plain ListView.
 */
package com.evdanix.video.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that keeps the header row of the section being scrolled drawn at its top. Its adapter
 * says which row types are headers (PinnedSectionListAdapter).
 */
public class PinnedSectionListView extends ListView {

    public interface PinnedSectionListAdapter extends ListAdapter {
        boolean isItemViewTypePinned(int viewType);
    }

    public PinnedSectionListView(Context context) {
        super(context);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!(getAdapter() instanceof PinnedSectionListAdapter) || getChildCount() == 0) {
            return;
        }
        PinnedSectionListAdapter adapter = (PinnedSectionListAdapter) getAdapter();
        int first = getFirstVisiblePosition();
        // Nothing is pinned while the list sits fully at its top, since the first row then shows
        // itself.
        if (first == 0 && getChildAt(0).getTop() >= 0) {
            return;
        }
        // Walks upward from the first visible row: with headers at 0 and 5 and row 7 first
        // visible, the loop stops at 5. If no row is a header, nothing is drawn.
        for (int position = first; position >= 0; position--) {
            if (adapter.isItemViewTypePinned(adapter.getItemViewType(position))) {
                // A fresh view is built on every draw, measured to the list's width and laid out
                // at the origin. It is then drawn shifted by the padding, and save/restore keeps
                // the shift out of later drawing.
                View header = adapter.getView(position, null, this);
                header.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
                int save = canvas.save();
                canvas.translate(getPaddingLeft(), getPaddingTop());
                header.draw(canvas);
                canvas.restoreToCount(save);
                return;
            }
        }
    }
}
