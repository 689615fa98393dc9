/*
 * Draws a ring or partial-arc progress bar: a white disc, a background arc and a progress arc,
 * animated from zero to a target value. The constructor sets the paint styles and reads colors,
 * bar width and angles from XML. onMeasure makes the view square and computes arcRect inset by
 * half the stroke. startProgressAnimation caps the target and runs ProgressAnimation. On each
 * frame it sets progressSweep, optionally formats text into a TextView through OperateListener,
 * and invalidates so onDraw paints the new arc. Text updates need both setTxtView and
 * setOnOperateListener.
 */
package com.ui.define

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.RelativeSizeSpan
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.animation.Animation
import android.view.animation.Transformation
import android.widget.TextView

import scroll.earth.com.lib_widget.R

/**
 * ================================================
 * 弓形进度控件
 * ================================================
 */
class CircleBarView : View {

    /**
     * 进度条背景画笔
     */
    private val bgPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * 进度条画笔
     */
    private val progressPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * 进度条内填充色画笔
     */
    private val fillPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * 动画
     */
    private val animation: ProgressAnimation = ProgressAnimation()
    /**
     * 弧形矩形
     */
    private val arcRect: RectF = RectF()
    /**
     * 背景颜色
     */
    private var bgColor: Int = Color.GRAY
    /**
     * 进度颜色
     */
    private var progressColor: Int = Color.RED
    /**
     * 当前进度
     */
    private var currentProgress: Int = 0
    /**
     * 最大进度
     */
    private var maxProgress: Int = 100
    /**
     * 进度条宽度
     */
    private var barWidth: Int = 0
    /**
     * view 默认宽度的一半
     */
    private var defaultSize: Int = 0
    /**
     * 进度条起始角度
     */
    private var startAngle: Float = 0.toFloat()
    /**
     * 进度条角度
     */
    private var sweepAngle: Float = 0.toFloat()
    /**
     * 进度条进度角度
     */
    private var progressSweep: Float = 0.toFloat()
    /**
     * 显示进度文字的控件
     */
    private var txtView: TextView? = null
    /**
     * 主要功能回调
     */
    private var operateListener: OperateListener? = null
    /**
     * 设置不显示进度文字
     */
    private var suppressText: Boolean = false

    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) :
            super(context, attrs, defStyle) {
        fillPaint.style = Paint.Style.FILL
        fillPaint.color = Color.WHITE
        bgPaint.style = Paint.Style.STROKE
        bgPaint.strokeCap = Paint.Cap.ROUND
        progressPaint.style = Paint.Style.STROKE
        progressPaint.strokeCap = Paint.Cap.ROUND
        // With 100dp here, the fallback side is 200dp, because measureDimension doubles
        // defaultSize.
        defaultSize = dpToPx(100f).toInt()
        readAttributes(context, attrs)
    }

    private fun readAttributes(context: Context, attrs: AttributeSet) {
        val a = context.obtainStyledAttributes(attrs, R.styleable.CircleBarView)
        bgColor = a.getColor(R.styleable.CircleBarView_cv_bg_color, bgColor)
        progressColor = a.getColor(R.styleable.CircleBarView_cv_progress_color, progressColor)
        barWidth = a.getDimensionPixelSize(R.styleable.CircleBarView_cv_bar_width, dpToPx(10f).toInt())
        startAngle = a.getFloat(R.styleable.CircleBarView_cv_start_angle, 0f)
        // The defaults of 0 and 360 draw a full ring that starts on the positive x axis and runs
        // clockwise, following Canvas angle rules.
        sweepAngle = a.getFloat(R.styleable.CircleBarView_cv_sweep_angle, 360f)

        // Both arcs use the same stroke width, so the progress arc exactly covers the background
        // track.
        progressPaint.strokeWidth = barWidth.toFloat()
        bgPaint.strokeWidth = barWidth.toFloat()
        bgPaint.color = bgColor
        progressPaint.color = progressColor
        a.recycle()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val width = measureDimension(widthMeasureSpec)
        val height = measureDimension(heightMeasureSpec)
        // Taking the smaller side keeps the view square, so 300x200 measures as 200x200.
        val size = Math.min(width, height)
        setMeasuredDimension(size, size)
        // Insetting by half the stroke keeps the stroke inside the view. For example, size 200 and
        // bar 20 give (10,10,190,190). If size is below 2*barWidth, arcRect keeps its earlier
        // value, which starts out empty.
        if (size >= 2 * barWidth) arcRect.set(
                barWidth / 2f, barWidth / 2f, size - barWidth / 2f,
                size - barWidth / 2f
        )
    }

    private fun measureDimension(measureSpec: Int): Int {
        return when {
            // EXACTLY uses the given size, AT_MOST caps the default side at the limit, and
            // UNSPECIFIED falls back to 2*defaultSize.
            View.MeasureSpec.EXACTLY == View.MeasureSpec.getMode(measureSpec) ->
                View.MeasureSpec.getSize(measureSpec)
            View.MeasureSpec.AT_MOST == View.MeasureSpec.getMode(measureSpec) ->
                Math.min(2 * defaultSize, View.MeasureSpec.getSize(measureSpec))
            else -> defaultSize * 2
        }
    }

    override fun onDraw(canvas: Canvas) {
        // With rect (10,10,190,190) and bar 20, the center is (180+20)/2=100 and the radius is 90.
        // The disc therefore fills up to the stroke's centerline.
        canvas.drawCircle(((arcRect.right - arcRect.left + barWidth) / 2).toFloat(), ((arcRect.bottom -
                arcRect.top + barWidth) / 2).toFloat(), ((arcRect.bottom - arcRect.top) / 2).toFloat(), fillPaint)
        // The full background arc is drawn first, so the progress arc painted next lies on top of
        // it.
        canvas.drawArc(arcRect, startAngle, sweepAngle, false, bgPaint)
        canvas.drawArc(arcRect, startAngle, progressSweep, false, progressPaint)
    }

    fun setTxtView(tv: TextView) {
        this.txtView = tv
    }

    /**
     * @param ncp 要显示的结果
     * @param durationMillis 动画持续时间
     * @param suppressText 是否不显示文字
     */
    fun startProgressAnimation(ncp: Int, durationMillis: Long = 3000, suppressText: Boolean = false) {
        animation.duration = durationMillis
        // The qualified this is needed because the parameter shadows the field of the same name.
        this@CircleBarView.suppressText = suppressText
        currentProgress = ncp
        // Only values above maxProgress are capped, so 150 becomes 100.
        if (currentProgress > maxProgress) currentProgress = maxProgress
        startAnimation(animation)
    }

    /**
     * 获取当前进度
     */
    fun getCurrentProgress(): Int {
        return currentProgress
    }

    /**
     * 添加回调
     */
    fun setOnOperateListener(operateListener: OperateListener) {
        this.operateListener = operateListener
    }

    /**
     * Each callback receives the animation fraction, the target and the maximum. drawProgress also
     * gets the live progressPaint and arcRect that onDraw uses.
     */
    interface OperateListener {
        /**
         * 格式化进度文字
         */
        fun formatText(interpolatedTime: Float, currentProgress: Int, maxProgress: Int): String

        /**
         * 绘制进度
         */
        fun drawProgress(interpolatedTime: Float, currentProgress: Int, maxProgress: Int,
                         progressPaint: Paint, arcRect: RectF)
    }

    /**
     * An inner class, so every frame reads and writes the view's fields directly.
     */
    inner class ProgressAnimation : Animation() {

        override fun applyTransformation(interpolatedTime: Float, t: Transformation?) {
            // Example: sweep 360, fraction 0.5 and progress 80 of 100 give 360*0.5*80/100 = 144
            // degrees.
            progressSweep = sweepAngle * interpolatedTime * currentProgress / maxProgress
            // Without a listener, neither the text nor drawProgress runs, and only the arc grows.
            operateListener?.apply {
                txtView?.apply {
                    val result = formatText(interpolatedTime, currentProgress, maxProgress)
                    // Suppressing text, or a formatted result equal to "-1", clears the TextView
                    // instead.
                    if (suppressText || TextUtils.equals("-1", result)) {
                        text = ""
                    } else {
                        textBuilder.clear()
                        textBuilder.append(result).append("%")
                        // The span ends at result.length, so the number is enlarged but the
                        // trailing "%" is not.
                        textBuilder.setSpan(textSpan, 0, result.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                        text = textBuilder
                    }
                }

                // Once progressPaint has a shader, drawProgress is no longer called on later
                // frames.
                if (progressPaint.shader == null) {
                    drawProgress(interpolatedTime, currentProgress, maxProgress, progressPaint, arcRect)
                }
            }
            // postInvalidate triggers onDraw, which paints the progressSweep computed above.
            this@CircleBarView.postInvalidate()
        }

    }

    /**
     * This builder is reused on every frame and cleared before each write.
     */
    private val textBuilder: SpannableStringBuilder = SpannableStringBuilder()

    /**
     * The span scales the number text to 1.334 times the TextView's size.
     */
    private val textSpan: RelativeSizeSpan = RelativeSizeSpan(1.334f)

    private fun dpToPx(dp: Float): Float {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, context.resources.displayMetrics)
    }
}
