/*
 * Shows collected exercises as tabbed pages in a pager driven by a tab strip, and mirrors a shared
 * view model's streams onto the toolbar. initViewModel subscribes to the edit state, the edit
 * button's enablement and visibility, and the refresh button's visibility. initView wires toolbar
 * clicks and page selection, and initData builds the pager adapter and the tab navigator. The
 * selected page, kept in currentPage, decides which view model notify or toggle call runs.
 * editMode is set from the edit stream and blocks swiping and tab clicks while editing. Page
 * selection and toolbar clicks both use viewModel, which initViewModel assigns.
 */
package com.lormevio.app_exercises;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.lormevio.app_exercises.adapter.ExerciseTabAdapter;
import com.lormevio.app_exercises.viewmodel.CollectViewModel;
import com.lormevio.lib_core.basic.BasicArchActivity;
import com.lormevio.lib_core.n.schedulers.SchedulersTransformerProvider;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.ui.define.CustomToolbar;
import com.ui.define.NoScrollViewPager;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

/**
 * 收藏页面Activity
 */
@Route(path = "/exercises/CollectActviity")
public class CollectActviity extends BasicArchActivity<CollectViewModel> {

    @BindView(R.id.cutomtoolbar)
    CustomToolbar customToolbar;
    @BindView(R.id.ex_pager)
    NoScrollViewPager viewPager;
    @BindView(R.id.ex_magicindicator)
    MagicIndicator magicIndicator;

    /**
     * Index of the selected pager page, updated in onPageSelected; wrapWithStatusLayout reads it
     * to decide which list to toggle.
     */
    private int currentPage = 0;// 当前的页数，默认0
    // 编辑模式，默认true可点击
    private boolean editMode = true;


    @Override
    protected void initViewModel() {
        // The view model is scoped to this activity, so the same instance survives configuration
        // changes. Each stream below is bound to the lifecycle and passed through the shared
        // schedulers transformer before it touches views.
        viewModel = ViewModelProviders.of(this).get(CollectViewModel.class);
        // 编辑状态
        addDisposable(
                viewModel.getMiddleVisibility()
                        .compose(bindToLifecycle())
                        .compose(SchedulersTransformerProvider.create())
                        .subscribe(editing -> {
                            // editMode is the inverse of editing. While editing, swiping and tab
                            // clicks (see onTabClick) are blocked so the page being edited stays
                            // on screen, and the right text switches to the cancel label.
                            if (editing) {
                                this.editMode = false;
                                viewPager.setScrollAble(false);
                                customToolbar.setRightText("取消");
                            } else {
                                this.editMode = true;
                                viewPager.setScrollAble(true);
                                customToolbar.setRightText("编辑");
                            }
                        })
        );

        // 编辑按钮是否可点击状态
        addDisposable(
                viewModel.getLeftVisibility()
                        .compose(bindToLifecycle())
                        .compose(SchedulersTransformerProvider.create())
                        .subscribe(enable -> {
                            customToolbar.setRightTextEnable(enable);
                        })
        );
        // 编辑按钮是否可见状态
        addDisposable(
                viewModel.getRightVisibility()
                        .compose(bindToLifecycle())
                        .compose(SchedulersTransformerProvider.create())
                        .subscribe(aBoolean -> {
                            if (aBoolean) {
                                customToolbar.setRightTextVisible(View.VISIBLE);
                            } else {
                                customToolbar.setRightTextVisible(View.GONE);
                            }
                        })
        );

        // 是否可以点击刷新
        addDisposable(
                viewModel.getFinished()
                        .compose(bindToLifecycle())
                        .compose(SchedulersTransformerProvider.create())
                        .subscribe(aBoolean -> {
                            // Shows or hides the second left image, which is the refresh button
                            // that onRefreshClick animates.
                            if (aBoolean) {
                                customToolbar.setLeftImage2Visible(View.VISIBLE);
                            } else {
                                customToolbar.setLeftImage2Visible(View.GONE);
                            }
                        })
        );
        addDisposable(
                viewModel.getRefresh()
                        .compose(bindToLifecycle())
                        .compose(SchedulersTransformerProvider.create())
                        .subscribe(o -> {
                        })
        );

    }


    final void onCloseClick(View view) {
        finish();
    }

    @Override
    public int getLayoutId2(Bundle savedInstanceState) {
        return R.layout.ex_activity_knowledge_point;
    }

    @Override
    public void initView(View view) {

        // The left image closes the activity, the second left image refreshes, and the right text
        // toggles edit mode for the current page.
        customToolbar.setLeftImageListener(this::onCloseClick);
        customToolbar.setLeftImage2Listener(this::onRefreshClick);
        customToolbar.setRightTextListener(this::wrapWithStatusLayout);


        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // 把当前的position 传递过去
                NBSActionInstrumentation.onPageSelectedEnter(position, this);
                // currentPage is stored before notifying so that a later edit click acts on this
                // page. Positions outside 0 to 2 update currentPage but trigger no notify call.
                currentPage = position;
                switch (position) {
                    case 0:
                        viewModel.notifyStateOne();
                        break;
                    case 1:
                        viewModel.notifyStateTwo();
                        break;
                    case 2:
                        viewModel.notifyStateThree();
                        break;
                }
                NBSActionInstrumentation.onPageSelectedExit();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Swiping starts enabled, matching editMode's initial true; the edit stream can switch it
        // off later.
        viewPager.setScrollAble(true);
    }

    // 点击刷新按钮
    final void onRefreshClick(View view) {
        // 旋转360
        ObjectAnimator animator = ObjectAnimator.ofFloat(
                customToolbar.leftImage2View,
                "rotation",
                0f, 360f)
                .setDuration(500);// 0f -> 360f

        // 动画执行完的时候执行刷新逻辑
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The refresh runs only after the 500 ms spin ends. Each tap starts its own
                // animator, so quick repeated taps each trigger a refresh.
                viewModel.refresh();
            }
        });

        animator.start();
    }

    // 右侧编辑按钮点击，按当前页处理
    final void wrapWithStatusLayout(View view) {
        // Only pages 0 and 2 map to a toggle call (toggleFirst and toggleSecond); on any other
        // page the click does nothing.
        switch (currentPage) {
            case 0:
                viewModel.toggleFirst();
                break;
            case 2:
                viewModel.toggleSecond();
                break;
        }
    }


    @Override
    protected void initData() {
        // One adapter supplies both the pager pages and the tab title views, so the navigator's
        // tab count comes from the same getCount as the pages.
        ExerciseTabAdapter adapter = new ExerciseTabAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // Keeps pages within three positions of the current one alive, so switching tabs does not
        // recreate their fragments.
        viewPager.setOffscreenPageLimit(3);
        CommonNavigator commonNavigator = new CommonNavigator(this);
        // Adjust mode spreads the tabs across the full width, sized by getTitleWeight.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return adapter.getCount();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, int index) {
                // The index is captured per tab, so each title's click switches to its own page.
                View.OnClickListener listener = view -> onTabClick(index, view);
                return adapter.createTitleView(context, index, listener);
            }

            /**
             * tab title点击事件，非编辑状态下切换到对应页
             */
            final void onTabClick(int index, View view) {
                // editMode is false while editing, so taps on other tabs are ignored then.
                if (editMode) {
                    viewPager.setCurrentItem(index);
                }
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(2);
                // The indicator line's width, height and color come from dimension and color
                // resources.
                indicator.setLineWidth(context.getResources().getDimensionPixelSize(R.dimen.ex_knowledge_point_indicator_width));
                indicator.setLineHeight(context.getResources().getDimensionPixelSize(R.dimen.ex_knowledge_point_indicator_height));
                indicator.setColors(context.getResources().getColor(R.color.ex_tab_line_color));

                return indicator;
            }

            @Override
            public float getTitleWeight(Context context, int i) {
                // Equal weights give every tab the same share of the width.
                return 1.0f;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        commonNavigator.getTitleContainer().setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);
        // Forwards pager scroll and selection events to the indicator so the line follows the
        // current page.
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }

}
