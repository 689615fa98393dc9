/*
 * Sizes a ViewPager to the height of its tallest child instead of filling its parent. Each child
 * is measured with unbounded height, and that maximum becomes an exact height for the pager's own
 * measurement.
 */
package com.lormevio.app_grow.other

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.View

class CustomViewPager @JvmOverloads constructor(context: Context, attrs:
        AttributeSet? = null) : ViewPager(context, attrs) {

     override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
         var height = 0
         for (i in 0 until this.childCount) {
             val child = this.getChildAt(i)
             // UNSPECIFIED lets each child report its natural height; with no children the height
             // stays 0.
             child.measure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
             val h = child.measuredHeight
             if (h > height) height = h
         }
         System.out.println("resetHeight============height: " + height)
         super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
     }

}
