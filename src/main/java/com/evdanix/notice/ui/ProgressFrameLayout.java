package com.evdanix.notice.ui;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evdanix.notice.R;

/**
 * Frame around a content view that can switch to an empty state: a centred text, id text_title.
 */
public class ProgressFrameLayout extends FrameLayout {
    private TextView emptyView;

    public ProgressFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Hides the other children and shows the text in the empty view.
     */
    public void showEmpty(String text) {
        if (emptyView == null) {
            emptyView = new TextView(getContext());
            emptyView.setId(R.id.text_title);
            emptyView.setGravity(Gravity.CENTER);
            emptyView.setTextColor(ContextCompat.getColor(getContext(), R.color.cl_333333));
            addView(emptyView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setVisibility(child == emptyView ? VISIBLE : GONE);
        }
        emptyView.setText(text);
    }
}
