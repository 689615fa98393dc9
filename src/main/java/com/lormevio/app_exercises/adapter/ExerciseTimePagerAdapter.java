/*
 * Supplies a fixed three-page pager of day, week and month exercise-time fragments, and builds the
 * matching tab views for a MagicIndicator navigator. The constructor creates each fragment once
 * and pairs it with its title in pages. getItem, getTitle and createTabView all index that same
 * list, so valid positions are 0 to 2 in that order.
 */
package com.lormevio.app_exercises.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Pair;
import android.view.View;

import com.lormevio.app_exercises.R;
import com.lormevio.app_exercises.fragment.ExercisesTimeDayNewFragment;
import com.lormevio.app_exercises.fragment.ExercisesTimeMonthFragment;
import com.lormevio.app_exercises.fragment.ExercisesTimeWeekFragment;

import java.util.ArrayList;

import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ClipPagerTitleView;

public class ExerciseTimePagerAdapter extends FragmentPagerAdapter {

    /**
     * The order here sets both page order and tab order. Each page stores its title next to its
     * already created fragment.
     */
    private ArrayList<Pair<String, Fragment>> pages = new ArrayList<>();

    public ExerciseTimePagerAdapter(FragmentManager fm) {
        super(fm);
        pages.add(new Pair<>(ExercisesTimeDayNewFragment.getTitle(), ExercisesTimeDayNewFragment.newInstance()));
        pages.add(new Pair<>(ExercisesTimeWeekFragment.getTitle(), ExercisesTimeWeekFragment.newInstance()));
        pages.add(new Pair<>(ExercisesTimeMonthFragment.getTitle(), ExercisesTimeMonthFragment.newInstance()));

    }

    /**
     * Builds one clip-style tab for page i, with 30dp converted to pixels used as the side padding
     * and the minimum width. Any i outside 0..2 fails in getTitle.
     */
    public IPagerTitleView createTabView(Context context, int i, View.OnClickListener clickListener) {
        int horizontalPadding = UIUtil.dip2px(context, 15 * 2);
        final ClipPagerTitleView tab = new ClipPagerTitleView(context);
        tab.setMinimumWidth(horizontalPadding);
        tab.setTextSize(UIUtil.dip2px(context, 13));
        tab.setTextColor(context.getResources().getColor(R.color.color_111111));
        tab.setClipColor(context.getResources().getColor(R.color.color_write));
        tab.setOnClickListener(clickListener);
        tab.setPadding(horizontalPadding, 0, horizontalPadding, 0);
        tab.setText(getTitle(i));
        return tab;
    }

    public String getTitle(int position) {
        return pages.get(position).first;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the instance built in the constructor, not a new fragment, each time the pager
        // asks.
        return pages.get(position).second;
    }

    @Override
    public int getCount() {
        return pages.size();
    }
}
