/**
 * Stand-in for MPAndroidChart (the maker's fork; not served):  one bar.
 */
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {
    public BarEntry(float x, float y) {
        super(x, y);
    }
}
