/*
 * Bottom bar with two tabs whose labels come from XML attributes. The left tab toggles between two
 * labels, and the right tab acts as a button that can be switched on or off. Clicks arrive through
 * LeftTabClickListener and RightTabClickListener, update the two state flags and reach the
 * registered TabSelectionListener. The public select and enable methods change the same flags
 * without calling that listener. Every state change ends in refreshTabs, which rewrites both
 * labels and the right tab's enabled state, while show and hide slide the whole bar in and out
 * from the bottom.
 */
package com.ui.bottom;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import scroll.earth.com.lib_widget.R;

public class TwoTabBottomView extends ConstraintLayout {

    private TextView leftTextView;

    private TextView rightTextView;

    /**
     * Label texts read from the leftName1, leftName2 and rightName attributes; any attribute not
     * set in XML leaves its field null.
     */
    String leftName1, leftName2, rightName;

    private TabSelectionListener delegate;

    private TranslateAnimation showAnimation;

    private TranslateAnimation hideAnimation;

    /**
     * True once left was chosen. It makes the left view show leftName2 instead of leftName1 and
     * turns the next left click into a right selection.
     */
    private boolean leftSelected = false;

    /**
     * Gates right tab clicks and drives the right view's enabled state. It starts false, so the
     * right tab stays inert until setRightEnabled(true).
     */
    private boolean rightEnabled = false;

    public TwoTabBottomView(Context context) {
        this(context, null);
    }

    public TwoTabBottomView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TwoTabBottomView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.init(context, attrs);
    }

    /**
     * The left tab is a toggle: a first click selects left and reports onLeftSelected, and the
     * next click selects right and reports onRightSelected.
     */
    final void onLeftClick(View view) {
        if (this.leftSelected) {
            this.handleRightClick();
        } else {
            this.handleLeftClick();
        }
    }

    /**
     * A right click only notifies onRightClicked and never changes which tab is selected.
     */
    final void onRightClick(View view) {
        if (this.rightEnabled) {
            this.handleRightEnabledClick();
        }
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray typedArray =
                context.obtainStyledAttributes(attrs, R.styleable.TwoTabBottomView);
        leftName1 = typedArray.getString(R.styleable.TwoTabBottomView_leftName1);
        leftName2 = typedArray.getString(R.styleable.TwoTabBottomView_leftName2);
        rightName = typedArray.getString(R.styleable.TwoTabBottomView_rightName);
        typedArray.recycle();

        // 初始化为从下往上动画
        showAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
                1f, Animation.RELATIVE_TO_SELF, 0f);
        showAnimation.setDuration(500);

        // 初始化为从上往下动画
        hideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1f);
        hideAnimation.setDuration(500);

        View parent =
                LayoutInflater.from(context).inflate(R.layout.widget_bottom_view, this, false);
        leftTextView = parent.findViewById(R.id.tv_left);
        rightTextView = parent.findViewById(R.id.tv_right);
        // Runs only after both views are found, because refreshTabs dereferences them.
        refreshTabs();
        leftTextView.setOnClickListener(new LeftTabClickListener(this));
        rightTextView.setOnClickListener(new RightTabClickListener(this));

        this.addView(parent);
    }

    private void refreshTabs() {
        if (leftSelected) {
            leftTextView.setText(leftName2);
        } else {
            leftTextView.setText(leftName1);
        }
        rightTextView.setText(rightName);

        if (rightEnabled) {
            rightTextView.setEnabled(true);
        } else {
            rightTextView.setEnabled(false);
        }
    }

    private void handleLeftClick() {
        selectLeft();
        if (delegate != null) {
            delegate.onLeftSelected();
        }
    }

    /**
     * Sets the state without telling the delegate; handleLeftClick adds the callback.
     */
    public void selectLeft() {
        leftSelected = true;
        refreshTabs();
    }

    private void handleRightClick() {
        selectRight();
        if (delegate != null) {
            delegate.onRightSelected();
        }
    }

    public void selectRight() {
        leftSelected = false;
        refreshTabs();
    }

    private void handleRightEnabledClick() {
        if (delegate != null) {
            delegate.onRightClicked();
        }
    }

    /**
     * Takes effect at once on the right view; hide resets it to false.
     */
    public void setRightEnabled(boolean enabled) {
        rightEnabled = enabled;
        refreshTabs();
    }

    /**
     * Slides up from one full own height below the final position over 500 ms.
     */
    public void show() {
        startAnimation(showAnimation);
        setVisibility(VISIBLE);
    }

    /**
     * Clears both flags before hiding, so after the next show the bar shows leftName1 with the
     * right tab disabled.
     */
    public void hide() {
        rightEnabled = false;
        leftSelected = false;
        refreshTabs();
        startAnimation(hideAnimation);
        setVisibility(GONE);
    }

    public void setDelegate(TabSelectionListener listener) {
        this.delegate = listener;
    }

    public interface TabSelectionListener {
        void onLeftSelected();

        void onRightSelected();

        void onRightClicked();
    }
}
