/*
 * Grid layout manager that allows vertical scrolling only when both its private scrollEnabled flag
 * and the base class allow it.
 */
package com.lormevio.app_mine.other

import android.content.Context
import android.support.v7.widget.GridLayoutManager

class CustomGridLayoutManager : GridLayoutManager {
    private var scrollEnabled = true

    constructor(context: Context, spanCount: Int) : super(context, spanCount)

    override fun canScrollVertically(): Boolean {
        return scrollEnabled && super.canScrollVertically()
    }

}
