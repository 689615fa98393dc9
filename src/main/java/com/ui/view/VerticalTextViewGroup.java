/*
 * Each setLabels call drops the current children and builds one TextView per Label, styled from
 * that label's flags, in the vertical, horizontally centred layout that the constructor sets up.
 */
package com.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Short labels stacked top to bottom and centred, e.g. a chart's axis caption written vertically.
 */
public class VerticalTextViewGroup extends LinearLayout {

    public VerticalTextViewGroup(Context context) {
        this(context, null);
    }

    public VerticalTextViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
    }

    /**
     * Replaces the labels shown.
     */
    public void setLabels(List<Label> labels) {
        // Without this, each call would add its labels below those of the previous call.
        removeAllViews();
        for (Label label : labels) {
            TextView view = new TextView(getContext());
            view.setText(label.text);
            view.setGravity(Gravity.CENTER);
            // The plain style is set first, grey at 12sp; emphasized then overrides colour, size
            // and typeface.
            view.setTextColor(Color.parseColor("#FF666666"));
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            if (label.emphasized) {
                view.setTextColor(Color.parseColor("#FF222222"));
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                view.setTypeface(Typeface.DEFAULT_BOLD);
            }
            // The small size is applied last, so it replaces both 12sp and the emphasized 15sp
            // while colour and bold stay; Label("x", true, true, 30) gives bold dark text at 30px.
            // textSizePx is ignored unless small is true.
            if (label.small) {
                view.setTextSize(TypedValue.COMPLEX_UNIT_PX, label.textSizePx);
            }
            // Each label wraps its text, and the parent's CENTER_HORIZONTAL gravity centres it.
            addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * One label: plain, emphasized (bold and larger), or small with its own size in px.
     */
    public static class Label {
        final String text;
        final boolean emphasized;
        final boolean small;
        final int textSizePx;

        public Label(String text) {
            this(text, false);
        }

        /**
         * A plain or emphasized label passes 0 for the size; that value is never read because
         * small is false.
         */
        public Label(String text, boolean emphasized) {
            this(text, emphasized, false, 0);
        }

        public Label(String text, boolean emphasized, boolean small, int textSizePx) {
            this.text = text;
            this.emphasized = emphasized;
            this.small = small;
            this.textSizePx = textSizePx;
        }
    }
}
