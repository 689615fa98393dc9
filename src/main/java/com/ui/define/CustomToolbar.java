package com.ui.define;

import android.content.Context;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import scroll.earth.com.lib_widget.R;

/**
 * Title bar: a back action and an optional second left action, a centred title, and on the right
 * an optional text action and two image actions. Only the back action and the first right image
 * show from the start; the others appear when set visible (the right text also when its text is
 * set).
 */
public class CustomToolbar extends RelativeLayout {

    public final View leftView;
    public final View leftImage2View;
    public final ImageView rightImage;
    private final ImageView rightImage2;
    private final TextView centerText;
    private final TextView rightText;

    public CustomToolbar(Context context) {
        this(context, null);
    }

    public CustomToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.widget_custom_toolbar, this, true);
        leftView = findViewById(R.id.ct_left);
        leftImage2View = findViewById(R.id.ct_left2);
        centerText = findViewById(R.id.ct_center);
        rightText = findViewById(R.id.ct_right_text);
        rightImage = findViewById(R.id.ct_right_image);
        rightImage2 = findViewById(R.id.ct_right_image2);
    }

    public void setLeftImageListener(View.OnClickListener listener) {
        leftView.setOnClickListener(listener);
    }

    /**
     * @param visibility View.VISIBLE, INVISIBLE or GONE
     */
    public void setLeftImageVisible(int visibility) {
        leftView.setVisibility(visibility);
    }

    public void setLeftImage2Listener(View.OnClickListener listener) {
        leftImage2View.setOnClickListener(listener);
    }

    public void setLeftImage2Visible(int visibility) {
        leftImage2View.setVisibility(visibility);
    }

    public void setcenterText(CharSequence text) {
        centerText.setText(text);
    }

    /**
     * Also shows the right text.
     */
    public void setRightText(CharSequence text) {
        rightText.setText(text);
        rightText.setVisibility(VISIBLE);
    }

    public void setRightTextVisible(int visibility) {
        rightText.setVisibility(visibility);
    }

    /**
     * A disabled right text ignores clicks and turns grey, unless setRightTextColor set a colour.
     */
    public void setRightTextEnable(boolean enable) {
        rightText.setEnabled(enable);
    }

    public void setRightTextColor(@ColorRes int colorRes) {
        rightText.setTextColor(ContextCompat.getColor(getContext(), colorRes));
    }

    public void setRightTextListener(View.OnClickListener listener) {
        rightText.setOnClickListener(listener);
    }

    public void setRightImage2(@DrawableRes int resId) {
        rightImage2.setImageResource(resId);
    }

    public void setRightImage2Visible(int visibility) {
        rightImage2.setVisibility(visibility);
    }

    public void setRightImage2Listener(View.OnClickListener listener) {
        rightImage2.setOnClickListener(listener);
    }
}
