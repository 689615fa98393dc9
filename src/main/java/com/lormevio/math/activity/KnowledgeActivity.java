/*
 * Shows a panel that slides up over the screen and lists the knowledge points of one lesson. The
 * lesson is identified by version, grade, chapter and lesson ids taken from intent extras. From
 * each row the user can play a video, open exercises or a summary, and collect single points or
 * the whole section. Each onResume calls loadKnowledgeData. The knowledgeData observer then
 * rebuilds the adapter and caches the list on an io thread, while other LiveData observers apply
 * the results of per-point ("first") and whole-section ("second") collect requests. knowledgeList,
 * clickedPosition, allCollectStatus and loverImageViews are shared between the click listeners and
 * those observers. Video progress arrives as an EventBus LectureProgress event, which patches
 * matching entries and remembers them in updatedKnowledgeMap so that later reloads keep the newer
 * progress.
 */
package com.lormevio.math.activity;

import android.annotation.SuppressLint;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lormevio.lib_core.AppInitializer;
import com.lormevio.lib_core.analytics.Analytics;
import com.lormevio.lib_core.api.ApiRepository;
import com.lormevio.lib_core.basic.BasicArchActivity;
import com.lormevio.lib_core.dialog.LoginDialogManager;
import com.lormevio.lib_core.entity.LectureProgress;
import com.lormevio.lib_core.bean.BaseResponse;
import com.lormevio.lib_core.resource.ResultObserver;
import com.lormevio.lib_core.utils.StatusBarUtil;
import com.lormevio.math.R;
import com.lormevio.math.bean.KnowledgeSummary;
import com.lormevio.math.fragment.LessonUtils;
import com.lormevio.math.viewmodel.KnowledgeViewModel;
import com.ui.adapter.CommonAdapter;
import com.ui.adapter.ViewHolder;
import com.ui.toast.ToastProvider;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 知识点
 */

public final class KnowledgeActivity extends BasicArchActivity<KnowledgeViewModel> {

    /* 教材版本id,年级id,章id,课id */
    private String versionId, gradleId, chapterId;
    /**
     * Starts as the "height" extra. adjustContentMargin subtracts the status-bar height from it in
     * place and uses the result as the content's top margin.
     */
    private int height;
    private View closeView, contentView;
    private RecyclerView recyclerView;
    /**
     * Sum of vertical scroll deltas since the last bind. updateSummary replays it with scrollBy
     * after rebuilding the adapter and then resets it, so a reload keeps the scroll position.
     * Example: scrolls of 120 and 80 give 200, then scrollBy(0, 200) and back to 0.
     */
    private int scrollOffset;
    /* 当前讲id*/
    public String lessonId;
    /**
     * At most one of the empty and error views is made visible at a time; loadKnowledgeData hides
     * both before each request.
     */
    private View emptyView, errorView;
    private TextView collectSectionView, retryStatusView;
    private CommonAdapter adapter;
    /**
     * The list the adapter is built on. It is replaced on every knowledgeData update and mutated
     * in place by the collect observers, the heart click and the progress event.
     */
    private ArrayList<KnowledgeSummary.KnowledgeEntry> knowledgeList;
    /**
     * Whole-section collect flag: 1 when every entry is collected, 0 otherwise. It decides whether
     * the section button sends "0" (uncollect) or "1" (collect).
     */
    public int allCollectStatus;

    public int knowPosition;
    /**
     * Row of the most recently tapped heart. The first-collect observers write their result into
     * this index, so a reply is applied to whichever row was tapped last.
     */
    private int clickedPosition;
    /**
     * Cleared by the first back press so that later presses are ignored and the close animation
     * and finish run only once.
     */
    private boolean exitEnabled;
    private boolean exerciseOpened;
    /**
     * Entries patched by progress events, keyed by knowledgeId. It is not cleared, so on every
     * later reload the matching fresh entries take their playStatus, progress and playTime from
     * here.
     */
    private HashMap<String, KnowledgeSummary.KnowledgeEntry> updatedKnowledgeMap = new HashMap<>();


    /**
     * Guards the login dialog so that repeated taps open only one; the dismiss listener resets it.
     */
    public boolean dialogShowing;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Subscription here is paired with the unregister in onDestroy; the subscriber method is
        // event(LectureProgress).
        exerciseOpened = false;
        /* 注册eventbus */
        EventBus.getDefault().register(this);
        exitEnabled = true;
        // Guarded because colouring the status bar is only available from API 21.
        if (Build.VERSION.SDK_INT >= 21) {
            StatusBarUtil.INSTANCE.setStatusBarColor(this, ContextCompat.getColor(this, R.color.translucent_background));
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * Empties the shared list in place and redraws. It does nothing until an adapter and list
     * exist, so an early error or null result changes nothing on screen.
     */
    private void clearKnowledgeList() {
        if (adapter != null && knowledgeList != null) {
            knowledgeList.clear();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Any of the ids may be missing from the intent; loadKnowledgeData then skips the request
     * instead of failing.
     */
    @Override
    public void initView(View root) {

        /* 章id、版本id */
        chapterId = getIntent().getStringExtra("chapter");
        versionId = getIntent().getStringExtra("class");
        /* 年级id */
        gradleId = getIntent().getStringExtra("gradle");
        /* 内容View的高度 */
        height = getIntent().getIntExtra("height", 0);
        /* 课id */
        lessonId = getIntent().getStringExtra("lessonId");
        /* 所选择的知识点 */
        knowPosition = getIntent().getIntExtra("knowPosition", 0);
        /* 空数据view */
        emptyView = root.findViewById(R.id.ll_empty);
        /* 错误恢复TextView */
        retryStatusView = (TextView) root.findViewById(R.id.tv_retry_status);
        /* 错误页的View */
        errorView = root.findViewById(R.id.ll_error);
        /* 内容的View */
        contentView = root.findViewById(R.id.fl_content);
        /* 收藏整节的TextView */
        collectSectionView = (TextView) root.findViewById(R.id.tv_collect_section);
        /* 展示数据的RecyclerView */
        recyclerView = (RecyclerView) root.findViewById(R.id.rv);
        /* 关闭整个页面的layout */
        closeView = root.findViewById(R.id.ll_close_knowledge);
        // Tapping outside the content closes the panel with the same slide-down as back, but
        // without the exitEnabled guard.
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeWithAnimation();
                // Passing 0 and 0 suppresses the default window transition so only the panel's own
                // slide is seen.
                overridePendingTransition(0, 0);
            }
        });
        /* 错误页出现后的重新加载按钮 */
        retryStatusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retrying clears the error and empty views and re-requests with the same ids.
                loadKnowledgeData();
            }
        });
        /* 提交第二个接口 */
        collectSectionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!viewModel.hasValidUserType() && !isFinishing()) {
                    if (!dialogShowing) {
                        dialogShowing = true;
                        LoginDialogManager.INSTANCE.showDialog(KnowledgeActivity.this).setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                dialogShowing = false;
                            }
                        });
                    }
                } else {
                    // The last argument toggles the section: "0" when it is currently collected,
                    // "1" otherwise. The reply arrives through secondPositiveState or
                    // secondNegativeState, not here.
                    viewModel.submitSecondAnswer(versionId, gradleId, chapterId, lessonId, "1", allCollectStatus == 1 ? "0" : "1");
                }

            }
        });
        /* 设定透明度 */
        ColorDrawable drawable = new ColorDrawable(getResources().getColor(R.color.color_black));
        drawable.setAlpha(0);
        // Only the offset is recorded; it is used by the reload in updateSummary.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // dy is negative when scrolling up, so scrollOffset tracks the net offset, not the
                // total distance.
                scrollOffset += dy;
            }
        });
        /* 调整内容距顶部的距离 */
        adjustContentMargin();

        // The Y delta runs from 1.0 to 0.0 of the view's own height, so the content rises from
        // just below its resting place over 300 ms.
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        translateAnimation.setDuration(300);
        // Made visible first so the animation has something to draw.
        contentView.setVisibility(View.VISIBLE);
        contentView.startAnimation(translateAnimation);

    }

    /**
     * Reverse of the enter animation: Y runs from 0.0 to 1.0 of its own height over 250 ms.
     */
    private void closeWithAnimation() {
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
        translateAnimation.setDuration(250);
        contentView.startAnimation(translateAnimation);
        contentView.setVisibility(View.GONE);
        // finish is delayed by the same 250 ms as the slide so the activity closes only after the
        // panel has left the screen.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
                overridePendingTransition(0, 0);
            }
        }, 250);

    }

    /**
     * Returns silently when any id is empty or the literal text "null". Otherwise every id must be
     * a decimal long, because Long.parseLong throws NumberFormatException. Results come back
     * through knowledgeData and loadState.
     */
    private void loadKnowledgeData() {
        emptyView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        if (TextUtils.isEmpty(versionId) || "null".equals(versionId) ||
                TextUtils.isEmpty(gradleId) || "null".equals(gradleId) ||
                TextUtils.isEmpty(chapterId) || "null".equals(chapterId) ||
                TextUtils.isEmpty(lessonId) || "null".equals(lessonId)) {
            return;
        }
        viewModel.loadKnowledge(Long.parseLong(versionId), Long.parseLong(gradleId), Long.parseLong(chapterId), Long.parseLong(lessonId));
    }

    /**
     * 调整内容布局,距离屏幕顶端的距离
     */
    private void adjustContentMargin() {
        // Example: a height extra of 900 and a status bar of 60 give a top margin of 840. Because
        // height itself is reduced, each further call subtracts again.
        int notchHeight = LessonUtils.getStatusBarHeight(this);
        height -= notchHeight;
        // The cast requires contentView to sit inside a FrameLayout.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
        layoutParams.topMargin = height;
        contentView.setLayoutParams(layoutParams);
    }

    @Override
    public void initViewModel() {
        viewModel = ViewModelProviders.of(this).get(KnowledgeViewModel.class);
        // Called with each new summary. A null summary clears the list and hides the section
        // button; otherwise the list is merged with local progress and shown.
        viewModel.knowledgeData.observe(this, new Observer() {
            @Override
            public void onChanged(Object knowledgeSummary) {
                updateSummary((KnowledgeSummary) knowledgeSummary);
            }

            public void updateSummary(KnowledgeSummary data) {
                // Shown by default; the null and empty branches hide it again.
                collectSectionView.setVisibility(View.VISIBLE);
                if (null == data) {
                    clearKnowledgeList();
                    collectSectionView.setVisibility(View.GONE);
                    return;
                }
                // Takes the new list as is; local progress is merged in the loop below before the
                // adapter sees it.
                knowledgeList = data.knowledgeList;
                if (knowledgeList != null) {
                    // Example: if a progress event stored id "12" with progress 50, a fresh entry
                    // "12" shows 50 whatever the server sent. Only playStatus, progress and
                    // playTime are copied; collect status stays the server's.
                    for (int i = 0; i < knowledgeList.size(); i++) {
                        if (updatedKnowledgeMap.get(knowledgeList.get(i).knowledgeId) != null) {
                            KnowledgeSummary.KnowledgeEntry entry = updatedKnowledgeMap.get(knowledgeList.get(i).knowledgeId);
                            knowledgeList.get(i).playStatus = entry.playStatus;
                            knowledgeList.get(i).progress = entry.progress;
                            knowledgeList.get(i).playTime = entry.playTime;
                        }
                    }
                }

                // The server's section flag sets the button text and colour without recounting
                // entries; refreshCollectState recounts later when a single heart changes.
                allCollectStatus = data.allCollectStatus; //整节收藏状态
                if (allCollectStatus == KnowledgeSummary.SUCCESS) {
                    collectSectionView.setText(getString(R.string.cancel_collect_present_section));
                    collectSectionView.setTextColor(getResources().getColor(R.color.color_666666));
                } else {
                    collectSectionView.setText(getString(R.string.collect_present_section));
                    collectSectionView.setTextColor(getResources().getColor(R.color.color_black));
                }

                if (knowledgeList != null && knowledgeList.size() > 0) {
                    emptyView.setVisibility(View.GONE);
                    errorView.setVisibility(View.GONE);
                    // A new adapter is built for every non-empty result, which also resets the
                    // tracked heart views.
                    setupAdapter();
                    // The offset is copied and zeroed before scrollBy, because scrollBy fires
                    // onScrolled and adds the same amount back to scrollOffset.
                    int offset = scrollOffset;
                    scrollOffset = 0;
                    recyclerView.scrollBy(0, offset);
                    // The same list object is handed to the io-thread cache.
                    cacheKnowledgeList(knowledgeList, versionId, gradleId, chapterId, lessonId);
                } else {
                    //数据为空时
                    if (adapter != null) {
                        // The adapter still points at its old list, so this only redraws; the
                        // empty view then covers the area.
                        adapter.notifyDataSetChanged();
                    }
                    emptyView.setVisibility(View.VISIBLE);
                    errorView.setVisibility(View.GONE);
                    collectSectionView.setVisibility(View.GONE);
                }
            }
        });

        // A status of 1 means the load went through. Any other value clears the list, shows the
        // error page with its retry button, and hides the section button.
        viewModel.loadState.observe(this, new Observer() {
            @Override
            public void onChanged(@Nullable Object statusCode) {
                handleLoadState((Integer) statusCode);
            }

            public void handleLoadState(@Nullable Integer status) {
                if (status == 1) {
                    errorView.setVisibility(View.GONE);
                } else {
                    clearKnowledgeList();
                    errorView.setVisibility(View.VISIBLE);
                    collectSectionView.setVisibility(View.GONE);

                }
            }
        });

        // Reply to collecting one point. A tap sets the heart and status before the request, so
        // success only confirms the entry at clickedPosition. Failure resets it and redraws so the
        // optimistic heart is undone.
        viewModel.firstPositiveState.observe(this, new Observer() {
            @Override
            public void onChanged(Object status) {
                handleFirstPositive((Integer) status);
            }

            public void handleFirstPositive(Integer result) {
                if (knowledgeList == null || knowledgeList.size() == 0) {
                    return;
                }
                if (result == KnowledgeSummary.SUCCESS) {
                    knowledgeList.get(clickedPosition).collectStatus = KnowledgeSummary.SUCCESS;
                } else {
                    knowledgeList.get(clickedPosition).collectStatus = KnowledgeSummary.NO_COLLECT_SUCCESS;
                    adapter.notifyDataSetChanged();
                }
                // Recounts the section flag so the button matches the per-row states.
                refreshCollectState();
            }
        });

        // Reply to uncollecting one point. Only success changes the entry; a failed uncollect
        // leaves the row as it was.
        viewModel.firstNegativeState.observe(this, new Observer() {
            @Override
            public void onChanged(Object statusCode) {
                handleFirstNegative((Integer) statusCode);
            }

            public void handleFirstNegative(Integer result) {
                if (knowledgeList == null) {
                    return;
                }
                if (result == KnowledgeSummary.SUCCESS) {
                    knowledgeList.get(clickedPosition).collectStatus = KnowledgeSummary.NO_COLLECT_SUCCESS;
                    adapter.notifyDataSetChanged();
                }
                refreshCollectState();
            }
        });
        // Reply to uncollecting the whole section. On 1, every entry is marked uncollected and
        // every tracked heart view is reset directly, without rebinding through the adapter.
        viewModel.secondNegativeState.observe(this, new Observer() {
            @Override
            public void onChanged(Object statusCode) {
                handleSecondNegative((Integer) statusCode);
            }

            public void handleSecondNegative(Integer result) {
                if (knowledgeList == null) {
                    return;
                }
                if (result == 1) {
                    collectSectionView.setText(getString(R.string.collect_present_section));
                    collectSectionView.setTextColor(getResources().getColor(R.color.color_black));
                    allCollectStatus = 0;
                    if (knowledgeList != null && knowledgeList.size() > 0) {
                        for (int i = 0; i < knowledgeList.size(); i++) {
                            knowledgeList.get(i).collectStatus = KnowledgeSummary.NO_COLLECT_SUCCESS;
                        }
                        for (int i = 0; i < loverImageViews.size(); i++) {
                            loverImageViews.get(i).setImageResource(R.mipmap.iv_lover);
                        }
                    }

                }
            }
        });
        // Reply to collecting the whole section. On 1, every entry is marked collected and each
        // tracked heart plays the one-shot heart animation once.
        viewModel.secondPositiveState.observe(this, new Observer() {
            @Override
            public void onChanged(Object statusCode) {
                handleSecondPositive((Integer) statusCode);
            }

            public void handleSecondPositive(Integer result) {
                if (result == 1) {
                    collectSectionView.setText(getString(R.string.cancel_collect_present_section));
                    collectSectionView.setTextColor(getResources().getColor(R.color.color_999999));
                    allCollectStatus = KnowledgeSummary.SUCCESS;
                    if (knowledgeList != null && knowledgeList.size() > 0) {
                        for (int i = 0; i < knowledgeList.size(); i++) {
                            knowledgeList.get(i).collectStatus = KnowledgeSummary.SUCCESS;
                        }
                        for (int i = 0; i < loverImageViews.size(); i++) {
                            ImageView view = loverImageViews.get(i);
                            view.setImageResource(R.drawable.knowledge_lover_anim);
                            AnimationDrawable animationDrawable = (AnimationDrawable) view.getDrawable();
                            // One-shot makes the animation stop on its last frame instead of
                            // looping.
                            animationDrawable.setOneShot(true);
                            animationDrawable.start();

                        }
                    }
                }
            }
        });
        viewModel.clearKnowledgeData();
    }

    @Override
    protected void initData() {

    }

    @Override
    public int getLayoutId2(Bundle savedInstanceState) {
        return R.layout.activity_knowledge_data;
    }

    /**
     * Emits the list once on the main thread and saves it on the io scheduler, so disk work stays
     * off the UI thread. The parameters are final so the anonymous classes can capture them.
     */
    @SuppressLint("CheckResult")
    private void cacheKnowledgeList(final ArrayList<KnowledgeSummary.KnowledgeEntry> knowledgeList, final String versionId, final String gradleId, final String chapterId, final String lessonId) {
        Observable.create(new ObservableOnSubscribe<ArrayList<KnowledgeSummary.KnowledgeEntry>>() {
            @Override
            public void subscribe(ObservableEmitter<ArrayList<KnowledgeSummary.KnowledgeEntry>> emitter) throws Exception {
                emitter.onNext(knowledgeList);
            }
        })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(Schedulers.io())
                .subscribe(new Consumer() {
                    @Override
                    public void accept(Object records) throws Exception {
                        saveRecords((ArrayList<KnowledgeSummary.KnowledgeEntry>) records);
                    }

                    public void saveRecords(ArrayList<KnowledgeSummary.KnowledgeEntry> records) throws Exception {
                        LessonUtils.saveLessonRecords(records, versionId, gradleId, chapterId, lessonId);
                    }
                });

    }

    /**
     * The pending Glide target is kept in the view's tag under the icon's id. Clearing the
     * previous target before a new load stops a recycled row from receiving an older row's image.
     * The URL is picPrefix joined directly to imageUrl. A null resource leaves the placeholder in
     * place.
     */
    private void loadKnowledgeIcon(final ImageView view, KnowledgeSummary.KnowledgeEntry bean, int defaultImage) {
        SimpleTarget target = new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, Transition transition) {
                if (null != resource) {
                    view.setImageDrawable(resource);
                }
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
                super.onLoadCleared(placeholder);
            }
        };
        Object previous = view.getTag(R.id.iv_knowledge_icon);
        if (previous instanceof SimpleTarget) {
            Glide.with(this).clear((SimpleTarget) previous);
        }
        view.setTag(R.id.iv_knowledge_icon, target);
        Glide.with(this).load(bean.picPrefix + bean.imageUrl).into(target);
    }

    /**
     * Reloads on every resume, including returns from the video, exercise and summary screens, so
     * play and exercise statuses are refreshed.
     */
    @Override
    public void onResume() {
        //刷新列表，获取新的状态值
        loadKnowledgeData();
        super.onResume();
    }

    /**
     * The old row views belong to the old adapter, so the list of heart views is emptied before a
     * new adapter binds fresh rows.
     */
    private void setupAdapter() {
        loverImageViews.clear();
        // Bound to the current knowledgeList object. Later in-place changes show up on
        // notifyDataSetChanged, but a replaced list needs a new adapter.
        adapter = new CommonAdapter<KnowledgeSummary.KnowledgeEntry>(this, R.layout.item_knowledge_point, knowledgeList) {
            @Override
            protected void convert(ViewHolder holder, final KnowledgeSummary.KnowledgeEntry entry, final int position) {
                //绑定图片
                ImageView knowledgeIconImage = (ImageView) holder.getView(R.id.iv_knowledge_icon);
                // Placeholder first, because the icon loads asynchronously and the holder may be
                // recycled from another row.
                knowledgeIconImage.setImageResource(R.mipmap.knowledge_empty);
                loadKnowledgeIcon(knowledgeIconImage, entry, R.mipmap.knowledge_empty);
                //知识点标题
                holder.setText(R.id.tv_knowledge_title, entry.knowedgeName);
                //题目数量
                holder.setText(R.id.tv_total_type_value, getString(R.string.total_knowledge_point, entry.subjectNum));
                //GO
                holder.setImageResource(R.id.iv_play, R.mipmap.iv_zsd_go);
                //习题
                holder.getView(R.id.iv_excel).setEnabled(true);
                // Exercise icon style follows the video status, which matches the click rule that
                // exercises need a played video.
                if (entry.playStatus == KnowledgeSummary.SUCCESS) {
                    holder.setImageResource(R.id.iv_excel, R.mipmap.iv_zsd_zt);
                } else {
                    holder.setImageResource(R.id.iv_excel, R.mipmap.iv_zsd_zt_no);
                }
                holder.getView(R.id.iv_finish).setEnabled(true);
                //完成
                if (entry.makeSubjectStatus == KnowledgeSummary.SUCCESS) {
                    // Summary icon style follows exercise completion, which matches the summary
                    // click rule.
                    holder.setImageResource(R.id.iv_finish, R.mipmap.iv_zsd_zj);
                } else {
                    holder.setImageResource(R.id.iv_finish, R.mipmap.iv_zsd_zj_no);
                }
                //收藏
                if (entry.collectStatus == KnowledgeSummary.SUCCESS) {
                    holder.setImageResource(R.id.iv_lover_view, R.mipmap.iv_lover_finish);
                } else {
                    holder.setImageResource(R.id.iv_lover_view, R.mipmap.iv_lover);
                }
                // Each row's heart view is tracked once. The whole-section handlers update hearts
                // through this list rather than through the adapter.
                ImageView loverView = holder.getView(R.id.iv_lover_view);
                if (!loverImageViews.contains(loverView)) {
                    loverImageViews.add(loverView);
                }
                // The badge appears only when examStatus is 1. The icon below shows the mastered
                // image only when both makeSubjectStatus and playStatus are 1.
                if (entry.examStatus == 1) {
                    holder.getView(R.id.iv_is_knowledge).setVisibility(View.VISIBLE);
                } else {
                    holder.getView(R.id.iv_is_knowledge).setVisibility(View.GONE);
                }
                //是否是已掌握
                if (entry.makeSubjectStatus == 1 && entry.playStatus == 1) {
                    holder.setImageResource(R.id.iv_is_knowledge, R.mipmap.iv_zsd_sx);
                } else {
                    holder.setImageResource(R.id.iv_is_knowledge, R.mipmap.iv_zsd_sx_kong);
                }
                //播放视频
                holder.setTag(R.id.iv_play, entry);
                //完成习题
                holder.setTag(R.id.iv_finish, entry);
                //点击事件
                holder.setOnClickListener(R.id.iv_play, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same login gate as the section button: without a valid user type at most
                        // one login dialog is shown and the click stops.
                        if (!viewModel.hasValidUserType() && !isFinishing()) {
                            if (!dialogShowing) {
                                dialogShowing = true;
                                LoginDialogManager.INSTANCE.showDialog(KnowledgeActivity.this).setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        dialogShowing = false;
                                    }
                                });
                            }
                            return;
                        }
                        KnowledgeSummary.KnowledgeEntry tag = (KnowledgeSummary.KnowledgeEntry) v.getTag();
                        playVideo(tag);
                    }
                });
                holder.setOnClickListener(R.id.iv_excel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!viewModel.hasValidUserType() && !isFinishing()) {
                            if (!dialogShowing) {
                                dialogShowing = true;
                                LoginDialogManager.INSTANCE.showDialog(KnowledgeActivity.this).setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        dialogShowing = false;
                                    }
                                });
                            }
                            return;
                        }

                        // Exercises are refused with a toast until the point's video counts as
                        // played.
                        if (entry.playStatus != KnowledgeSummary.SUCCESS) {
                            /* 弹出 先完成视频 */
                            ToastProvider.getManager().showToast(getApplicationContext(), getString(R.string.string_play_video));
                            return;
                        }
                        exerciseOpened = true;
                        //习题展示
                        Bundle bundle = new Bundle();
                        // knowledgeId is parsed to an int here, so it must be numeric or
                        // Integer.valueOf throws NumberFormatException. The grade id is sent under
                        // the key "gradeId".
                        bundle.putInt("KnowledgeId", Integer.valueOf(entry.knowledgeId));
                        bundle.putString("versionId", versionId);
                        bundle.putString("gradeId", gradleId);
                        bundle.putString("chapterId", chapterId);
                        bundle.putString("lessonId", lessonId);
                        bundle.putString("title", entry.knowedgeName);
                        ARouter.getInstance().build("/exercises/ExercisesActivity")
                                .with(bundle)
                                .navigation();
                    }
                });
                // The summary opens only after the point's exercises are finished; otherwise a
                // toast asks the user to complete them.
                holder.setOnClickListener(R.id.iv_finish, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!viewModel.hasValidUserType() && !isFinishing()) {
                            if (!dialogShowing) {
                                dialogShowing = true;
                                LoginDialogManager.INSTANCE.showDialog(KnowledgeActivity.this).setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        dialogShowing = false;
                                    }
                                });
                            }
                            return;
                        }
                        //总结页展示
                        if (entry.makeSubjectStatus != KnowledgeSummary.SUCCESS) {
                            /* 弹出 完成习题 */
                            ToastProvider.getManager().showToast(getApplicationContext(), getString(R.string.string_finish_excel));
                            return;
                        }

                        exerciseOpened = true;
                        KnowledgeSummary.KnowledgeEntry tag = (KnowledgeSummary.KnowledgeEntry) v.getTag();
                        openSummaryPage(versionId, gradleId, chapterId, lessonId, tag.knowledgeId, tag.knowedgeName);
                    }
                });

                /* 提交第一个接口 */
                holder.setTag(R.id.iv_lover_view, Integer.valueOf(position));
                holder.setOnClickListener(R.id.iv_lover_view, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!viewModel.hasValidUserType() && !isFinishing()) {
                            if (!dialogShowing) {
                                dialogShowing = true;
                                LoginDialogManager.INSTANCE.showDialog(KnowledgeActivity.this).setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        dialogShowing = false;
                                    }
                                });
                            }
                            return;
                        }

                        // Recorded before the request so the first-collect observers update this
                        // row.
                        clickedPosition = (Integer) v.getTag();
                        // Uncollected (0): the status is set to collected at once, the section
                        // flag is recounted, the request is sent with "1" and the heart animation
                        // starts. Any other status sends "0" with no local change; the row only
                        // changes in the firstNegativeState observer.
                        if (knowledgeList.get(clickedPosition).collectStatus == 0) {
                            knowledgeList.get(clickedPosition).collectStatus = KnowledgeSummary.SUCCESS;
                            refreshCollectState();
                            viewModel.submitFirstAnswer(versionId, gradleId, chapterId, lessonId, knowledgeList.get(position).knowledgeId, "1", "1", entry.picPrefix + entry.imageUrl);
                            ImageView view = (ImageView) v;
                            /* 开始动画 */
                            view.setImageResource(R.drawable.knowledge_lover_anim);
                            AnimationDrawable animationDrawable = (AnimationDrawable) view.getDrawable();
                            animationDrawable.setOneShot(true);
                            animationDrawable.start();
                        } else {
                            viewModel.submitFirstAnswer(versionId, gradleId, chapterId, lessonId, knowledgeList.get(position).knowledgeId, "1", "0", entry.picPrefix + entry.imageUrl);
                        }
                    }
                });
            }
        };
        recyclerView.setAdapter(adapter);
    }

    /**
     * Heart views of the rows bound by the current adapter. convert fills it, setupAdapter clears
     * it, and the whole-section observers walk it.
     */
    private ArrayList<ImageView> loverImageViews = new ArrayList<>();


    /**
     * Requires a video id and shows a toast when it is empty. vedioId must be numeric for
     * Integer.parseInt. The player is started by an implicit VIEW intent whose URI is built from
     * the package name. progress and playTime are passed so playback can resume, and progress
     * returns through the LectureProgress event.
     */
    public void playVideo(KnowledgeSummary.KnowledgeEntry entry) {
        /* courseId 课程id  isCacheVideo 是否是缓存视频 */
        if (TextUtils.isEmpty(entry.vedioId)) {
            //没有视频id
            ToastProvider.getManager().showToast(this, R.string.string_video_has_data);
            return;
        }
        exerciseOpened = false;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("landvideo://" + getPackageName() + ".duiavideo"));
        intent.putExtra("lectureId", entry.knowledgeId);
        intent.putExtra("courseId", Integer.parseInt(entry.vedioId));
        intent.putExtra("isCacheVideo", false);
        intent.putExtra("isK12", true);
        intent.putExtra("progress", entry.progress);
        intent.putExtra("watchProgress", entry.playTime);

        intent.putExtra("VersionId", versionId);//教材id
        intent.putExtra("GradeId", gradleId);//年纪id
        intent.putExtra("ChapterId", chapterId);//章id
        intent.putExtra("LessonId", lessonId);//课id
        intent.putExtra("courseName", entry.knowedgeName);//标题
        startActivity(intent);

        Analytics.logEvent("knowledge_point_go_clicktimes");
    }

    /**
     * 跳转到总结页的页面
     *
     * @param versionId    教材id
     * @param gradleId     年级id
     * @param chapterId    章id
     * @param lessonId     课id
     * @param knowledgeId  提交答案的使用的知识点
     * @param knowedgeName 标题中心显示的
     */
    public void openSummaryPage(String versionId, String gradleId, String chapterId, String lessonId, String knowledgeId, String knowedgeName) {
        // Every id is sent as a string; the summary page uses knowledgeId and title to show this
        // point.
        ARouter.getInstance().
                build("/exercises/SummaryPageActivity").
                withString("versionId", versionId).
                withString("gradeId", gradleId).
                withString("chapterId", chapterId).
                withString("lessonId", lessonId).
                withString("knowledgeId", knowledgeId).
                withString("title", knowedgeName).
                navigation();

    }

    /**
     * 更改整节收藏的状态
     */
    private void refreshCollectState() {
        // Starts at 1 and drops to 0 when any entry has collectStatus 0, so an empty list counts
        // as fully collected. Example: statuses [1, 0, 1] give 0; [1, 1, 1] give 1.
        allCollectStatus = 1;
        for (int i = 0; i < knowledgeList.size(); i++) {
            if (knowledgeList.get(i).collectStatus == 0) {
                allCollectStatus = 0;
            }
        }

        if (allCollectStatus == 1) {
            collectSectionView.setText(getString(R.string.cancel_collect_present_section));
            collectSectionView.setTextColor(getResources().getColor(R.color.color_999999));
        } else {
            collectSectionView.setText(getString(R.string.collect_present_section));
            collectSectionView.setTextColor(getResources().getColor(R.color.color_black));
        }
    }

    @Override
    public void onBackPressed() {
        // Only the first back press runs; the activity then finishes after the close animation.
        if (!exitEnabled) {
            return;
        }
        exitEnabled = false;
        closeWithAnimation();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        // Unregistering pairs with the register in onCreate so no events reach a destroyed
        // activity.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread, so the list and adapter are touched on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void event(LectureProgress lectureProgress) {
        int progress = lectureProgress.getProgress();
        int lectureId = lectureProgress.getLectureId();
        lectureProgress.getCourseId();
        int watchProgress = lectureProgress.getWatchProgress();
        int isFinish = lectureProgress.getIsFinish();
        //修改Recycler中的播放时间
        if (knowledgeList != null) {
            for (int i = 0; i < knowledgeList.size(); i++) {
                // lectureId is compared as text with the string knowledgeId, matching the
                // lectureId extra playVideo sends.
                if (String.valueOf(lectureId).equals(knowledgeList.get(i).knowledgeId)) {
                    // playStatus is only raised to 1, never lowered, so a partial watch keeps an
                    // earlier finished state.
                    if (isFinish == 1) {
                        knowledgeList.get(i).playStatus = isFinish;
                    }
                    knowledgeList.get(i).progress = progress;
                    knowledgeList.get(i).playTime = watchProgress;
                    // Stored so that the next reload from onResume keeps this progress.
                    updatedKnowledgeMap.put(String.valueOf(lectureId), knowledgeList.get(i));
                }
            }
            adapter.notifyDataSetChanged();
        }
        /* 上报播放时间 */
        ApiRepository repository = new ApiRepository(AppInitializer.getInstance().getComponent().environment().fudaoRetrofit());
        // Watch time is reported separately from the list update; the success body is ignored.
        repository.recordExerciseTime(1, lectureProgress.getWatchTime()).observeForever(new ResultObserver<BaseResponse<Object>>() {
            @Override
            public void onSuccess(BaseResponse<Object> data) {

            }
        });
    }

}
