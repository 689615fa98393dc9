/*
 * Shows exercise records. An "LX" record fragment sits in a fixed container, and below it is a
 * pager of time tabs that the user switches only by tapping titles in a MagicIndicator strip. The
 * three view fields are filled by ExercisesRecordActivity_ViewBinding, and the navigator takes its
 * tab count and title views from the same adapter the pager uses.
 */
package com.lormevio.app_exercises;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.lormevio.app_exercises.adapter.ExerciseTimePagerAdapter;
import com.lormevio.app_exercises.fragment.ExercisesRecordFragment;
import com.lormevio.app_exercises.viewmodel.ExercisesRecordViewmModel;
import com.lormevio.lib_core.basic.BasicArchActivity;
import com.ui.define.CustomToolbar;
import com.ui.define.NoScrollViewPager;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

@Route(path = "/exercises/ExercisesRecordActivity")
public class ExercisesRecordActivity extends BasicArchActivity<ExercisesRecordViewmModel> {


  @BindView(R.id.cutomtoolbar)
  CustomToolbar customToolbar;
  @BindView(R.id.ex_pager)
  NoScrollViewPager viewPager;
  @BindView(R.id.ex_magicindicator)
  MagicIndicator magicIndicator;

  @Override
  protected void initViewModel() {
    viewModel = ViewModelProviders.of(this).get(ExercisesRecordViewmModel.class);
  }

  @Override
  public int getLayoutId2(Bundle savedInstanceState) {
    return R.layout.ex_activity_exercise_record;
  }

  @Override
  protected void initData() {
  }

  /**
   * Finishes the screen; the passed view is ignored.
   */
  final void wrapWithStatusLayout(View view) {
    this.finish();
  }

  // Invoked when a tab title is clicked
  final void onTitleClick(int index, View view) {
    viewPager.setCurrentItem(index);
  }

  @Override
  public void initView(final View view) {

    customToolbar.setLeftImageListener(new ExercisesRecordClickListener(this));

    // Swiping is off, so pages change only through tab clicks; up to two pages on each side of the
    // current one stay alive.
    viewPager.setScrollAble(false);
    viewPager.setOffscreenPageLimit(2);

    // An "LX" fragment is added when the container does not already hold a restored one.
    if (getSupportFragmentManager().findFragmentById(R.id.ex_record_container) == null) {
      getSupportFragmentManager().beginTransaction()
        .add(R.id.ex_record_container, ExercisesRecordFragment.newInstance("LX"))
        .commit();
    }

    ExerciseTimePagerAdapter adapter = new ExerciseTimePagerAdapter(getSupportFragmentManager());

    viewPager.setAdapter(adapter);

    CommonNavigator commonNavigator = new CommonNavigator(this);
    commonNavigator.setAdjustMode(false);
    commonNavigator.setAdapter(new CommonNavigatorAdapter() {
      @Override
      public int getCount() {
        return adapter.getCount();
      }

      @Override
      public IPagerTitleView getTitleView(Context context, final int index) {
        // Each title view gets a click listener bound to its own index.
        return adapter.createTabView(context, index, new ExercisesRecordItemClickListener(ExercisesRecordActivity.this, index));
      }

      @Override
      public IPagerIndicator getIndicator(Context context) {
        LinePagerIndicator indicator = new LinePagerIndicator(context);
        // ex10dp holds 20 dp converted to pixels. The indicator is therefore 40 dp wide and 20 dp
        // high, with 10 dp corners, a 5 dp vertical offset and a 20 dp horizontal offset.
        float ex10dp = UIUtil.dip2px(context, 20);
        indicator.setLineWidth(ex10dp * 2);
        indicator.setMode(2);
        indicator.setLineHeight(ex10dp);
        indicator.setRoundRadius(ex10dp / 2);
        indicator.setYOffset(ex10dp / 4);
        indicator.setXOffset(ex10dp);
        indicator.setColors(context.getResources().getColor(R.color.colorAccent));
        return indicator;
      }
    });

    magicIndicator.setNavigator(commonNavigator);
    // Dividers are switched off on the title container the navigator builds once it is set on the
    // indicator.
    commonNavigator.getTitleContainer().setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);
    // Keeps the indicator in step with the pager's scrolling and page selection.
    ViewPagerHelper.bind(magicIndicator, viewPager);
  }
}
