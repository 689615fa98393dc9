package com.ui.define;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import scroll.earth.com.lib_widget.R;

/**
 * One row of a settings list: a label on the left; on the right a value text, a picture next to it
 * (hidden at first, e.g. a portrait) and an arrow.
 */
public class CustomMenu extends RelativeLayout {

    private final TextView leftText;
    private final TextView rightText;
    private final ImageView rightNearImageView;
    private final ImageView rightImageView;

    public CustomMenu(Context context) {
        this(context, null);
    }

    public CustomMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.widget_custom_menu, this, true);
        setMinimumHeight((int) (52 * getResources().getDisplayMetrics().density));
        leftText = findViewById(R.id.cm_left_text);
        rightText = findViewById(R.id.cm_right_text);
        rightNearImageView = findViewById(R.id.cm_right_near_image);
        rightImageView = findViewById(R.id.cm_right_image);
    }

    public void setLeftText(CharSequence text) {
        leftText.setText(text);
    }

    public void setRightText(CharSequence text) {
        rightText.setText(text);
    }

    /**
     * The picture beside the arrow, for the caller to load into.
     */
    public ImageView getRightNearImageView() {
        return rightNearImageView;
    }

    public boolean getRightNearImageViewVisible() {
        return rightNearImageView.getVisibility() == VISIBLE;
    }

    public void setRightNearImageViewVisible(boolean visible) {
        rightNearImageView.setVisibility(visible ? VISIBLE : GONE);
    }

    public boolean getRightTextVisible() {
        return rightText.getVisibility() == VISIBLE;
    }

    public void setRightTextVisible(boolean visible) {
        rightText.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * The arrow; callers hide it once the row can no longer be edited.
     */
    public boolean getRightImageViewVisible() {
        return rightImageView.getVisibility() == VISIBLE;
    }

    public void setRightImageViewVisible(boolean visible) {
        rightImageView.setVisibility(visible ? VISIBLE : GONE);
    }
}
