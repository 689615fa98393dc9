/*
 * Builds a title bar in code: two square image actions pinned to the left and right edges, and a
 * single-line title in the middle. The constructor creates and adds all three views, so the
 * setters can be called in any order afterwards. An action becomes visible only when bindAction
 * gives it an image and a click handler.
 */
package com.evdanix.notice.ui;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Title bar: an image action on the left, a centred title, an image action on the right. The
 * setters take resource ids and return this for chaining; an action stays hidden until set.
 */
public class TitleView extends RelativeLayout {
    private final ImageView leftImage;
    private final TextView middleTitle;
    private final ImageView rightImage;

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 48 dp is converted to px for the square action buttons. At density 3 that is 144 px, and
        // a quarter of it, 36 px, pads the image on every side, leaving 72 px for the drawable.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
        int padding = size / 4;

        leftImage = new ImageView(context);
        leftImage.setPadding(padding, padding, padding, padding);
        leftImage.setVisibility(GONE);
        LayoutParams leftParams = new LayoutParams(size, size);
        leftParams.addRule(ALIGN_PARENT_LEFT);
        leftParams.addRule(CENTER_VERTICAL);
        addView(leftImage, leftParams);

        middleTitle = new TextView(context);
        middleTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        middleTitle.setGravity(Gravity.CENTER);
        middleTitle.setSingleLine(true);
        LayoutParams middleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The title is centred in the whole bar, not between the actions, so it stays centred
        // whether none, one or both actions are shown.
        middleParams.addRule(CENTER_IN_PARENT);
        addView(middleTitle, middleParams);

        rightImage = new ImageView(context);
        rightImage.setPadding(padding, padding, padding, padding);
        rightImage.setVisibility(GONE);
        LayoutParams rightParams = new LayoutParams(size, size);
        rightParams.addRule(ALIGN_PARENT_RIGHT);
        rightParams.addRule(CENTER_VERTICAL);
        addView(rightImage, rightParams);
    }

    public TitleView setBgColor(int colorRes) {
        setBackgroundColor(ContextCompat.getColor(getContext(), colorRes));
        return this;
    }

    /**
     * colorRes must be a color resource id, because it is resolved through ContextCompat.getColor;
     * a plain color value passed here fails the resource lookup.
     */
    public TitleView setMiddleTitle(String title, int colorRes) {
        middleTitle.setText(title);
        middleTitle.setTextColor(ContextCompat.getColor(getContext(), colorRes));
        return this;
    }

    public TitleView setLeftImageAction(int drawableRes, OnTitleClickListener listener) {
        bindAction(leftImage, drawableRes, listener);
        return this;
    }

    public TitleView setRightImageAction(int drawableRes, OnTitleClickListener listener) {
        bindAction(rightImage, drawableRes, listener);
        return this;
    }

    /**
     * Calling this again on the same image replaces its drawable and its click listener.
     */
    private void bindAction(ImageView image, int drawableRes, final OnTitleClickListener listener) {
        image.setImageResource(drawableRes);
        image.setVisibility(VISIBLE);
        image.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener the image is still shown, but taps on it do nothing.
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }

    public interface OnTitleClickListener {
        void onClick(View view);
    }
}
