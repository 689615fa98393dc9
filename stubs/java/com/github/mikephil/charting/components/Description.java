/**
 * Stand-in for MPAndroidChart (the maker's fork; not served):  the chart's description text.
 */
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
