/**
 * Stand-in for SmartRefreshLayout (not served): what the classic header and footer share, a
 * centred row of a progress spinner (shown while working) and a status text.
 */
package com.scwang.smartrefresh.layout.internal;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshInternal;

public abstract class InternalClassics<T extends InternalClassics<T>> extends LinearLayout implements RefreshInternal {

    protected final ProgressBar progressView;
    protected final TextView titleText;

    /**
     * This row has only a progress spinner beside the text. The library's classic views also show
     * an arrow that turns when letting go would start the work.
     */
    protected InternalClassics(Context context, float heightDp) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        setMinimumHeight(dp(heightDp));
        progressView = new ProgressBar(context);
        progressView.setVisibility(GONE);
        int size = dp(20);
        LayoutParams progressParams = new LayoutParams(size, size);
        progressParams.rightMargin = dp(10);
        addView(progressView, progressParams);
        titleText = new TextView(context);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        addView(titleText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /** Size of the progress spinner, in dp. */
    @SuppressWarnings("unchecked")
    public T setDrawableSize(float dp) {
        // Only the progress spinner is resized here. In the library, this call sizes the arrow as
        // well.
        LayoutParams params = (LayoutParams) progressView.getLayoutParams();
        params.width = dp(dp);
        params.height = params.width;
        progressView.setLayoutParams(params);
        return (T) this;
    }

    @NonNull
    @Override
    public View getView() {
        return this;
    }

    /** The first colour is the background, the second the text. */
    @Override
    public void setPrimaryColors(int... colors) {
        if (colors.length > 0) {
            setBackgroundColor(colors[0]);
        }
        if (colors.length > 1) {
            titleText.setTextColor(colors[1]);
        }
    }

    protected void showStatus(String text, boolean working) {
        titleText.setText(text);
        progressView.setVisibility(working ? VISIBLE : GONE);
    }

    protected int dp(float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()));
    }
}
