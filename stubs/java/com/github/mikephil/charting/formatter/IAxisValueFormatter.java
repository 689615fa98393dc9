/**
 * Stand-in for MPAndroidChart (the maker's fork; not served):  the label of an x position on an axis.
 */
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

public interface IAxisValueFormatter {
    String getFormattedValue(float value, AxisBase axis);
}
