/*
 * A LinearLayout whose background is a BubbleDrawable built from this view's XML attributes. The
 * constructor reads arrow width, height, location, position and centering, plus the corner angle
 * and fill color, once. Each size change with a positive width and height builds a new drawable
 * over the area inside the padding and sets it as the background. Attributes are not re-read
 * later, so only the drawable's bounds follow the view's size.
 */
package com.ui.define

import android.content.Context
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.LinearLayout

import scroll.earth.com.lib_widget.R

/**
 * 以气泡图形作为背景的 LinearLayout
 */
class BubbleLinearLayout : LinearLayout {
    private var arrowLocation: BubbleDrawable.ArrowLocation = BubbleDrawable.ArrowLocation.LEFT
    private var arrowWidth: Float = 0.toFloat()
    private var arrowHeight: Float = 0.toFloat()
    private var angle: Float = 0.toFloat()
    private var arrowPosition: Float = 0.toFloat()
    private var bubbleColor: Int = 0
    private var arrowCenter: Boolean = false
    private var bubble: BubbleDrawable? = null

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        val a = context.obtainStyledAttributes(attrs, R.styleable.BubbleLinearLayout)
        arrowWidth = a.getDimension(R.styleable.BubbleLinearLayout_arrowWidth, BubbleDrawable.Builder.DEFAULT_ARROW_WIDTH)
        arrowHeight = a.getDimension(R.styleable.BubbleLinearLayout_arrowHeight, BubbleDrawable.Builder.DEFAULT_ARROW_HEIGHT)
        angle = a.getDimension(R.styleable.BubbleLinearLayout_angle, BubbleDrawable.Builder.DEFAULT_ANGLE)
        arrowPosition = a.getDimension(R.styleable.BubbleLinearLayout_arrowPosition, BubbleDrawable.Builder.DEFAULT_ARROW_POSITION)
        bubbleColor = a.getColor(R.styleable.BubbleLinearLayout_bubbleColor, BubbleDrawable.Builder.DEFAULT_BUBBLE_COLOR)
        // The attribute's integer is converted by BubbleDrawable.ArrowLocation.mapIntToValue, and
        // 0 is passed when the attribute is missing.
        arrowLocation = BubbleDrawable.ArrowLocation.mapIntToValue(a.getInt(R.styleable.BubbleLinearLayout_arrowLocation, 0))
        arrowCenter = a.getBoolean(R.styleable.BubbleLinearLayout_arrowCenter, false)
        // Recycling comes after all reads because the TypedArray cannot be used once it has been
        // recycled.
        a.recycle()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // A zero size, such as during an early layout pass, skips rebuilding, so the previous
        // background stays.
        if (w > 0 && h > 0)
            updateBubble(w, h)
    }

    /**
     * Parameters come in left, right, top, bottom order, while RectF below takes left, top, right,
     * bottom.
     */
    private fun rebuildBubble(left: Int, right: Int, top: Int, bottom:
    Int) {
        // Padding larger than the view gives an inverted rect, so the old bubble is kept rather
        // than replaced.
        if (right < left || bottom < top)
            return
        val rect = RectF(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat())
        bubble = BubbleDrawable.Builder()
                .setRect(rect)
                .setArrowLocation(arrowLocation)
                .setFillType(BubbleDrawable.FillType.COLOR)
                .setAngle(angle)
                .setArrowHeight(arrowHeight)
                .setArrowWidth(arrowWidth)
                .setArrowPosition(arrowPosition)
                .setBubbleColor(bubbleColor)
                .setArrowCenter(arrowCenter)
                .build()
    }

    private fun updateBubble(w: Int, h: Int) {
        // Example: w=200, h=100 and 10px padding on each side give the rect (10,10,190,90), so the
        // bubble sits inside the padding.
        rebuildBubble(paddingLeft, w - paddingRight, paddingTop, h -
                paddingBottom)
        // A new drawable object is assigned on every size change, replacing the previous
        // background.
        background = bubble
    }
}
