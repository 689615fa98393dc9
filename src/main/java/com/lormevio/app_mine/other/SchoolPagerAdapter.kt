/*
 * Pager adapter serving a caller-owned list of SchoolFragment pages by position. With limitMode 1,
 * as set here, every page is shown, and any other value hides the last page. destroyItem does
 * nothing, so the base adapter never tears down a page that leaves the offscreen range.
 */
package com.lormevio.app_mine.other

import android.content.Context
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.view.ViewGroup
import com.lormevio.app_mine.R
import com.lormevio.app_mine.ui.SchoolFragment

class SchoolPagerAdapter(context: Context, fm: FragmentManager, private val fragments: ArrayList<SchoolFragment>) : FragmentPagerAdapter(fm) {
    private val titles = ArrayList<String>()
    private var limitMode:Int = 1//1 shows every page, otherwise the last one is hidden

    init {
        with(titles){
            add(context.getString(R.string.mi_personal_grade_input_hint))
            add("")
            add("")
            add("")
        }
    }

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    /**
     * Example: four fragments give 4 pages, or 3 when limitMode is not 1, because getItem then
     * never receives the last index.
     */
    override fun getCount(): Int {
        return if (1 == limitMode) {
            fragments.size
        } else {
            fragments.size - 1
        }
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // Pages are kept instead of being destroyed.
    }

}
