/*
 * Vertical index bar that draws one character per row of currentLetters and maps touches to rows.
 * onSizeChanged sizes the rows and onDraw highlights selectedIndex, where -1 means no row.
 * dispatchTouchEvent updates the selection, shows the optional dialog and notifies the listener
 * when the row changes.
 */
package com.lormevio.app_mine.other

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.lormevio.app_mine.R
import com.ui.wheelview.Utils

class SlideIndexBar : View {
    //普通状态文字颜色
    private var normalTextColor: Int = 0xff000000.toInt()

    //需要拖动的文字颜色
    private var selectTextColor: Int = 0xffffff00.toInt()

    //需要拖动的文字颜色背景
    private var backgroundSelectColor: Int = 0

    //文字大小
    private var textSize = 14

    //拖动字母的索引
    private var selectedIndex = -1

    private var itemWidth: Int = 0
    private var contentHeight: Int = 0
    private var textHeight: Int = 0
    /**
     * Rows are sized by the full 27-character letters string rather than by currentLetters, so a
     * shorter set fills only the top rows.
     */
    private var itemHeight: Int = 0

    //画笔
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    //触摸显示跟进的文字
    private var textDialog: TextView? = null

    /** 字幕排列顺序 */
    private val letters = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ"
    private var currentLetters = letters

    //接口 字母改变监听器
    private var onLetterChangedListener: OnLetterChangedListener? = null

    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        paint.textSize = textSize.toFloat()
        paint.color = normalTextColor
        paint.style = Paint.Style.FILL
        isClickable = true

        initAttributes(context, attrs)
    }

    private fun initAttributes(context: Context, attrs: AttributeSet?) {
        attrs?.let {
            val typedArray = context.obtainStyledAttributes(it, R.styleable.SlideIndexBar)
            textSize = typedArray.getDimensionPixelSize(R.styleable.SlideIndexBar_slide_bar_text_size, textSize)
            paint.textSize = textSize.toFloat()
            normalTextColor = typedArray.getColor(R.styleable.SlideIndexBar_slide_bar_text_normal_color, normalTextColor)
            selectTextColor = typedArray.getColor(R.styleable.SlideIndexBar_slide_bar_text_select_color, selectTextColor)
            backgroundSelectColor = typedArray.getColor(R.styleable.SlideIndexBar_slide_bar_background_select_color, backgroundSelectColor)
            typedArray.recycle()
        }
    }

    fun setLetters(letter: String) {
        // Clearing the selection stops an old index from highlighting or reading past the new
        // string.
        selectedIndex = -1
        currentLetters = letter
        invalidate()
    }

    fun setTextDialog(textDialog: TextView) {
        this.textDialog = textDialog
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        contentHeight = h - paddingTop - paddingBottom
        itemWidth = w
        // Example: height 560 with no padding gives itemHeight 560 / 27 = 20, leaving 20 pixels
        // unused.
        itemHeight = contentHeight / letters.length
        // Ascent is negative, so this gives the text height above the baseline less the descent,
        // which is used for centering.
        textHeight = (-paint.fontMetrics.ascent - paint.fontMetrics.descent).toInt()
    }

    override fun onDraw(canvas: Canvas) {
        val length = currentLetters.length
        for (i in 0 until length) {
            val text = currentLetters[i].toString()
            val textWidth = paint.measureText(text)
            val left = (itemWidth - textWidth) / 2// 计算文本左边位置
            var bottom = (itemHeight * (i+1) + paddingTop).toFloat()//计算文本底部
            //绘制背景 (transparent unless selected)
            paint.color = if (i == selectedIndex) backgroundSelectColor else 0
            // The circle has a 12dp radius and is centered on the row. Color 0 is transparent, so
            // only the selected row shows a background.
            canvas.drawCircle((itemWidth / 2).toFloat(), bottom-itemHeight/2, Utils.dpToPixels(context, 12f),paint)
            //绘制文本
            paint.color = if (i == selectedIndex) selectTextColor else normalTextColor
            // The baseline sits half the spare row height above the row bottom, which centers the
            // text vertically.
            canvas.drawText(text, left, bottom - (itemHeight - textHeight) / 2, paint)
        }
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        val y = event.y
        val lastIndex = selectedIndex
        // Example: y 300 within a contentHeight of 540 gives 300 / 540 * 27 = 15, which is 'O' in
        // the default string. y at the bottom edge gives 27.
        selectedIndex = if (y < paddingTop || y > contentHeight + paddingTop) {
            -1
        } else {
            ((y - paddingTop) / contentHeight * letters.length).toInt()
        }
        when (event.action) {
            // Lifting or cancelling the touch hides the dialog and resets the selection, so the
            // redraw removes the highlight.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                textDialog?.visibility = View.GONE
                selectedIndex = -1
            }

            else -> {
                // This skips indexes past the end of currentLetters, such as 27 or any row below a
                // shorter set.
                if (-1 != selectedIndex && selectedIndex + 1 <= currentLetters.length) {
                    val text = currentLetters.substring(selectedIndex, selectedIndex + 1)
                    if (lastIndex != selectedIndex && -1 != selectedIndex) {
                        // The listener fires only when the row changed since the previous event,
                        // so a drag within one row reports once.
                        onLetterChangedListener?.onLetterChanged(text, selectedIndex + 1)
                    }
                    textDialog?.let { dialog ->
                        dialog.text = text
                        dialog.visibility = View.VISIBLE
                    }
                }
            }

        }
        // The bar is redrawn on every event so the highlight follows the finger. The base result
        // is still returned.
        invalidate()
        return super.dispatchTouchEvent(event)
    }

    fun setOnLetterChangedListener(listener: OnLetterChangedListener) {
        this.onLetterChangedListener = listener
    }

}
