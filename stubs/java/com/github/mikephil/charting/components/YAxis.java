/**
 * Stand-in for MPAndroidChart (the maker's fork; not served):  a value axis.
 */
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
