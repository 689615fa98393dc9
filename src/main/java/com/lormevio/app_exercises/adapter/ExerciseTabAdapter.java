/*
 * Supplies a pager with three fixed tabs, each a title and a fragment built once in the
 * constructor. It also builds the matching colour-changing title views for a tab indicator. Before
 * the tabs are built, the current config is read for a version id, which is passed to the fault
 * record fragment.
 */
package com.lormevio.app_exercises.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Pair;
import android.view.View;

import com.lormevio.app_exercises.R;
import com.lormevio.app_exercises.fragment.CollectKnowledgePointFragment;
import com.lormevio.app_exercises.fragment.CollectSummaryFragment;
import com.lormevio.app_exercises.fragment.FaultRecordDateFragment;
import com.lormevio.lib_core.AppInitializer;
import com.lormevio.lib_core.model.AppConfig;
import com.lormevio.lib_core.model.ConfigSource;
import com.lormevio.lib_core.model.ConfigState;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

public class ExerciseTabAdapter extends FragmentPagerAdapter {

    private int position = 0;
    /**
     * Pairs of tab title and fragment in display order. getTitle, getItem and getCount all index
     * into this list, so the same fragment instance is returned every time a position is asked
     * for.
     */
    private ArrayList<Pair<String, Fragment>> tabs;

    public ExerciseTabAdapter(FragmentManager fm) {
        super(fm);
        ConfigSource configSource =  AppInitializer.getInstance().getComponent().environment().currentConfigType();
        // version id stays 1 when the config carries no version info
        final AtomicInteger version = new AtomicInteger(1);
        io.reactivex.Observable<ConfigState> observer = configSource.observe();
        // Null states are dropped, the rest are cast to AppConfig, and configs without version
        // info are skipped. A state of another type makes the cast fail. The subscription is
        // disposed as soon as subscribe returns, so only a value emitted during subscribing can
        // change the version; otherwise the default 1 is used.
        observer.filter((Predicate<ConfigState>) ConfigState::isNotNull)
                .map(CastFunction.of(AppConfig.class))
                .filter((Predicate<AppConfig>) config -> config.getmVersionInfo() != null)
                .subscribe((Consumer<AppConfig>) versionInfo -> {
                    version.set(versionInfo.getmVersionInfo().versionId);
                })
                .dispose();
        tabs = new ArrayList<>();
        tabs.add(new Pair<>(CollectKnowledgePointFragment.getTitle(), CollectKnowledgePointFragment.newInstance()));
        tabs.add(new Pair<>(FaultRecordDateFragment.getTitle(), FaultRecordDateFragment.newInstance("SC", version.get(),"V",2)));
        tabs.add(new Pair<>(CollectSummaryFragment.getTitle(), CollectSummaryFragment.newInstance()));
    }
    /**
     * 配置Tab样式
     */
    public IPagerTitleView createTitleView(Context context, int index, View.OnClickListener listener) {
        // The title text comes from the tab at index, so index must be 0 to 2; the click listener
        // is attached as given, so the caller decides what a tap does.
        SimplePagerTitleView colorTransitionPagerTitleView = new ColorTransitionPagerTitleView(context);
        colorTransitionPagerTitleView.setText(getTitle(index));
        colorTransitionPagerTitleView.setTextSize(15);
        colorTransitionPagerTitleView.setNormalColor(context.getResources().getColor(R.color.ex_tab_font_color_detault));
        colorTransitionPagerTitleView.setSelectedColor(context.getResources().getColor(R.color.ex_tab_font_color_selected));
        colorTransitionPagerTitleView.setOnClickListener(listener);
        return colorTransitionPagerTitleView;
    }
    public String getTitle(int position){
        return tabs.get(position).first;
    }

    @Override
    public Fragment getItem(int position) {
        return tabs.get(position).second;
    }

    @Override
    public int getCount() {
        return tabs.size();
    }
}
