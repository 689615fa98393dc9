/*
 * CoordinatorLayout behavior that resizes its child whenever an ExSlidingBlock sibling moves. It
 * sets the child's height to the vertical distance from the child's top to the block's top.
 * Distances of 50dp or less are ignored, and the previous height is kept.
 */
package com.lormevio.app_exercises.view.stem;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.blankj.utilcode.util.SizeUtils;

/**
 * 练习——题干
 */
public class ExStemBehavior extends CoordinatorLayout.Behavior<View> {
    public ExStemBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int collapsedHeight=200;
    /**
     * 观察目标改变时调用
     */
    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        // Pixel distance from the child's top to the block's top, negative when the block is
        // higher. E.g. child at y=100 and block at y=400 gives 300, which is applied only if it
        // exceeds dp2px(50).
        int dHeight = (int) (dependency.getY() - child.getY());
        //差值大于50dp时才调整高度
        if (dHeight>SizeUtils.dp2px(50)){
            setViewHeight(child, dHeight);
        }
        // Returning true tells CoordinatorLayout that the child may have changed.
        return true;
    }

    /**
     * 设置view的高度
     */
    private void setViewHeight(View child, int newHeight){
        // CoordinatorLayout's own layout params extend MarginLayoutParams, so this cast holds for
        // its direct children.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
        layoutParams.height = newHeight;
        child.setLayoutParams(layoutParams);
    }


    @Override
    public boolean onMeasureChild(CoordinatorLayout parent, View child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
        return super.onMeasureChild(parent, child, parentWidthMeasureSpec, widthUsed, parentHeightMeasureSpec, heightUsed);
    }

    /**
     * 判断哪个目标view将被观察
     * (也就是说，当dependency这个view的属性改变的时候，我们的behavior就会执行.)
     * 可以根据这个dependency的不同，决定是否执行我们的behavior
     */
    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        // Only ExSlidingBlock siblings trigger onDependentViewChanged for the child.
        return dependency instanceof ExSlidingBlock;
    }
}
