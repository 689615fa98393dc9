/**
 * Stand-in for MPAndroidChart (the maker's fork; not served): a view that draws the bars of its
 * data over the x range, the values above them and the x labels under them, the current
 * position's label in the axis line colour. Touch, zoom and animation are not done.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.renderer.BarChartRenderer;

public class BarChart extends View {
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final BarChartRenderer renderer = new BarChartRenderer();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private BarData data;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public BarChartRenderer getRenderer() {
        return renderer;
    }

    public BarData getData() {
        return data;
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    /**
     * Redraws at once without animating, while MPAndroidChart grows the bars in over the given
     * milliseconds.
     */
    public void animateY(int millis) {
        invalidate();
    }

    /**
     * This setter and the ones below are ignored here, so the chart never zooms or drags and draws
     * no shadows or grid background, while MPAndroidChart applies each of them.
     */
    public void setPinchZoom(boolean enabled) {
    }

    public void setDrawBarShadow(boolean enabled) {
    }

    public void setDrawGridBackground(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setDragXEnabled(boolean enabled) {
    }

    public void setDragYEnabled(boolean enabled) {
    }

    public void setMinOffset(float offset) {
    }

    public void setFitBars(boolean enabled) {
    }

    private float sp(float size) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With null data this stub draws nothing, while MPAndroidChart draws its no-data text.
        if (data == null || data.getDataSet().getValues().isEmpty()) {
            return;
        }
        BarDataSet set = data.getDataSet();
        int count = set.getValues().size();
        float max = 0;
        for (BarEntry e : set.getValues()) {
            max = Math.max(max, e.getY());
        }
        // Bars scale from zero to the largest y, at least 1, whatever minimum and maximum the axes
        // hold, while MPAndroidChart takes the range from the axes.
        max = Math.max(max, 1f);
        float labelHeight = sp(xAxis.getValueFormatter() == null ? 0 : 14);
        float top = sp(set.getValueTextSize()) + 4;
        float bottom = getHeight() - labelHeight - 4;
        float slot = getWidth() / (float) count;
        paint.setTextAlign(Paint.Align.CENTER);
        for (BarEntry e : set.getValues()) {
            float cx = (e.getX() + 0.5f) * slot;
            float half = data.getBarWidth() * slot / 2;
            float y = bottom - (bottom - top) * e.getY() / max;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(set.getColor());
            canvas.drawRect(cx - half, y, cx + half, bottom, paint);
            if (set.getBarBorderWidth() > 0) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(set.getBarBorderWidth());
                paint.setColor(set.getBarBorderColor());
                canvas.drawRect(cx - half, y, cx + half, bottom, paint);
            }
            paint.setStyle(Paint.Style.FILL);
            if (set.isDrawValuesEnabled() && set.getValueFormatter() != null && !data.isEmptyData()) {
                paint.setTextSize(sp(set.getValueTextSize()));
                paint.setColor(set.getValueTextColor());
                canvas.drawText(set.getValueFormatter().getFormattedValue(e.getY(), e, 0, null), cx, y - 4, paint);
            }
            if (xAxis.getValueFormatter() != null) {
                paint.setTextSize(sp(12));
                paint.setColor((int) e.getX() == xAxis.getCurrentPostion() ? 0xFF2396FA : 0xFF111111);
                canvas.drawText(xAxis.getValueFormatter().getFormattedValue(e.getX(), xAxis), cx, getHeight() - 4, paint);
            }
        }
    }
}
