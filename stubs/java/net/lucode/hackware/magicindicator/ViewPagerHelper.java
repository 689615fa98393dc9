/*
 * Stand-in for MagicIndicator (net.lucode.hackware.magicindicator, not served): a row of tab
 * titles with a line under the selected one, kept in step with a ViewPager; tapping a title is
 * left to the title's own click listener. Only the members the app calls.
 */
package net.lucode.hackware.magicindicator;

import android.support.v4.view.ViewPager;

public final class ViewPagerHelper {

    private ViewPagerHelper() {
    }

    public static void bind(final MagicIndicator indicator, ViewPager pager) {
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                indicator.onPageSelected(position);
            }
        });
        indicator.onPageSelected(pager.getCurrentItem());
    }
}
