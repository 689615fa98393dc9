/**
 * Stand-in for MPAndroidChart (the maker's fork; not served):  the chart's content area (the stand-in draws into the whole view).
 */
package com.github.mikephil.charting.utils;

public class ViewPortHandler {
}
