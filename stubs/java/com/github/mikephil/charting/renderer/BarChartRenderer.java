/**
 * Stand-in for MPAndroidChart (the maker's fork; not served):  draws the bars; the fork marks the bar of the current position.
 */
package com.github.mikephil.charting.renderer;

public class BarChartRenderer {
    private int currentPosition = -1;

    public void setCurrentPostion(int position) {
        currentPosition = position;
    }

    public int getCurrentPostion() {
        return currentPosition;
    }
}
