/*
 * Draws a segmented progress bar as a row of plain child views, rebuilt from scratch on every
 * setProgress call from the count set earlier and the bar's current width.
 */
package com.lormevio.app_exercises.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.blankj.utilcode.util.SizeUtils;
import com.lormevio.app_exercises.R;

public class ExercisesProgress extends LinearLayout {
    private int count;
    private int progress;
    private Context context;

    public ExercisesProgress(Context context) {
        this(context, null);
    }

    public ExercisesProgress(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExercisesProgress(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setOrientation(HORIZONTAL);
    }

    /**
     * Changing the count does not redraw; the new value takes effect at the next setProgress call.
     */
    public void setCount(int count) {
        this.count = count;
    }

    public void setProgress(int progress) {
        // The stored value is one more than the argument, so the argument is a zero-based index:
        // setProgress(1) fills segments 0 and 1.
        this.progress = progress + 1;
        removeAllViews();

        View v;
        LayoutParams layoutParams;
        for (int i = 0; i < count; i++) {
            v = new View(context);

            int padding = SizeUtils.dp2px(3.0F);
            int marginLeft = (count - 1) * padding;
            // Widths come from getWidth(), so the bar must already be laid out; with width 300 px,
            // count 4 and a 9 px gap, (300 - 27) / 4 gives 68 px per segment. A count of 0 skips
            // the loop and never divides.
            int width = (getWidth() - marginLeft) / count;
            layoutParams = new LayoutParams(width, LayoutParams.MATCH_PARENT);
            if (i < this.progress) {
                v.setBackgroundResource(R.drawable.ex_shape_white_background);
            } else {
                v.setBackgroundResource(R.drawable.ex_shape_gray_background);
            }

            if (i > 0) {
                layoutParams.setMargins(padding, 0, 0, 0);
            }

            addView(v, layoutParams);
        }
    }
}
