/*
 * Shows monthly values as bar charts in a RecyclerView, one chart per added bean. The mode field
 * picks what is drawn: -1 gives a single empty chart, -2 a single grey placeholder chart with
 * values, and any other value one chart per bean with month labels. addBean switches to mode 2 and
 * appends a bean, and setMode changes the mode. Every bind rebuilds the chart data from scratch.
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

public class MonthChartAdapter extends RecyclerView.Adapter{

    private List<UserExerciseTimeBean> beans = new ArrayList<>();
    private NumberValueFormatter valueFormatter = new NumberValueFormatter();
    /**
     * Starts at -1, so a new adapter shows one empty chart before any bean arrives.
     */
    private int mode = -1;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindChart((ChartViewHolder)holder,position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);

    }

    /**
     * For example, in mode -1 the count is 1, and after the first bean it is still 1, so the whole
     * set is refreshed. With three beans shown, the count goes from 3 to 4 and only position 3 is
     * inserted.
     */
    public void addBean(UserExerciseTimeBean bean){
        int oldCount = getItemCount();
        mode = 2;
        beans.add(bean);
        // Once a bean is added, the item count follows the number of beans. A bean added to the
        // charts shown is inserted; the first one replaces the single placeholder item.
        if (getItemCount() == oldCount + 1) {
            notifyItemInserted(oldCount);
        } else {
            notifyDataSetChanged();
        }
    }

    /**
     * Any mode other than -1 or -2 shows one chart per bean, so a mode such as 2 with no beans
     * shows nothing.
     */
    public void setMode(int mode){
        this.mode = mode;
        notifyDataSetChanged();
    }

    @NonNull
    public ChartViewHolder createHolder(@NonNull ViewGroup parent, int viewType){
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ex_layout_time_chart, parent, false);
        return new ChartViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // Both placeholder modes show exactly one chart, however many beans have been added.
        return (-1 == mode || -2 == mode) ? 1 : beans.size();
    }
    /**
     * Returns null for any index outside the bean list instead of throwing.
     */
    public UserExerciseTimeBean getBean(int index){
        if (index >= 0 && index < beans.size()){
            return beans.get(index);
        }else{
            return null;
        }
    }
    public void bindChart(@NonNull ChartViewHolder holder, int position){
        // The 11-bar placeholder set is built on every bind but only used in the two placeholder
        // modes.
        BarDataSet set1 = new BarDataSet(createPlaceholderEntries(), "");
        set1.setHighlightEnabled(false);
        set1.setDrawValues(false);
        set1.setDrawIcons(false);
        set1.setValueFormatter(valueFormatter);
        // In both placeholder modes this formatter returns empty labels, because it blanks every
        // label when mode is negative.
        holder.chart.getXAxis().setValueFormatter(new MonthAxisFormatter(1, mode));
        if (-2 == mode){
            set1.setColors(new int[]{Color.parseColor("#CCCCCC")});
            set1.setValueTextSize(12f);
            set1.setValueTextColor(Color.parseColor("#999999"));
            set1.setDrawValues(true);
            BarData data = new BarData(set1);
            data.setBarWidth(0.15f);
            data.setDrawTopCicle(true);
            holder.chart.setData(data);
            holder.chart.animateY(500);

            YAxis yAxis = holder.chart.getAxisLeft();
            yAxis.setGranularity(1f);//设置间距数量
            yAxis.setAxisMinimum(0f);//设置最小值
        }else if (-1 == mode){
            BarData data = new BarData(set1);
            data.setBarWidth(0.00f);
            data.setEmptyData(true);
            holder.chart.setData(data);
        }else{
            // Bars are placed at x = 0, 1, 2 and so on in list order. Only the first entry's month
            // is kept, and later labels are counted from it rather than read from each entry.
            UserExerciseTimeBean bean = beans.get(position);
            List<UserExerciseTimeBean.UserExerciseTime> times = bean.getUserExerciseTimes();
            int current = bean.getCurrent();
            List<BarEntry> entries = new ArrayList<>();
            int size = times.size();
            // Stays 0 when the bean has no times, so the formatter would count from month 0.
            int firstMonth = 0;
            for (int i = 0; i < size; i++){
                UserExerciseTimeBean.UserExerciseTime time = times.get(i);
                int month = time.getMonth();
                if (i == 0){
                    firstMonth = month;
                }
                float timenumber = time.getData();
                entries.add(new BarEntry(i,timenumber));
            }
            BarDataSet set2 = new BarDataSet(entries, "");
            set2.setColors(new int[]{Color.parseColor("#2396FA")});
            set2.setValueTextSize(12f);
            set2.setValueTextColor(Color.parseColor("#999999"));
            set2.setHighlightEnabled(false);
            set2.setDrawValues(true);
            set2.setDrawIcons(false);
            set2.setValueFormatter(new NumberValueFormatter());
            holder.chart.getXAxis().setValueFormatter(new MonthAxisFormatter(firstMonth, mode));
            // current is 1-based: a value of 3 passes bar index 2 to both the axis and the
            // renderer, and 0 or less passes -1.
            if (current > 0){
                holder.chart.getXAxis().setCurrentPostion(current - 1);
                holder.chart.getRenderer().setCurrentPostion(current - 1);
            }else{
                holder.chart.getXAxis().setCurrentPostion(-1);
                holder.chart.getRenderer().setCurrentPostion(-1);
            }
            BarData data = new BarData(set2);
            data.setBarWidth(0.15f);
            data.setDrawTopCicle(true);
            holder.chart.setData(data);
            holder.chart.animateY(500);

            YAxis yAxis = holder.chart.getAxisLeft();
            yAxis.setGranularity(1f);//设置间距数量
            yAxis.setAxisMinimum(0f);//设置最小值
            // The top is fixed at 32 whatever the values, so every chart scales its bars against
            // the same height.
            yAxis.setAxisMaximum(31 + 1f);//设置最大值
        }
    }


    /**
     * Applies the fixed chart style once per inflated view: no zoom, drag, legend, description or
     * y axes, and a bottom x axis with a grey line. Data is set later in bindChart.
     */
    class ChartViewHolder extends RecyclerView.ViewHolder{

        BarChart chart;
        public ChartViewHolder(View itemView) {
            super(itemView);
            chart = (BarChart)itemView.findViewById(R.id.ex_barchart);
            //set the overall style
            chart.getDescription().setEnabled(false);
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

            //set the xaxis style
            XAxis xAxis = chart.getXAxis();
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setTextSize(12f);
            xAxis.setTextColor(Color.parseColor("#111111"));
            xAxis.setDrawAxisLine(true);
            xAxis.setAxisLineColor(Color.parseColor("#CCCCCC"));
            xAxis.setAxisLineWidth(1f);
            xAxis.setDrawGridLines(false);
            xAxis.setYOffset(5);
        }
    }

    /**
     * create placeholder entries
     */
    public ArrayList<BarEntry> createPlaceholderEntries(){
        // Eleven zero bars at x = 0 to 10 give the placeholder charts a fixed row of empty slots.
        ArrayList<BarEntry> entries = new ArrayList<>();
        for (int i = 0; i < 11; i++){
            entries.add(new BarEntry(i, 0));
        }
        return  entries;
    }

    /**
     * Shows whole numbers without a decimal part, so 3.0 prints "3" while 2.5 prints "2.5".
     */
    public class NumberValueFormatter implements IValueFormatter {
        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
            if (Math.ceil(value) > value){
                return String.valueOf(value);
            }else{
                return String.valueOf((int)value);
            }
        }
    }

    /**
     * Labels bar x as startMonth + x, subtracting 12 once if the sum passes 12. For example, a
     * start of 11 gives labels 11, 12, 1 and 2 for bars 0 to 3.
     */
    public class MonthAxisFormatter implements IAxisValueFormatter {

        /**
         * month of the first bar; labels wrap past 12
         */
        private int startMonth;
        private int mode;

        public MonthAxisFormatter(int startMonth, int mode) {
            this.startMonth = startMonth;
            this.mode = mode;
        }

        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            // Negative positions and the placeholder modes get empty labels.
            if (value < 0 || mode < 0){
                return "";
            }

            int month = (int)value + startMonth;

            if (month > 12){
                month = month-12;
            }
            return String.valueOf(month);
        }
    }


}
