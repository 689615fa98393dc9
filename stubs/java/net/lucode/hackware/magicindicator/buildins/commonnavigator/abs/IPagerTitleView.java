/*
 * Stand-in for MagicIndicator (net.lucode.hackware.magicindicator, not served): a row of tab
 * titles with a line under the selected one, kept in step with a ViewPager; tapping a title is
 * left to the title's own click listener. Only the members the app calls.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

public interface IPagerTitleView {
    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);
}
