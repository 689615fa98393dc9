/*
 * Shows weekly exercise time as bar charts inside a RecyclerView. The mode field picks one of
 * three layouts: -1 and -2 each show a single row, either an empty chart or a grey placeholder of
 * eleven zero-height bars, while any other mode shows one chart per entry in items. addItem
 * switches to data mode. bindChart builds the BarDataSet for the current mode. The x axis is
 * labelled by WeekAxisFormatter, which turns a bar index into a week number, and bar values are
 * printed by the shared PercentValueFormatter.
 */
package com.lormevio.app_exercises.adapter;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lormevio.app_exercises.R;
import com.lormevio.app_exercises.bean.UserExerciseTimeBean;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.List;

public class ExerciseTimeChartAdapter extends RecyclerView.Adapter{

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Every row comes from createHolder, so the holder is always a ChartViewHolder and the
        // cast holds.
        bindChart((ChartViewHolder) holder,position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }


    /**
     * Switches to mode 2 so that getItemCount returns items.size() and the new entry becomes the
     * last position: inserted after the charts shown, or in place of the single placeholder item.
     */
    public void addItem(UserExerciseTimeBean bean) {
        int oldCount = getItemCount();
        mode = 2;
        this.items.add(bean);
        // Worked cases: in mode 2 with 3 items, oldCount is 3 and the new count is 4, so row 3 is
        // inserted. From placeholder mode with an empty list, oldCount is 1 and the new count is
        // 1, so a full refresh swaps the placeholder for the chart.
        if (getItemCount() == oldCount + 1) {
            notifyItemInserted(oldCount);
        } else {
            notifyDataSetChanged();
        }
    }

    /**
     * Read only in data mode; in modes -1 and -2 it can hold entries that are not shown.
     */
    private List<UserExerciseTimeBean> items = new ArrayList<>();

    /**
     * A full refresh is needed because changing the mode can change the row count from 1 to
     * items.size() or back.
     */
    public void setMode(int mode) {
        this.mode = mode;
        notifyDataSetChanged();
    }

    //-1无数据，-2显示占位柱状图
    private int mode = -1;

    public ChartViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ex_layout_time_chart, parent, false);
        return new ChartViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // In modes -1 and -2 there is exactly one row even when items is empty; in data mode an
        // empty list gives no rows at all.
        return (mode == -1 || mode == -2) ? 1 : items.size();
    }


    public UserExerciseTimeBean getItemAt(int position) {
        // Returns null rather than throwing when position is outside items.
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }


    public void bindChart(@NonNull ChartViewHolder holder, int position) {
        BarData data;
        BarDataSet dataSet;
        // Placeholder entries are the default. With a negative mode, WeekAxisFormatter returns
        // empty labels, so the x axis stays blank in modes -1 and -2.
        dataSet = new BarDataSet(createPlaceholderEntries(), "");
        dataSet.setHighlightEnabled(false);
        dataSet.setDrawValues(false);
        dataSet.setDrawIcons(false);
        dataSet.setValueFormatter(valueFormatter);
        holder.chart.getXAxis().setValueFormatter(new WeekAxisFormatter(1, mode));


        // Placeholder mode keeps the eleven zero bars in grey and draws their values, so each bar
        // shows "0". Only the y-axis minimum is fixed here.
        if (-2 == mode) {
            dataSet.setColors(new int[]{Color.parseColor("#CCCCCC")});
            dataSet.setValueTextSize(12.0f);
            dataSet.setValueTextColor(Color.parseColor("#999999"));
            dataSet.setDrawValues(true);
            data = new BarData(dataSet);
            data.setBarWidth(0.15f);
            ((BarData) data).setDrawTopCicle(true);
            holder.chart.setData(data);
            holder.chart.animateY(500);
            YAxis yAxis = holder.chart.getAxisLeft();
            yAxis.setGranularity(1f);
            yAxis.setAxisMinimum(0f);//设置Y轴的最小值

        } else if (-1 == mode) {
            // A bar width of 0 keeps the zero entries from showing as bars in no-data mode.
            data = new BarData(dataSet);
            data.setBarWidth(0.0f);

            ((BarData) data).setEmptyData(true);
            holder.chart.setData(data);
        } else {
            // Data mode: position indexes items directly, so it must be below items.size(), which
            // getItemCount guarantees in this mode.
            UserExerciseTimeBean item = items.get(position);
            List<UserExerciseTimeBean.UserExerciseTime> times = item.getUserExerciseTimes();
            int currentPosition = item.getCurrent();
            List<BarEntry> entryList = new ArrayList<>();
            int startPosition = 0;
            for (int j = 0, l = times.size(); j < l; j++) {
                UserExerciseTimeBean.UserExerciseTime bean = times.get(j);
                // The week of the first entry becomes the axis offset, and bars sit at x = 0, 1,
                // 2… in list order. It stays 0 if times is empty.
                startPosition = j == 0 ? bean.getWeek() : startPosition;
                float value = bean.getData();
                entryList.add(new BarEntry(j, value));
            }

            dataSet = new BarDataSet(entryList, "");
            dataSet.setColors(new int[]{Color.parseColor("#2396FA")});
            dataSet.setValueTextSize(12.0f);
            dataSet.setValueTextColor(Color.parseColor("#999999"));
            dataSet.setHighlightEnabled(false);
            dataSet.setDrawValues(true);
            dataSet.setDrawIcons(false);
            dataSet.setValueFormatter(valueFormatter);
            // Example: if the first week is 50, the bar at x = 3 is labelled 53, which the
            // formatter wraps to 1.
            holder.chart.getXAxis().setValueFormatter(new WeekAxisFormatter(startPosition, mode));

            // getCurrent is taken as 1-based, so 3 marks bar index 2; zero or a negative value
            // passes -1 to both the axis and the renderer.
            if (currentPosition > 0) {
                holder.chart.getXAxis().setCurrentPostion(currentPosition - 1);
                holder.chart.getRenderer().setCurrentPostion(currentPosition - 1);
            } else {
                holder.chart.getXAxis().setCurrentPostion(-1);
                holder.chart.getRenderer().setCurrentPostion(-1);
            }

            data = new BarData(dataSet);
            data.setBarWidth(0.15f);
            ((BarData) data).setDrawTopCicle(true);


            holder.chart.setData(data);
            holder.chart.animateY(500);
            // In data mode the y axis is fixed to 0..8, so larger values run past the top.
            YAxis yAxis = holder.chart.getAxisLeft();
            yAxis.setGranularity(1f);
            yAxis.setAxisMinimum(0f);//设置Y轴的最小值
            yAxis.setAxisMaximum(8f);//设置Y轴的最大值
        }
    }

    class ChartViewHolder extends RecyclerView.ViewHolder {

        public ChartViewHolder(View itemView) {
            super(itemView);
            // Chart setup runs once per holder: no description, zoom, drag or legend, both y axes
            // hidden, and only a bottom x axis with a grey line.
            chart = itemView.findViewById(R.id.ex_barchart);

            // 底部看板 一个条形图
            final Description description = chart.getDescription();
            description.setEnabled(false);
            chart.setPinchZoom(false);
            chart.setDrawBarShadow(false);
            chart.setDrawGridBackground(false);
            chart.setScaleEnabled(false);
            chart.setDragYEnabled(false);
            chart.setDragXEnabled(false);
            chart.getAxisLeft().setDrawGridLines(false);
            chart.getAxisLeft().setDrawAxisLine(false);
            chart.getAxisRight().setDrawAxisLine(false);
            chart.getAxisRight().setEnabled(false);
            chart.getAxisLeft().setEnabled(false);
            chart.getLegend().setEnabled(false);
            chart.setMinOffset(0f);
            final XAxis xAxis = chart.getXAxis();
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setTextSize(12.0f);
            xAxis.setTextColor(Color.parseColor("#111111"));
            xAxis.setDrawAxisLine(true);//是否绘制轴线
            xAxis.setAxisLineColor(Color.parseColor("#CCCCCC"));//设置轴线颜色
            xAxis.setAxisLineWidth(1.0f);//设置轴线大小
            xAxis.setDrawGridLines(false);
            xAxis.setYOffset(5);

        }

        BarChart chart;

    }


    /**
     * 占位数据
     */
    public ArrayList<BarEntry> createPlaceholderEntries() {
        // Gives eleven bars at x = 0..10, all with height 0.
        ArrayList<BarEntry> entries = new ArrayList<BarEntry>();
        for (int i = 0; i < 11; i++)
            entries.add(new BarEntry(i, 0));
        return entries;
    }


    public class WeekAxisFormatter implements IAxisValueFormatter {
        private int offset = 0;

        private int mode = -2;

        public WeekAxisFormatter(int offset, int mode) {
            this.offset = offset;
            this.mode = mode;
        }

        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            String valueStr = "";
            // Negative positions and negative modes give an empty label. Otherwise offset plus the
            // truncated index is shown, minus 52 once if it exceeds 52: offset 51 and value 4 give
            // 55, shown as 3.
            if (!(value < 0) && mode >= 0) {
                int number = offset + (int) value;
                valueStr = String.valueOf(number > 52 ? number - 52 : number);
            }
            return valueStr;
        }


    }

    /**
     * A single instance is shared by every data set this adapter builds.
     */
    private PercentValueFormatter valueFormatter = new PercentValueFormatter();

    public class PercentValueFormatter implements IValueFormatter {

        public PercentValueFormatter() {

        }

        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
            // Whole values print without a decimal, so 3.0 gives "3". A value with a fractional
            // part has a ceiling above itself and prints as is, so 2.5 gives "2.5".
            return Math.ceil(value) > value ? String.valueOf(value) : String.valueOf(((int) value));
        }
    }
}
