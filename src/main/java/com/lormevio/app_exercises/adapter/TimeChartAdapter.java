/*
 * Shows weekly time per day as bar charts in a RecyclerView, with x labels for Monday to Sunday
 * taken from WEEKDAYS. The mode field chooses the content: -1 shows one outlined empty chart, -2
 * one placeholder chart with today's bar position passed on, and any other value one chart per
 * added bean. In a bean chart, each bar is a day's seconds turned into hours. addBean switches to
 * mode 2 and appends, and each bind rebuilds the chart data. SpaceItemDecoration adds horizontal
 * spacing between items.
 */
package com.lormevio.app_exercises.adapter;

import android.graphics.Color;
import android.graphics.Rect;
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

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class TimeChartAdapter extends RecyclerView.Adapter{

    private List<UserExerciseTimeBean> beans = new ArrayList<>();
    /**
     * Starts at -1, so one empty outlined chart is shown until a bean is added or the mode
     * changes.
     */
    private int mode = -1;

    private NumberValueFormatter valueFormatter = new NumberValueFormatter();
    /**
     * One formatter instance is shared by every chart and set once when each view holder is
     * created.
     */
    private WeekdayAxisFormatter xAxisFormatter = new WeekdayAxisFormatter();

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindChart((ChartViewHolder)holder,position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }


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

            //set the xaxis style
            chart.getXAxis().setValueFormatter(xAxisFormatter);
            // Small padding at both ends of the x range, together with fitBars, keeps the first
            // and last bars fully inside the chart.
            chart.getXAxis().setSpaceMax(0.02f);
            chart.getXAxis().setSpaceMin(0.02f);
            chart.setMinOffset(0f);
            chart.setFitBars(true);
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
     * With mode at -1 or -2, the count is 1 both before and after the first bean, so everything is
     * redrawn. From then on each bean raises the count by one, for example from 2 to 3, and only
     * position 2 is inserted.
     */
    public void addBean(UserExerciseTimeBean bean){
        int oldCount = getItemCount();
        mode = 2;
        beans.add(bean);
        // A bean added to the charts shown is inserted; the first one replaces the single
        // placeholder item.
        if (getItemCount() == oldCount + 1) {
            notifyItemInserted(oldCount);
        } else {
            notifyDataSetChanged();
        }
    }

    /**
     * A mode other than -1 or -2 with no beans added shows no charts.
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
        return (-1 == mode || -2 == mode) ? 1 : beans.size();
    }
    /**
     * Returns null for any index outside the bean list.
     */
    public UserExerciseTimeBean getBean(int index){
        if (index >= 0 && index < beans.size()){
            return beans.get(index);
        }else{
            return null;
        }
    }
    public void bindChart(@NonNull ChartViewHolder holder, int position){
        // The placeholder set gets the faint default look first. Mode -2 then overrides colour,
        // border and values, and mode -1 keeps it as is.
        BarDataSet set1 = new BarDataSet(createPlaceholderEntries(), "");
        set1.setHighlightEnabled(false);
        set1.setDrawValues(false);
        set1.setDrawIcons(false);
        set1.setValueFormatter(valueFormatter);
        set1.setColors(new int[]{Color.parseColor("#33CCCCCC")});
        set1.setValueTextSize(12f);
        set1.setValueTextColor(Color.parseColor("#999999"));
        set1.setBarBorderWidth(1f);
        set1.setBarBorderColor(Color.parseColor("#BFBFBF"));
        if (-2 == mode){
            set1.setColors(new int[]{Color.parseColor("#D3EAFE")});
            set1.setValueTextSize(12f);
            set1.setValueTextColor(Color.parseColor("#999999"));
            set1.setBarBorderWidth(1f);
            set1.setBarBorderColor(Color.parseColor("#2396FA"));
            set1.setDrawValues(true);
            set1.setValueFormatter(new NumberValueFormatter());
            BarData data = new BarData(set1);
            // Mode -2 uses no bean data: the seven bars stay at zero and only today's position is
            // passed on.
            data.setBarWidth(0.4f);
            int dateindex = 0;
            Calendar calendar = Calendar.getInstance(Locale.CHINA);
            // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so Monday is 2 and maps to bar
            // 0.
            dateindex = calendar.get(Calendar.DAY_OF_WEEK);
            // Sunday is the last bar of the week
            if (dateindex == 1){
                dateindex = 8;
            }
            // After the Sunday remap, dateindex - 2 gives 0 for Monday through 6 for Sunday,
            // matching the order of WEEKDAYS.
            holder.chart.getXAxis().setCurrentPostion(dateindex - 2);
            holder.chart.getRenderer().setCurrentPostion(dateindex - 2);
            holder.chart.setData(data);
            holder.chart.animateY(500);
            YAxis yAxis = holder.chart.getAxisLeft();
            yAxis.setGranularity(1f);//设置间距数量
            yAxis.setAxisMinimum(0f);//设置最小值

        }else if (-1 == mode){
            // Mode -1 shows the faint outlined placeholder bars without values, flagged as empty
            // data.
            BarData data = new BarData(set1);
            data.setBarWidth(0.4f);
            data.setEmptyData(true);
            holder.chart.setData(data);
        }else{
            // Bars are placed at x = 0, 1, 2 and so on in list order, so the axis labels read the
            // first entry as Monday.
            UserExerciseTimeBean bean = beans.get(position);
            List<UserExerciseTimeBean.UserExerciseTime> times = bean.getUserExerciseTimes();
            int current = bean.getCurrent();
            float maxtime=0.0f;
            List<BarEntry> entries = new ArrayList<>();
            int size = times.size();
            for (int i = 0; i < size; i++){
                UserExerciseTimeBean.UserExerciseTime time = times.get(i);
                long second = (long)time.getData();
                // Seconds become hours, rounded half up to one decimal; for example, 5400 gives
                // 1.5 and 100 gives 0.0.
                float timenumber = new BigDecimal(second / 3600f).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
                // Any time above zero that rounds to 0.0 is shown as 0.1, so its bar does not
                // vanish.
                if (timenumber <= 0 && second > 0){
                    timenumber = 0.1f;
                }
                maxtime=(timenumber>maxtime?timenumber:maxtime);
                entries.add(new BarEntry(i,timenumber));
            }
            BarDataSet set2 = new BarDataSet(entries, "");
            set2.setColors(new int[]{Color.parseColor("#D3EAFE")});
            set2.setValueTextSize(12f);
            set2.setValueTextColor(Color.parseColor("#999999"));
            set2.setBarBorderWidth(1f);
            set2.setBarBorderColor(Color.parseColor("#2396FA"));
            set2.setHighlightEnabled(false);
            set2.setDrawValues(true);
            set2.setDrawIcons(false);
            set2.setValueFormatter(valueFormatter);
            // current is 1-based: a value of 3 passes bar index 2 to the axis and the renderer,
            // and 0 or less passes -1.
            if (current > 0){
                holder.chart.getXAxis().setCurrentPostion(current - 1);
                holder.chart.getRenderer().setCurrentPostion(current - 1);
            }else{
                holder.chart.getXAxis().setCurrentPostion(-1);
                holder.chart.getRenderer().setCurrentPostion(-1);
            }
            BarData data = new BarData(set2);
            data.setBarWidth(0.4f);
            holder.chart.setData(data);
            holder.chart.animateY(500);

            YAxis yAxis = holder.chart.getAxisLeft();
            yAxis.setGranularity(1f);//设置间距数量
            yAxis.setAxisMinimum(0f);//设置最小值
            //设置最大值
            if(maxtime<3f){
                maxtime=3.0f;
            }else if (maxtime<6f){
                maxtime=6.0f;
            }else if (maxtime<12f){
                maxtime=12.0f;
            }else if (maxtime<18f){
                maxtime=18.0f;
            }else if (maxtime<24f){
                maxtime=24.0f;
            }
            yAxis.setAxisMaximum(1f+maxtime);
        }
    }

    /**
     * create placeholder entries
     */
    public ArrayList<BarEntry> createPlaceholderEntries(){
        // One zero bar per weekday label, seven in all, at x = 0 to 6.
        ArrayList<BarEntry> entries = new ArrayList<>();
        for (int i = 0; i < WEEKDAYS.length; i++){
            entries.add(new BarEntry(i, 0));
        }
        return entries;
    }
    static final String[] WEEKDAYS = new String[]{
            "一", "二", "三", "四", "五", "六", "日"
    };

    /**
     * Gives each item the same left and right gap in pixels; top and bottom stay at zero from the
     * base class.
     */
    public static class SpaceItemDecoration extends RecyclerView.ItemDecoration{

        private int space;
        public SpaceItemDecoration(int space){
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            outRect.left = space;
            outRect.right = space;
        }
    }

    /**
     * Prints whole values without a decimal part, so 2.0 shows as "2" and 1.5 as "1.5".
     */
    public class NumberValueFormatter implements IValueFormatter{
        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
            if (Math.ceil(value) > value){
                return String.valueOf(value);
            }else{
                return String.valueOf((int)value);
            }
        }
    }

    public class WeekdayAxisFormatter implements IAxisValueFormatter{

        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            // Positions outside 0 to 6 get no label, and fractional positions are truncated, so
            // 1.7 reads as the label for index 1.
            if (value < 0){
                return "";
            }

            if (value >= WEEKDAYS.length){
                return "";
            }
            return WEEKDAYS[(int)value];
        }
    }
}
