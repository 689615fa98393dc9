/*
 * Eases animation progress with a sine wave whose amplitude decays as 2.5^(-10·input), starting at
 * 0 and settling near 1.
 */
package com.lormevio.app_grow.other

import android.view.animation.Interpolator
import kotlin.math.pow
import kotlin.math.sin

class ElasticInterpolator(private val period: Float) : Interpolator {

    override fun getInterpolation(input: Float): Float {
        return (2.5.pow((-10 * input).toDouble()) * sin((input - period / 4) * (2 * Math.PI) / period) + 1).toFloat()
    }
}
