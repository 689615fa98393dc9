/**
 * Stand-in for MPAndroidChart (the maker's fork; not served):  the data a bar chart draws; the fork adds the empty look and a dot on each bar's top.
 */
package com.github.mikephil.charting.data;

public class BarData {
    final BarDataSet dataSet;
    float barWidth = 0.85f;
    boolean emptyData;
    boolean drawTopCircle;

    public BarData(BarDataSet dataSet) {
        this.dataSet = dataSet;
    }

    public BarDataSet getDataSet() {
        return dataSet;
    }

    public float getBarWidth() {
        return barWidth;
    }

    public boolean isEmptyData() {
        return emptyData;
    }

    public boolean isDrawTopCicle() {
        return drawTopCircle;
    }

    public void setBarWidth(float width) {
        barWidth = width;
    }

    public void setEmptyData(boolean empty) {
        emptyData = empty;
    }

    public void setDrawTopCicle(boolean enabled) {
        drawTopCircle = enabled;
    }
}
