/*
 * Styles the circular accuracy bar: it paints the progress stroke with a vertical two-color
 * gradient and formats the centre text as a whole number.
 */
package com.lormevio.app_grow

import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import com.blankj.utilcode.util.NetworkUtils
import com.ui.define.CircleBarView

class RankProgressStyle: CircleBarView.OperateListener {
    override fun drawProgress(value: Float, current: Int, max: Int, proPaint: Paint, rectF: RectF) {
        // The gradient runs from rectF.top to rectF.bottom at x equal to half the rect's width,
        // clamped at both ends.
        val lg = LinearGradient((rectF.right - rectF.left) / 2, rectF.top,
        (rectF.right - rectF.left) / 2, rectF.bottom,
                intArrayOf(Color.parseColor("#377AFC"), Color.parseColor("#56BCFE")),
                null,
                Shader.TileMode.CLAMP)
        proPaint.shader = lg
    }

    override fun formatText(value: Float, current: Int, max: Int): String {
        // The text is current*value/max*100 truncated; with value 1, current 87 and max 100 it
        // shows "87".
        return if (NetworkUtils.isConnected() || current == 0)
            "${(current*value/max*100).toInt()}" else  if (!NetworkUtils.isConnected() && current != 0){
            "${(current*value/max*100).toInt()}"
        }else{
            "-1"
        }
    }
}
