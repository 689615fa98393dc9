/**
 * Stand-in for MPAndroidChart (the maker's fork; not served):  the bars of one series and their style.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.IValueFormatter;

import java.util.ArrayList;
import java.util.List;

public class BarDataSet {
    final List<BarEntry> entries;
    int[] colors = {0xFF2396FA};
    boolean drawValues = true;
    float valueTextSize = 12f;
    int valueTextColor = 0xFF999999;
    float barBorderWidth;
    int barBorderColor;
    IValueFormatter valueFormatter;

    /**
     * Drops the label, which MPAndroidChart keeps.
     */
    public BarDataSet(List<BarEntry> entries, String label) {
        this.entries = new ArrayList<>(entries);
    }

    public List<BarEntry> getValues() {
        return entries;
    }

    public int getColor() {
        return colors[0];
    }

    public boolean isDrawValuesEnabled() {
        return drawValues;
    }

    public float getValueTextSize() {
        return valueTextSize;
    }

    public int getValueTextColor() {
        return valueTextColor;
    }

    public float getBarBorderWidth() {
        return barBorderWidth;
    }

    public int getBarBorderColor() {
        return barBorderColor;
    }

    /**
     * Gives null until a formatter is set, while MPAndroidChart gives a default one, and BarChart
     * draws no values without one.
     */
    public IValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    public void setColors(int[] colors) {
        this.colors = colors;
    }

    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }

    public void setDrawIcons(boolean enabled) {
    }

    public void setHighlightEnabled(boolean enabled) {
    }

    public void setValueTextSize(float size) {
        valueTextSize = size;
    }

    public void setValueTextColor(int color) {
        valueTextColor = color;
    }

    public void setBarBorderWidth(float width) {
        barBorderWidth = width;
    }

    public void setBarBorderColor(int color) {
        barBorderColor = color;
    }

    public void setValueFormatter(IValueFormatter formatter) {
        valueFormatter = formatter;
    }
}
