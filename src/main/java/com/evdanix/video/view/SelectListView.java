package com.evdanix.video.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The full-screen chapter list of the course player; its adapter says which rows are pinned
 * headers.
 */
public class SelectListView extends ListView {

    public interface PinnedHeaderAdapter {
        boolean isPinnedHeader(int position);
    }

    public SelectListView(Context context) {
        super(context);
    }

    public SelectListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
