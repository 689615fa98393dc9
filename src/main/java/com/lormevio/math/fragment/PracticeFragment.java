/*
 * Runs a practice page with a collapsing header that shows the textbook version name, a horizontal
 * grade strip, a horizontal chapter strip and a vertical lesson list. All data comes from the
 * activity-scoped PracticeViewModel through observers registered in initViewModel. Guide data goes
 * through applyUserGuide to refreshVersionTitle and then bindSelection, which picks the grade and
 * chapter, saves the choice and scrolls both strips. Taps on the strips, and version picks
 * arriving in onVersionSelected, update the shared index and id fields and call loadPracticeData,
 * which asks the view model for lessons. initView must bind the views before initViewModel runs,
 * because the observers and observeChapterList use those views.
 */
package com.lormevio.math.fragment;

import android.annotation.SuppressLint;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.lormevio.lib_core.AppInitializer;
import com.lormevio.lib_core.analytics.Analytics;
import com.lormevio.lib_core.basic.BasicArchFragment;
import com.lormevio.lib_core.bean.CacheManager;
import com.lormevio.lib_core.bean.LearningSelection;
import com.lormevio.lib_core.bean.LessonCatalog;
import com.lormevio.lib_core.bean.PositionConfig;
import com.lormevio.lib_core.bean.UserGuideTree;
import com.lormevio.lib_core.dialog.LoginDialogManager;
import com.lormevio.lib_core.resource.ResultObserver;
import com.lormevio.lib_core.bean.BaseResponse;
import com.lormevio.lib_core.share.ShareRepository;
import com.lormevio.lib_core.utils.StatusBarUtil;
import com.lormevio.math.R;
import com.lormevio.math.activity.KnowledgeActivity;
import com.lormevio.math.adapter.PracticeDataAdapter;
import com.lormevio.math.viewmodel.PracticeViewModel;
import com.google.gson.Gson;
import com.jakewharton.rxbinding2.view.RxView;
import com.listener.ShareListener;
import com.model.ShareModels;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.share.ShareUtils;
import com.ui.adapter.ItemHolder;
import com.ui.adapter.RecyclerAdapter;
import com.ui.adapter.SimpleAdapter;
import com.ui.toast.ToastProvider;
import com.widget.ShareDialog;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Practice page with the textbook version title, grade and chapter strips and the lesson list.
 * ClassChooseFragment reports version picks through onVersionSelected.
 */
@NBSInstrumented
public class PracticeFragment extends BasicArchFragment<PracticeViewModel> implements ClassChooseFragment.OnVersionSelectedListener {
    /**
     * Versions of the current guide tree, set in refreshVersionTitle. onVersionSelected indexes it
     * by the chooser's position, and showClassChooser passes it to the chooser.
     */
    public ArrayList<UserGuideTree.GuideVersion> versionList;
    private LinearLayout topContainer;
    private RelativeLayout bigTopContainer;
    private RelativeLayout smallHeader;
    private TextView titleClassText;
    private TextView bigTitleClassText;
    /**
     * Position of the current version in userGuideDataTree. bindSelection reads it, so it must
     * match the tree before any bind.
     */
    private int versionIndex = 0;
    private int versionId = 0;
    private TextView retryStatusText;
    private View networkErrorView;
    private View emptyView;    //无数据
    private View faultRecordBig;
    private View faultRecordSmall;
    private View smallContainer;
    private View smallErrorTip;
    private View bigErrorTip;
    /**
     * Saved version, grade and chapter choice. It is loaded from the view model in initViewModel,
     * replaced by viewModel.versionInfo each time a lesson list arrives, and written back and
     * saved at the end of bindSelection.
     */
    private LearningSelection userSelection;
    /**
     * The lesson list last delivered by lessonListData. clearExercises empties this same object in
     * place.
     */
    private ArrayList<LessonCatalog.LessonItem> exerciseList;
    private int gradeIndex = 0;
    /**
     * Starts at the ERROR_DATA sentinel. loadPracticeData sends no request while versionId or
     * gradeId still equals it.
     */
    private int gradeId = LearningSelection.ERROR_DATA;
    private int chapterIndex = 0;
    private int chapterId = LearningSelection.ERROR_DATA;
    /**
     * When true, bindSelection tries to restore grade and chapter from userSelection. onCreate and
     * applyUserGuide set it, and a completed bindSelection clears it, so later binds fall back to
     * the remembered maps.
     */
    private boolean needsRefresh = false;
    /**
     * Set by the app bar offset listener: true at offset 0, false once the bar is fully collapsed.
     * Between those points it keeps its last value.
     */
    private boolean appBarExpanded = true;
    private boolean firstResume = true;
    private ImageView shareBigButton;
    private ImageView shareSmallButton;
    private View thirdShareSmall;
    private View thirdShareBig;
    /**
     * Reused for two purposes: the top offset passed to the version chooser and the "height" extra
     * sent to KnowledgeActivity.
     */
    private int panelHeight;
    /**
     * Time of the last reloadData call, compared with refreshIntervalMs in setUserVisibleHint.
     */
    private long lastRefreshTime;
    /**
     * Remembers the last grade per version (versionId to gradeId), so switching back to a version
     * restores its grade.
     */
    private HashMap<Integer, Integer> gradeByVersion = new HashMap<>();
    /**
     * Remembers the last chapter per version and grade, keyed by the text "versionId_gradeId".
     */
    private HashMap<String, Integer> chapterByGrade = new HashMap<>();
    SmartRefreshLayout refreshLayout;
    /**
     * Subscription to viewModel.resultSubject, kept so onDestroy can dispose it.
     */
    Disposable disposable;
    /**
     * 练习列表已滑动的距离
     */
    private int mScrollOffset;
    private TextView feeBigTip;
    private TextView feeTip;
    /**
     * 15 000 ms. A page that becomes visible again within 15 seconds of the last reload does not
     * reload.
     */
    private static long refreshIntervalMs = 15 * 1000L;

    /**
     * The offset listener enables this set only while the header is fully expanded and enables the
     * small set otherwise, so only the visible pair of buttons responds.
     */
    private void setBigActionsEnabled(boolean enabled) {
        shareBigButton.setEnabled(enabled);
        faultRecordBig.setEnabled(enabled);
    }

    private void setSmallActionsEnabled(boolean enabled) {
        shareSmallButton.setEnabled(enabled);
        faultRecordSmall.setEnabled(enabled);
    }

    /**
     * Sets needsRefresh so the first guide bind restores the saved selection instead of the
     * remembered maps.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        needsRefresh = true;
    }

    /**
     * Does nothing. Loading starts from onResume through reloadData and from the observers
     * registered in initViewModel.
     */
    @Override
    protected void initData() {

    }

    /**
     * Each layout manager is null until its setup adapter method has run, so a strip not built yet
     * is skipped. A negative index is reset to 0 and stored back before scrolling.
     */
    private void scrollToSelection() {
        if (chapterLayoutManager != null) {
            if (chapterIndex < 0) {
                chapterIndex = 0;
            }
            chapterLayoutManager.scrollToPosition(chapterIndex);
        }

        if (gradeLayoutManager != null) {
            if (gradeIndex < 0) {
                gradeIndex = 0;
            }
            gradeLayoutManager.scrollToPosition(gradeIndex);
        }
    }

    /**
     * 获取配置信息
     */
    private void observeUserGuide() {
        // The first guide emission applies with auto refresh, which also tells the view model
        // which version, grade and chapter were chosen.
        viewModel.configData.observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                onUserGuide((UserGuideTree) o);
            }

            private void onUserGuide(UserGuideTree userConfig) {
                applyUserGuide(userConfig, true);
            }
        });
        // A newer guide is applied without selectVersion. Lessons are then requested directly, and
        // the current list is not cleared first.
        viewModel.latestConfigData.observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                onUserGuide((UserGuideTree) o);
            }

            private void onUserGuide(UserGuideTree guide) {
                applyUserGuide(guide, false);
                loadPracticeData(false);
            }
        });
    }

    /**
     * Stores the guide and sets needsRefresh even when the guide is empty; an empty guide leaves
     * the screen unchanged. refreshVersionTitle must run before bindSelection because it sets
     * versionIndex and versionId, which bindSelection reads. The error count is refreshed only for
     * a valid user type.
     */
    private void applyUserGuide(UserGuideTree guide, boolean needsAutoRefresh) {
        userGuide = guide;
        needsRefresh = true;
        if (userGuide == null || userGuide.userGuideDataTree == null)
            return;
        //设置版本标题
        refreshVersionTitle();
        //保存用户选择
        bindSelection(userGuide);
        if (needsAutoRefresh)
            viewModel.selectVersion(versionId, gradeId, chapterId);
        if (viewModel != null && viewModel.hasValidUserType()) {
            viewModel.refreshErrorCount();
        }
    }

    //刷新版本标题
    private void refreshVersionTitle() {
        // Has three cases. If the saved version is found in the tree, its index and id are used.
        // Otherwise the first version is used when the tree has any. With an empty tree, the
        // strips are hidden and the empty view is shown.
        versionList = userGuide.userGuideDataTree;
        UserGuideTree.GuideVersion version = null;
        if (userSelection != null)
            version = LessonUtils.findVersion(userGuide, userSelection.versionId);

        if (version != null) {
            titleClassText.setText(version.versionName);
            bigTitleClassText.setText(version.versionName);
            versionIndex = LessonUtils.indexOfVersion(version, versionList);
            versionId = userSelection.versionId;
        } else if (userGuide != null && userGuide.userGuideDataTree != null && userGuide.userGuideDataTree.size() > 0) {
            versionIndex = 0;
            titleClassText.setText(userGuide.userGuideDataTree.get(versionIndex).versionName);
            bigTitleClassText.setText(userGuide.userGuideDataTree.get(versionIndex).versionName);
            versionId = userGuide.userGuideDataTree.get(versionIndex).versionId;
        } else {
            gradeRecycler.setVisibility(View.GONE);
            chapterRecycler.setVisibility(View.GONE);
            calliperIcon.setVisibility(View.GONE);
            networkErrorView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            clearExercises();
        }
    }

    /**
     * 缴费配置信息
     */
    public void observeFeeTip() {
        // Shows the name of the first position config entry in both fee tips. If the list is null
        // or empty, the tips keep their earlier state, which initView sets to hidden.
        viewModel.mainConfigData.observe(this, new Observer() {
            @Override
            public void onChanged(@Nullable Object o) {
                onPositionConfig((PositionConfig) o);
            }

            private void onPositionConfig(@Nullable PositionConfig positionConfig) {
                if (positionConfig != null) {
                    if (positionConfig.positionConfigureList != null && positionConfig.positionConfigureList.size() > 0
                            && feeBigTip != null && feeTip != null) {
                        feeBigTip.setVisibility(View.VISIBLE);
                        feeTip.setVisibility(View.VISIBLE);
                        feeBigTip.setText(positionConfig.positionConfigureList.get(0).name);
                        feeTip.setText(positionConfig.positionConfigureList.get(0).name);
                    }
                }
            }
        });
    }

    //显示小节
    private void observeChapterList() {
        // Only a non-empty list replaces the adapter; null or empty emissions keep the current
        // list on screen. userSelection is refreshed in every case.
        viewModel.lessonListData.observe(this, new Observer() {
            @Override
            public void onChanged(@Nullable Object o) {
                onLessons((List<LessonCatalog.LessonItem>) o);
            }

            private void onLessons(@Nullable List<LessonCatalog.LessonItem> lessonItems) {
                if (lessonItems != null && lessonItems.size() > 0) {
                    List<LessonCatalog.LessonItem> list = lessonItems;
                    exerciseList = (ArrayList<LessonCatalog.LessonItem>) list;
                    setupExerciseAdapter(exerciseList);
                    // The new adapter shows the list from the top. The accumulated offset is
                    // zeroed and then scrolled back by, and the scroll listener adds the scrolled
                    // amount again, so afterwards mScrollOffset matches the real scroll position.
                    int dy = mScrollOffset;
                    mScrollOffset = 0;
                    exerciseRecycler.scrollBy(0, dy);
                }
                //初始化当前选择
                userSelection = viewModel.versionInfo;
            }
        });
        // Sums the vertical scroll of the lesson list, so the same position can be restored when
        // the lessons are rebuilt.
        exerciseRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                mScrollOffset += dy;
            }
        });
        // Gives the lesson list an empty adapter at once. exerciseList stays null, so
        // clearExercises does nothing until real lessons arrive.
        setupExerciseAdapter(new ArrayList<LessonCatalog.LessonItem>());
    }


    //初始化viewModel
    @Override
    protected void initViewModel() {
        // The status bar color is set only on API 21 and above, and only when the fragment is
        // attached.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && getActivity() != null) {
            StatusBarUtil.INSTANCE.setStatusBarColor(getActivity(), ContextCompat.getColor(getActivity(), R.color.color_write));
        }

        //获取activity的viewModel
        viewModel = ViewModelProviders.of(getActivity()).get(PracticeViewModel.class);
        //获取已保存的选择
        userSelection = viewModel.loadVersionInfo();
        //观察提示
        observeFeeTip();
        //观察配置
        observeUserGuide();
        //观察章节
        observeChapterList();

        //异常(加载状态)变更
        viewModel.loadState.observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                onLoadState((Integer) o);
            }

            // State 1 shows the network error view and state 2 shows the empty view; both clear
            // the lessons and re-enable pull refresh even when the header is collapsed. Any other
            // value hides both views.
            private void onLoadState(Integer state) {
                //网络错误
                if (state == 1) {
                    clearExercises();
                    networkErrorView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    refreshLayout.setEnableRefresh(true);
                    //无数据
                } else if (state == 2) {
                    clearExercises();
                    networkErrorView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    refreshLayout.setEnableRefresh(true);
                } else {
                    networkErrorView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.GONE);
                }
            }
        });
        //观察错误题目数
        viewModel.errorCount.observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                onErrorCount((Integer) o);
            }

            // A count above 0 shows the error dot on both the big and small fault record buttons;
            // 0 or less hides both.
            private void onErrorCount(Integer count) {
                //有错题提示
                if (count > 0) {
                    bigErrorTip.setVisibility(View.VISIBLE);
                    smallErrorTip.setVisibility(View.VISIBLE);
                    //无错题提示
                } else {
                    bigErrorTip.setVisibility(View.GONE);
                    smallErrorTip.setVisibility(View.GONE);
                }
            }
        });

        // Any event, success, error or completion, ends the pull-refresh animation that the
        // refresh listener in initView started.
        viewModel.resultSubject.subscribe(new io.reactivex.Observer<Object>() {
            @Override
            public void onSubscribe(Disposable d) {
                disposable = d;
            }

            @Override
            public void onNext(Object value) {
                refreshLayout.finishRefresh();
            }

            @Override
            public void onError(Throwable throwable) {
                refreshLayout.finishRefresh();
            }

            @Override
            public void onComplete() {
                refreshLayout.finishRefresh();
            }
        });

        viewModel.questionCount.observe(this, new Observer() {
            @Override
            public void onChanged(@Nullable Object data) {
                onQuestionCount((Integer) data);
            }

            // Only a value of exactly 1 reloads the lessons, and the current list is kept while
            // loading.
            private void onQuestionCount(@Nullable Integer questionCount) {
                if (questionCount == 1)
                    loadPracticeData(false);
            }
        });
    }

    /**
     * 将选择对应到界面显示
     */
    private void bindSelection(UserGuideTree error) {
        // Marks one grade and one chapter as selected in the tree of the version at versionIndex
        // and rebuilds the strip adapters. It then records the ids in both maps and in
        // userSelection, saves, clears needsRefresh and scrolls the strips. Several empty cases
        // return early, before anything is saved.
        UserGuideTree.GuideVersion version;
        if (error != null && error.userGuideDataTree != null && error.userGuideDataTree.size() > 0) {
            // Reads versionIndex, so refreshVersionTitle or onVersionSelected must set it before
            // this method runs.
            version = error.userGuideDataTree.get(versionIndex);
            gradeRecycler.setVisibility(View.VISIBLE);
            chapterRecycler.setVisibility(View.VISIBLE);
            calliperIcon.setVisibility(View.VISIBLE);
            if (version != null && version.gradeList != null && version.gradeList.size() > 0) {
                //选择当前学习的年级
                UserGuideTree.GuideGrade grade;
                // The saved grade is used only on a restore pass; otherwise grade starts as null
                // and the remembered map decides.
                if (needsRefresh && userSelection != null) {
                    grade = LessonUtils.findGrade(version, userSelection.gradeId);
                } else {
                    grade = null;
                }
                // Clears every grade flag first, so exactly one grade renders as selected.
                for (int i = 0; i < version.gradeList.size(); i++) {
                    version.gradeList.get(i).isSelected = false;
                }
                // Restore path: the saved grade exists and has chapters. If the saved chapter is
                // missing from it, the first chapter is taken.
                if (needsRefresh && grade != null && grade.chapterList != null && grade.chapterList.size() > 0) {
                    gradeIndex = LessonUtils.indexOfGrade(grade, version.gradeList);
                    gradeId = grade.gradeId;
                    grade.isSelected = true;
                    //选择当前学习的章节
                    UserGuideTree.GuideChapter chapter = LessonUtils.findChapter(grade, userSelection.chapterId);
                    if (chapter != null) {
                        chapterIndex = LessonUtils.indexOfChapter(chapter, version.gradeList.get(gradeIndex).chapterList);
                        ArrayList<UserGuideTree.GuideChapter> chapterList = version.gradeList.get(gradeIndex).chapterList;
                        for (int i = 0; i < chapterList.size(); i++) {
                            chapterList.get(i).isSelected = false;
                        }
                        chapter.isSelected = true;
                        chapterId = chapter.chapterId;
                        setupChapterAdapter(chapterList);
                    } else {
                        chapterIndex = 0;
                        ArrayList<UserGuideTree.GuideChapter> chapterList = version.gradeList.get(gradeIndex).chapterList;
                        // Returns before anything is remembered or saved.
                        if (chapterList == null) {
                            return;
                        }
                        chapterId = chapterList.get(chapterIndex).chapterId;
                        for (int i = 0; i < chapterList.size(); i++) {
                            chapterList.get(i).isSelected = false;
                        }
                        chapterList.get(chapterIndex).isSelected = true;
                        setupChapterAdapter(chapterList);
                    }
                    // Built after the chapter adapter; both adapters read the isSelected flags set
                    // above.
                    setupGradeAdapter(version.gradeList);
                } else {
                    // Fallback path: uses the grade last remembered for this version, if any. The
                    // index then comes from LessonUtils.indexOfGrade.
                    gradeIndex = 0;
                    if (gradeByVersion.get(versionId) != null) {
                        grade = LessonUtils.findGrade(version, gradeByVersion.get(versionId));
                    }
                    gradeIndex = LessonUtils.indexOfGrade(grade, version.gradeList);
                    // A version with no grades shows the empty state and returns without saving.
                    if (version.gradeList == null || version.gradeList.size() <= 0) {
                        gradeRecycler.setVisibility(View.GONE);
                        chapterRecycler.setVisibility(View.GONE);
                        calliperIcon.setVisibility(View.GONE);
                        networkErrorView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                        clearExercises();
                        return;
                    }
                    gradeList = version.gradeList;
                    gradeId = gradeList.get(gradeIndex).gradeId;
                    gradeList.get(gradeIndex).isSelected = true;
                    setupGradeAdapter(version.gradeList);
                    //选择当前学习的章节
                    ArrayList<UserGuideTree.GuideChapter> chapterList = version.gradeList.get(gradeIndex).chapterList;
                    // A grade without chapters keeps the grade strip, makes the chapter strip
                    // INVISIBLE so it keeps its space, shows the empty view and returns without
                    // saving.
                    if (chapterList == null || chapterList.size() <= 0) {
                        chapterRecycler.setVisibility(View.INVISIBLE);
                        calliperIcon.setVisibility(View.VISIBLE);
                        networkErrorView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                        clearExercises();
                        return;
                    }
                    for (int i = 0; i < chapterList.size(); i++) {
                        chapterList.get(i).isSelected = false;
                    }
                    chapterIndex = 0;
                    // Uses the chapter remembered for this version and grade. For example,
                    // versionId 5 with gradeId 7 looks up key "5_7"; with no entry, the first
                    // chapter is used.
                    if (chapterByGrade.get(String.valueOf(versionId) + "_" + String.valueOf(gradeId)) != null) {
                        chapterIndex = LessonUtils.indexOfChapter(LessonUtils.findChapter(grade, chapterByGrade.get(String.valueOf(versionId) + "_" + String.valueOf(gradeId))),
                                version.gradeList.get(gradeIndex).chapterList);
                    }
                    chapterId = chapterList.get(chapterIndex).chapterId;
                    chapterList.get(chapterIndex).isSelected = true;
                    setupChapterAdapter(chapterList);
                }
            } else {
                gradeRecycler.setVisibility(View.GONE);
                chapterRecycler.setVisibility(View.GONE);
                calliperIcon.setVisibility(View.GONE);
                networkErrorView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                clearExercises();
                return;
            }

        } else if (error != null) {
            // A guide whose tree is null or empty stops here, with nothing saved. Only a null
            // guide falls through and saves the current ids.
            return;
        }

        // Remembers the last grade per version and the last chapter per version and grade. The key
        // is the two ids joined as text with "_" between them: version 5 and grade 7 give "5_7".
        gradeByVersion.put(versionId, gradeId);
        chapterByGrade.put(String.valueOf(versionId) + "_" + String.valueOf(gradeId), chapterId);
        userSelection.versionId = versionId;
        userSelection.gradeId = gradeId;
        userSelection.chapterId = chapterId;
        // Fills in the display names from the tree only when a guide was given.
        if (error != null) {
            version = error.userGuideDataTree.get(versionIndex);
            userSelection.versionName = version.versionName;
            userSelection.gradeName = LessonUtils.findGrade(version, gradeId).gradeName;
        }

        viewModel.saveVersionInfo(userSelection, null);
        // Later binds now use the remembered maps instead of userSelection.
        needsRefresh = false;
        //滚动到指定的位置
        scrollToSelection();
    }

    /**
     * Empties the stored lesson list in place and redraws the adapter. It does nothing until a
     * non-empty lesson list has arrived.
     */
    private void clearExercises() {
        if (exerciseList == null || exerciseAdapter == null)
            return;

        exerciseList.clear();
        exerciseAdapter.notifyDataSetChanged();
    }

    public void setupExerciseAdapter(ArrayList<LessonCatalog.LessonItem> exerciseList) {
        // A new adapter is built on every call, which also puts the lesson list back at its top.
        exerciseAdapter = new PracticeDataAdapter(this.getActivity(), exerciseList);

        // Gives the adapter the current chapterIndex.
        exerciseAdapter.setPosition(chapterIndex);

        exerciseAdapter.setOnItemListener(new RecyclerAdapter.OnItemListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
                if (position >= 0) {
                    // Reads from the list passed in, not from the field, and skips negative
                    // positions.
                    openKnowledge((LessonCatalog.LessonItem) exerciseList.get(position), position);
                }
            }

            @Override
            public void onItemChildClick(View view, int groupPosition, int childPosition) {

            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
                return false;
            }
        });

        exerciseRecycler.setAdapter(exerciseAdapter);
    }

    private ArrayList<UserGuideTree.GuideGrade> gradeList;
    LinearLayoutManager gradeLayoutManager;

    //设置年级
    public void setupGradeAdapter(ArrayList<UserGuideTree.GuideGrade> gradeList) {
        // The grade items show white text on the selected background for the selected grade and
        // grey text on the plain background for the others.
        this.gradeList = gradeList;
        gradeAdapter = new SimpleAdapter<UserGuideTree.GuideGrade>(getActivity(), R.layout.item_practice_grade, gradeList) {
            @Override
            protected void convert(ItemHolder holder, UserGuideTree.GuideGrade data, int position) {
                holder.setText(R.id.tv_value, data.gradeName);
                if (data.isSelected == true) {
                    holder.getView(R.id.tv_value).setBackgroundResource(R.drawable.grade_selected_status);
                    holder.setTextColor(R.id.tv_value, getResources().getColor(R.color.color_write));
                } else {
                    holder.getView(R.id.tv_value).setBackgroundResource(R.drawable.grade_no_selected_status);
                    holder.setTextColor(R.id.tv_value, getResources().getColor(R.color.color_999999));
                }
            }
        };
        gradeAdapter.setOnItemListener(new RecyclerAdapter.OnItemListener() {
            @Override
            public void onItemClick(View itemView, RecyclerView.ViewHolder viewHolder, int position) {
                // Taps on the grade that is already selected are ignored.
                if (position >= 0 && gradeIndex != position) {
                    clearExercises();

                    // Reads the field rather than the parameter. The field is the one
                    // onVersionSelected sets to null.
                    for (int j = 0; j < PracticeFragment.this.gradeList.size(); j++) {
                        PracticeFragment.this.gradeList.get(j).isSelected = false;
                    }
                    PracticeFragment.this.gradeList.get(position).isSelected = true;
                    gradeId = PracticeFragment.this.gradeList.get(position).gradeId;
                    gradeIndex = position;

                    gradeAdapter.notifyDataSetChanged();
                    chapterRecycler.setVisibility(View.VISIBLE);
                    calliperIcon.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    // For a grade with chapters, the remembered chapter for this version and grade
                    // is chosen, or the first chapter. The chapter strip is rebuilt, both maps are
                    // updated and lessons are requested with the list cleared.
                    if (PracticeFragment.this.gradeList.get(position) != null && PracticeFragment.this.gradeList.get(position).chapterList != null
                            && PracticeFragment.this.gradeList.get(position).chapterList.size() > 0) {
                        chapterIndex = 0;
                        if (chapterByGrade.get(String.valueOf(versionId) + "_" + String.valueOf(gradeId)) != null) {
                            int tempChapterId = chapterByGrade.get(String.valueOf(versionId) + "_" + String.valueOf(gradeId));
                            UserGuideTree.GuideChapter c = LessonUtils.findChapter(PracticeFragment.this.gradeList.get(position), tempChapterId);
                            chapterIndex = LessonUtils.indexOfChapter(c, PracticeFragment.this.gradeList.get(position).chapterList);
                        }
                        for (int i = 0; i < PracticeFragment.this.gradeList.get(position).chapterList.size(); i++) {
                            PracticeFragment.this.gradeList.get(position).chapterList.get(i).isSelected = false;
                        }
                        PracticeFragment.this.gradeList.get(position).chapterList.get(chapterIndex).isSelected = true;
                        chapterId = PracticeFragment.this.gradeList.get(position).chapterList.get(chapterIndex).chapterId;
                        setupChapterAdapter(PracticeFragment.this.gradeList.get(position).chapterList);
                        calliperIcon.setVisibility(View.VISIBLE);
                        chapterRecycler.setVisibility(View.VISIBLE);
                        gradeByVersion.put(versionId, gradeId);
                        chapterByGrade.put(String.valueOf(versionId) + "_" + String.valueOf(gradeId), chapterId);
                        loadPracticeData(true);
                    } else {
                        // For a grade with no chapters, only the grade is remembered, because
                        // there is no chapter id to store.
                        calliperIcon.setVisibility(View.VISIBLE);
                        chapterRecycler.setVisibility(View.INVISIBLE);
                        networkErrorView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                        clearExercises();
                        gradeByVersion.put(versionId, gradeId);
                        loadPracticeData(true);
                    }
                    // Scrolls the tapped grade fully into view.
                    wrapWithStatusLayout(itemView);
                }
            }

            @Override
            public void onItemChildClick(View view, int groupPosition, int childPosition) {

            }

            @Override
            public boolean onItemLongClick(View itemView, RecyclerView.ViewHolder viewHolder, int position) {
                return false;
            }
        });

        gradeLayoutManager = new LinearLayoutManager(PracticeFragment.this.getActivity(), LinearLayoutManager.HORIZONTAL, false);
        gradeRecycler.setLayoutManager(gradeLayoutManager);
        gradeRecycler.setAdapter(gradeAdapter);
    }

    //滚动使选中的年级完全可见
    private void wrapWithStatusLayout(View itemView) {
        // Scrolls the strip so the tapped item sits inside the screen with a height_30 margin.
        // Example: screen width 1080, item left 1000 and width 200 give right = 200 + 1000 - 1080
        // = 120, so the strip scrolls by 120 plus the margin. A left of -40 scrolls by -40 minus
        // the margin.
        int[] location = new int[2];
        itemView.getLocationOnScreen(location);
        int left = location[0];
        int right = itemView.getWidth() + left - ScreenUtils.getScreenWidth();


        if (left < 0) {
            gradeRecycler.smoothScrollBy(
                    left - getResources().getDimensionPixelOffset(R.dimen.height_30),
                    0,
                    new AccelerateDecelerateInterpolator()
            );
        } else if (right > 0) {
            gradeRecycler.smoothScrollBy(
                    right + getResources().getDimensionPixelOffset(R.dimen.height_30),
                    0,
                    new AccelerateDecelerateInterpolator()
            );
        }
    }

    ArrayList<UserGuideTree.GuideChapter> chapterList;
    LinearLayoutManager chapterLayoutManager;
    private ImageView calliperIcon;
    private PracticeDataAdapter exerciseAdapter;
    private RecyclerView exerciseRecycler;
    private RecyclerView gradeRecycler;
    private RecyclerView chapterRecycler;
    private RecyclerAdapter chapterAdapter;
    private RecyclerAdapter gradeAdapter;
    /**
     * In the chapter items, the selected chapter shows its check icon and theme-colored text; the
     * others hide the icon and use grey text.
     */
    public void setupChapterAdapter(ArrayList<UserGuideTree.GuideChapter> list) {
        this.chapterList = list;

        chapterAdapter = new SimpleAdapter<UserGuideTree.GuideChapter>(getActivity(), R.layout.item_practice_chpter, chapterList) {
            @Override
            protected void convert(ItemHolder holder, UserGuideTree.GuideChapter data, int position) {
                holder.setText(R.id.tv_value, data.chapterName);
                if (data.isSelected == true) {
                    holder.getView(R.id.iv_show_choose).setVisibility(View.VISIBLE);
                    holder.setTextColor(R.id.tv_value, getResources().getColor(R.color.main_theme_color));
                } else {
                    holder.getView(R.id.iv_show_choose).setVisibility(View.INVISIBLE);
                    holder.setTextColor(R.id.tv_value, getResources().getColor(R.color.color_999999));
                }
            }
        };
        chapterAdapter.setOnItemListener(new RecyclerAdapter.OnItemListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
                // Unlike the grade strip, a tap on the current chapter is not ignored; it selects
                // the chapter again and reloads.
                if (position >= 0 && chapterList != null) {
                    for (int i = 0; i < chapterList.size(); i++) {
                        chapterList.get(i).isSelected = false;
                    }
                    chapterList.get(position).isSelected = true;
                    chapterAdapter.notifyDataSetChanged();
                    chapterId = chapterList.get(position).chapterId;
                    chapterIndex = position;
                    scrollChapterIntoView(view);
                    // Zeroed so the new chapter's lessons open at the top instead of being
                    // scrolled by the old offset when they arrive.
                    mScrollOffset = 0;
                    gradeByVersion.put(versionId, gradeId);
                    chapterByGrade.put(String.valueOf(versionId) + "_" + String.valueOf(gradeId), chapterId);

                    loadPracticeData(true);
                }
            }

            @Override
            public void onItemChildClick(View view, int groupPosition, int childPosition) {

            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
                return false;
            }
        });

        chapterLayoutManager = new LinearLayoutManager(PracticeFragment.this.getActivity(), LinearLayoutManager.HORIZONTAL, false);
        chapterRecycler.setLayoutManager(chapterLayoutManager);
        chapterRecycler.setAdapter(chapterAdapter);
    }

    //滚动使选中的章节完全可见
    private void scrollChapterIntoView(View view) {
        // Follows the same steps as the grade strip's scroll-into-view, applied to the chapter
        // strip.
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int left = location[0];
        int right = view.getWidth() + left - ScreenUtils.getScreenWidth();
        if (left < 0) {
            chapterRecycler.smoothScrollBy(
                    left - getResources().getDimensionPixelOffset(R.dimen.height_30),
                    0,
                    new AccelerateDecelerateInterpolator()
            );
        } else if (right > 0) {
            chapterRecycler.smoothScrollBy(
                    right + getResources().getDimensionPixelOffset(R.dimen.height_30),
                    0,
                    new AccelerateDecelerateInterpolator()
            );

        }
    }

    /**
     * The flag only decides whether the current list is cleared first. Both views are hidden each
     * time. chapterId is not checked, so a request can carry ERROR_DATA as the chapter.
     */
    private void loadPracticeData(boolean scrollToTop) {
        if (scrollToTop) {
            clearExercises();
        }
        networkErrorView.setVisibility(View.INVISIBLE);
        emptyView.setVisibility(View.GONE);

        if (versionId != LearningSelection.ERROR_DATA && gradeId != LearningSelection.ERROR_DATA) {
            viewModel.refreshLessons(versionId, gradeId, chapterId);
        }

    }

    //打开知识节点
    private void openKnowledge(LessonCatalog.LessonItem lessonItem, int ifPosition) {
        // The panel height is the bottom of the chapter strip on screen: a strip top of 300 and
        // height of 120 give 420. Chapter and lesson positions are sent 1-based, so chapterIndex 0
        // is sent as 1. Any exception while starting the activity is printed and dropped.
        int[] location = new int[2];
        chapterRecycler.getLocationOnScreen(location);
        int top = location[1];
        panelHeight = top + chapterRecycler.getHeight();
        try {
            Intent audioIntent = new Intent();
            audioIntent.setClass(getActivity(), KnowledgeActivity.class);
            audioIntent.putExtra("height", panelHeight);
            audioIntent.putExtra("gradle", String.valueOf(gradeId));
            audioIntent.putExtra("chapter", String.valueOf(chapterId));
            audioIntent.putExtra("class", String.valueOf(versionId));
            audioIntent.putExtra("lessonId", lessonItem.lessonId);
            audioIntent.putExtra("chapterShowId", chapterIndex + 1);
            audioIntent.putExtra("knowPosition", ifPosition + 1);
            getActivity().startActivity(audioIntent);
            // Passing 0 for both animations turns off the window transition.
            getActivity().overridePendingTransition(0, 0);
            Analytics.logEvent("section_clicktimes");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the fragment with the given bundle as its arguments.
     */
    public static PracticeFragment newInstance(Bundle args) {
        PracticeFragment fragment = new PracticeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    //错误记录的的路由
    private void openFaultRecord() {
        // Opens the fault record screen through ARouter with the current versionId as a long
        // extra; the other extras are fixed values.
        Analytics.logEvent("error_record_home_clicktimes");
        Bundle bundle = new Bundle();
        bundle.putString("exercise_type", "SW");
        bundle.putLong("exercise_id", versionId);
        bundle.putString("exercise_point", "V");
        bundle.putInt("exercise_module_type", 1);
        ARouter.getInstance().build("/exercises/FaultRecordActivity").with(bundle).navigation();
    }

    /**
     * 获取分享数据
     */
    private void loadShareData(boolean showShareDialog) {
        // The login dialog appears only when the user type is not valid and the activity is
        // present and not finishing; in every other case the share path runs.
        if (!viewModel.hasValidUserType() && getActivity() != null && !getActivity().isFinishing()) {
            LoginDialogManager.INSTANCE.showDialog(getActivity());
        } else {

            // Opens the dialog at once from the cached JSON, then fetches fresh data. On success,
            // the cache and any open dialog are updated; on failure, the cached data is used
            // again.
            String shareData = CacheManager.getInstance().getString(CacheManager.mainShareUrl);
            Gson gson = new Gson();
            ShareModels.ShareData mShareData = gson.fromJson(shareData, ShareModels.ShareData.class);

            ShareUtils.saveShareData(mShareData);
            showShareDialog(showShareDialog, mShareData);

            ShareRepository shareRepository = new ShareRepository(AppInitializer.getInstance().getComponent().environment().fudaoRetrofit());
            LiveData shareInfo = shareRepository.loadShareInfo(1);
            shareInfo.observeForever(new ResultObserver<BaseResponse<ShareModels>>() {
                @Override
                public void onSuccess(BaseResponse<ShareModels> apiResponse) {
                    if (apiResponse.getState() == 200 && apiResponse.getData() != null) {
                        String host = AppInitializer.getInstance().getComponent().environment().hostEnv().fudao;
                        ShareModels shareModels = apiResponse.getData();
                        ShareModels.ShareData data = shareModels.shareData;
                        // The fetched share URL is replaced by the fudao host followed by
                        // "wap/sharePage" before caching.
                        data.shareUrl = host + "wap/sharePage";
                        CacheManager.getInstance().putString(CacheManager.mainShareUrl, new Gson().toJson(data));
                        ShareUtils.saveShareData(data);
                        //分享弹窗正在显示时更新其数据
                        if (showShareDialog && shareDialog != null && shareDialog.isShowing()) {
                            shareDialog.setShareData(data);
                        }
                    }
                }

                @Override
                public void onNetError(String message) {
                    // The cached data is reused; showShareDialog opens no second dialog while the
                    // first is still showing.
                    String shareData = CacheManager.getInstance().getString(CacheManager.mainShareUrl);
                    Gson gson = new Gson();
                    ShareModels.ShareData mShareData = gson.fromJson(shareData, ShareModels.ShareData.class);
                    ShareUtils.saveShareData(mShareData);
                    showShareDialog(showShareDialog, mShareData);
                }

                @Override
                public void onApiError(String message) {
                    String shareData = CacheManager.getInstance().getString(CacheManager.mainShareUrl);
                    Gson gson = new Gson();
                    ShareModels.ShareData mShareData = gson.fromJson(shareData, ShareModels.ShareData.class);
                    ShareUtils.saveShareData(mShareData);
                    showShareDialog(showShareDialog, mShareData);
                }
            });
        }
    }

    ShareDialog shareDialog;

    private void showShareDialog(boolean showShareDialog, ShareModels.ShareData data) {
        // Opens a dialog only when asked and when none is showing. A failed share shows a toast
        // and then reloads share data without opening another dialog.
        if (showShareDialog && (shareDialog == null || !shareDialog.isShowing())) {
            shareDialog = ShareUtils.createShareDialog(getActivity(), data, new ShareListener() {
                @Override
                public void onSuccess(String shareChannel) {
                    super.onSuccess(shareChannel);
                    ToastProvider.getManager().showToast(AppInitializer.getInstance().getApplication(), shareChannel);
                }

                @Override
                public void onFailure(String shareChannel) {
                    super.onFailure(shareChannel);
                    ToastProvider.getManager().showToast(AppInitializer.getInstance().getApplication(), shareChannel);
                    loadShareData(false);
                }
            });
        }
    }

    /**
     * Binds every view and wires the clicks. throttleFirst lets the first click through and drops
     * further clicks for the given window.
     */
    @Override
    @SuppressLint("CheckResult")
    protected void initView(View view) {
        topContainer = view.findViewById(R.id.ll_top_container);
        bigTopContainer = view.findViewById(R.id.rl_top_container);
        titleClassText = view.findViewById(R.id.tv_title_class);
        bigTitleClassText = view.findViewById(R.id.tv_big_title_class);
        smallHeader = view.findViewById(R.id.ll_small_header);
        networkErrorView = view.findViewById(R.id.ll_network_error);
        emptyView = view.findViewById(R.id.ll_empty);
        faultRecordBig = view.findViewById(R.id.fl_swjl_big);
        faultRecordSmall = view.findViewById(R.id.fl_swjl);
        retryStatusText = view.findViewById(R.id.tv_retry_status);
        smallErrorTip = view.findViewById(R.id.iv_small_error_tip);
        bigErrorTip = view.findViewById(R.id.iv_big_error_tip);
        refreshLayout = view.findViewById(R.id.smartRefreshLayout);
        refreshLayout.setEnableAutoLoadMore(false);
        feeBigTip = view.findViewById(R.id.tv_fee_big_tip);
        feeTip = view.findViewById(R.id.tv_fee_tip);
        shareBigButton = view.findViewById(R.id.iv_share_big);
        shareSmallButton = view.findViewById(R.id.iv_share_small);
        thirdShareSmall = view.findViewById(R.id.iv_thrid_share_small);
        thirdShareBig = view.findViewById(R.id.iv_thrid_share_big);


        if (thirdShareSmall != null) {
            // This button uses a 2-second window; every other throttled button uses 1 second.
            RxView.clicks(thirdShareSmall).throttleFirst(2, TimeUnit.SECONDS).subscribe(new Consumer<Object>() {
                @Override
                public void accept(Object o) throws Exception {
                    loadShareData(true);
                }
            });
        }
        if (thirdShareBig != null) {
            RxView.clicks(thirdShareBig).throttleFirst(1, TimeUnit.SECONDS).subscribe(new Consumer<Object>() {
                @Override
                public void accept(Object o) throws Exception {
                    loadShareData(true);
                }
            });
        }

        RxView.clicks(shareBigButton).throttleFirst(1, TimeUnit.SECONDS).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                // The current time is the fragment tag, so each show gets a distinct tag.
                PracticeShareDialogFragment.newInstance(null).show(getActivity().getSupportFragmentManager(), String.valueOf(System.currentTimeMillis()));
            }
        });
        RxView.clicks(shareSmallButton).throttleFirst(1, TimeUnit.SECONDS).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                PracticeShareDialogFragment.newInstance(null).show(getActivity().getSupportFragmentManager(), String.valueOf(System.currentTimeMillis()));
            }
        });
        // Forces a config fetch and reloads the main config; the resultSubject observer ends the
        // animation.
        refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                networkErrorView.setVisibility(View.INVISIBLE);
                emptyView.setVisibility(View.GONE);
                viewModel.fetchConfig(true, true);
                viewModel.loadMainConfigure();
            }
        });
        feeBigTip.setVisibility(View.GONE);
        feeTip.setVisibility(View.GONE);
        networkErrorView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);

        // Both fault record buttons gate on a valid user type the same way loadShareData does.
        RxView.clicks(faultRecordBig).throttleFirst(1, TimeUnit.SECONDS).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                if (!viewModel.hasValidUserType() && getActivity() != null && !getActivity().isFinishing()) {
                    LoginDialogManager.INSTANCE.showDialog(getActivity());
                } else {
                    openFaultRecord();
                }
            }
        });
        RxView.clicks(faultRecordSmall).throttleFirst(1, TimeUnit.SECONDS).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                if (!viewModel.hasValidUserType() && getActivity() != null && !getActivity().isFinishing()) {
                    LoginDialogManager.INSTANCE.showDialog(getActivity());
                } else {
                    openFaultRecord();
                }
            }
        });
        retryStatusText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadPracticeData(true);
            }
        });
        // The small title opens the chooser only once the header has reached full collapse.
        titleClassText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //顶部展开时不响应
                if (!appBarExpanded) {
                    showClassChooser();
                }
            }
        });
        bigTitleClassText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showClassChooser();
            }
        });
        exerciseRecycler = view.findViewById(R.id.rv);
        gradeRecycler = view.findViewById(R.id.rv_gradle);
        chapterRecycler = view.findViewById(R.id.rv_chapter);
        calliperIcon = view.findViewById(R.id.iv_callipers);
        smallContainer = view.findViewById(R.id.rl_small_container);
        AppBarLayout appBarLayout = view.findViewById(R.id.appBar_layout);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // appBarExpanded changes only at the two ends: offset 0, or an offset at least the
                // total scroll range.
                if (verticalOffset == 0) {
                    appBarExpanded = true;
                } else if (appBarLayout.getTotalScrollRange() <= Math.abs(verticalOffset)) {
                    appBarExpanded = false;
                }

                // Pull refresh and the big buttons work only at offset 0; any collapse hands
                // control to the small buttons.
                if (verticalOffset == 0) {
                    refreshLayout.setEnableRefresh(true);
                    setBigActionsEnabled(true);
                    setSmallActionsEnabled(false);
                } else {
                    refreshLayout.setEnableRefresh(false);
                    setBigActionsEnabled(false);
                    setSmallActionsEnabled(true);
                }
                // Fades the small header in over the distance dp2px(45.0F) returns. If that is 90
                // px, an offset of -45 gives alpha 0.5. Past that distance the alpha is not
                // updated.
                if (SizeUtils.dp2px(45.0F) >= Math.abs(verticalOffset))
                    topContainer.setAlpha(Math.abs(verticalOffset) * 1.0f / SizeUtils.dp2px(45.0F));
                // Fades the big header out over the shorter dp2px(30.0F) distance, so it is gone
                // before the small header is fully shown.
                if (SizeUtils.dp2px(30.0F) >= Math.abs(verticalOffset))
                    bigTopContainer.setAlpha(1 - Math.abs(verticalOffset) * 1.0f / SizeUtils.dp2px(30.0F));

            }
        });
        // Matches the fully expanded state before the first offset callback.
        setBigActionsEnabled(true);
        setSmallActionsEnabled(false);
    }

    /**
     * Picking the current index does nothing. Otherwise the grade and chapter ids are reset to
     * ERROR_DATA before binding, so whatever bindSelection cannot set stays invalid. When
     * needsRefresh is false, the remembered maps choose the new version's grade and chapter.
     */
    @Override
    public void onVersionSelected(int index) {
        if (versionIndex != index) {
            versionIndex = index;
            titleClassText.setText(versionList.get(index).versionName);
            bigTitleClassText.setText(versionList.get(index).versionName);
            versionId = versionList.get(index).versionId;

            gradeList = null;
            if (gradeAdapter != null) {
                gradeAdapter.notifyDataSetChanged();
            }

            chapterList = null;
            if (chapterAdapter != null) {
                chapterAdapter.notifyDataSetChanged();
            }
            gradeIndex = 0;
            chapterIndex = 0;

            chapterId = LearningSelection.ERROR_DATA;
            gradeId = LearningSelection.ERROR_DATA;
            bindSelection(userGuide);

            // If the new version has no grades, bindSelection returns with gradeId still
            // ERROR_DATA, so state 2 shows the empty view instead of sending a request.
            if (versionId == LearningSelection.ERROR_DATA || gradeId == LearningSelection.ERROR_DATA) {
                viewModel.loadState.setValue(2);
            } else {
                loadPracticeData(true);
                if (viewModel.hasValidUserType()) {
                    viewModel.refreshErrorCount();
                }
            }
        }
    }

    /**
     * Sets the status bar to white when shown and to the lighter grey when hidden. On becoming
     * visible, reloads at most once per interval: with the last reload at t=0, becoming visible at
     * 10 s does nothing and at 20 s reloads.
     */
    @Override
    public void setUserVisibleHint(boolean isVisible) {
        super.setUserVisibleHint(isVisible);
        if (getActivity() != null) {
            if (isVisible) {
                StatusBarUtil.INSTANCE.setStatusBarColor(getActivity(), ContextCompat.getColor(getActivity(), R.color.color_write));
            } else {
                StatusBarUtil.INSTANCE.setStatusBarColor(getActivity(), ContextCompat.getColor(getActivity(), R.color.color_F9F9F9));
            }
        }

        if (isVisible && System.currentTimeMillis() - lastRefreshTime > refreshIntervalMs) {
            reloadData();
            if (viewModel != null && viewModel.hasValidUserType())
                viewModel.refreshErrorCount();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * 重新载入数据
     */
    public void reloadData() {
        // setUserVisibleHint can call this before initViewModel has set the view model, so a null
        // view model returns early.
        if (viewModel == null) {
            return;
        }
        // Stamped before the requests, so the reload interval counts from the start of this
        // reload.
        lastRefreshTime = System.currentTimeMillis();
        viewModel.loadMainConfigure();
        viewModel.loadLocalConfig();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the first resume reloads. Later resumes rely on setUserVisibleHint, while the error
        // count is refreshed on every resume for a valid user type.
        if (firstResume) {
            reloadData();
            firstResume = false;
        }
        //右上角的錯題數量
        if (viewModel.hasValidUserType()) {
            viewModel.loadUserErrorCount();
        }
    }

    private UserGuideTree userGuide;

    @Override
    public int getLayoutId3() {
        // Supplies the layout resource for this page.
        return R.layout.fragment_practise_temp;
    }

    private void showClassChooser() {
        // The chooser's top offset is twice height_40 while the header is expanded and one
        // height_34 once collapsed; if height_40 is 60 px, the expanded offset is 120 px.
        if (appBarExpanded) {
            panelHeight = getResources().getDimensionPixelOffset(R.dimen.height_40) * 2;
        } else {
            panelHeight = getResources().getDimensionPixelOffset(R.dimen.height_34);
        }
        // The chooser gets the same version list and current index as this page and reports back
        // through onVersionSelected.
        ClassChooseFragment fragment = ClassChooseFragment.newInstance((Bundle) null);
        fragment.setVersions(versionList);
        fragment.setTopOffset(panelHeight);
        fragment.setSelectedVersion(versionIndex);
        fragment.setOnVersionSelectedListener(this);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.add(fragment, String.valueOf(System.currentTimeMillis()));
        // commitAllowingStateLoss lets the chooser open even after the activity's state has been
        // saved.
        transaction.commitAllowingStateLoss();
    }
}
