/*
 * Lists the user's collected summaries in a paged RecyclerView, opens a summary page when an item
 * is tapped, and deletes selected summaries in edit mode. Nothing is loaded in initData: each
 * onResume and each retry reloads the first page through loadSummaries, and the refresh layout's
 * load-more gesture fetches later pages through refreshSummaries. The second-tab flag from the
 * activity-shared CollectViewModel drives editMode, the adapter's edit mode and the bottom bar; a
 * non-empty load turns that flag on and deleting the last item turns it off. The bottom bar's
 * callbacks and the adapter's selection and deletion callbacks keep the bar's tabs and delete
 * button matching the list.
 */
package com.lormevio.app_exercises.fragment;

import android.arch.lifecycle.ViewModelProviders;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.lormevio.app_exercises.R;
import com.lormevio.app_exercises.adapter.CollectSummaryAdapter;
import com.lormevio.app_exercises.bean.CollectSummaryBean;
import com.lormevio.app_exercises.bean.CollectSummaryBean.CollectSummary;
import com.lormevio.app_exercises.viewmodel.CollectSummaryViewModel;
import com.lormevio.app_exercises.viewmodel.CollectViewModel;
import com.lormevio.lib_core.AppInitializer;
import com.lormevio.lib_core.basic.BasicArchFragment;
import com.lormevio.lib_core.model.AppConfig;
import com.lormevio.lib_core.model.ConfigState;
import com.lormevio.lib_core.resource.ResultObserver;
import com.lormevio.lib_core.bean.BaseResponse;
import com.lormevio.lib_core.n.schedulers.SchedulersTransformerProvider;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.ui.adapter.CommonAdapter;
import com.ui.bottom.TwoTabBottomView;
import com.ui.toast.ToastProvider;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class CollectSummaryFragment extends BasicArchFragment<CollectSummaryViewModel> implements CollectSummaryAdapter.SelectionListener, TwoTabBottomView.TabSelectionListener{
    /**
     * Pull-to-refresh is disabled, and the layout is used only for its load-more gesture.
     */
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private TwoTabBottomView bottomView;
    private CollectSummaryAdapter adapter;
    private CollectViewModel collectViewModel;
    /**
     * Mirrors the shared second-tab flag; tapping an item navigates only while this is false.
     */
    private boolean editMode = false;
    /**
     * Set by the first non-empty load or by the first error; showToast uses it to stay silent on
     * the first error only.
     */
    private boolean loaded = false;

    public static CollectSummaryFragment newInstance() {
        CollectSummaryFragment fragment = new CollectSummaryFragment();
        return fragment;
    }

    public static String getTitle() {
        return "总结";
    }

    @Override
    protected void initView(View view) {
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.ex_refreshLayout);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(true);
        recyclerView = (RecyclerView) view.findViewById(R.id.ex_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        bottomView = (TwoTabBottomView) view.findViewById(R.id.ex_twoTabBottomView);
        bottomView.setDelegate(this);

        // 设置加载监听
        refreshLayout.setOnLoadMoreListener((OnLoadMoreListener) layout -> {
            // Each load-more gesture requests the next page; the outcome ends the gesture in
            // refreshSummaries.
            refreshSummaries();
        });

        // The adapter starts with an empty list and is assigned only here, so it stays non-null
        // after initView.
        ArrayList<CollectSummary> emptyList = new ArrayList<>();
        adapter = new CollectSummaryAdapter(getActivity(), emptyList, this);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new CommonAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
                // 点击进入总结页面
                if(!editMode) {
                    CollectSummary summary = adapter.getItem(position);
                    // Keeps 1 as the version id when no configuration value is delivered.
                    AtomicInteger versionId1 = new AtomicInteger(1);
                    // The subscription is disposed right after subscribe returns, so only a value
                    // emitted synchronously during subscribe is recorded; null states are filtered
                    // out and the rest are cast to AppConfig.
                    AppInitializer.getInstance().getComponent().environment().currentConfigType().observe().filter((Predicate<ConfigState>) ConfigState::isNotNull)
                    .map((state) -> {
                        return (AppConfig) state;
                    }).subscribe((Consumer<AppConfig>) (config) -> {
                        versionId1.set(config.getmVersionInfo().versionId);
                    }).dispose();
                    // Every id is sent as a string extra; example: a chapter id of 12 becomes
                    // "12".
                    String versionId = String.valueOf(versionId1.get());
                    String gradeId = String.valueOf(summary.getGradelId());
                    String chapterId = String.valueOf(summary.getChapterId());
                    String lessonId = String.valueOf(summary.getLessonId());
                    String knowledgeId = String.valueOf(summary.getKnowledgeId());
                    String title = summary.getTitle();
                    ARouter.getInstance()
                    .build("/exercises/SummaryPageActivity")
                    .withString("versionId", versionId)
                    .withString("gradeId", gradeId)
                    .withString("chapterId", chapterId)
                    .withString("lessonId", lessonId)
                    .withString("knowledgeId", knowledgeId)
                    .withString("title", title)
                    .navigation();
                }
            }

            @Override
            public void onChildClick(View view, int type, int position) {

            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
                // Returning false leaves the long press unhandled.
                return false;
            }
        });
    }

    @Override
    protected void initViewModel() {
        collectViewModel = ViewModelProviders.of(getActivity()).get(CollectViewModel.class);
        viewModel = ViewModelProviders.of(this).get(CollectSummaryViewModel.class);
        // 监听编辑状态的切换
        addDisposable(collectViewModel.getSecondChecked()
        .filter((Predicate<Boolean>) (checked) -> {return adapter != null;})
        .compose(bindToLifecycle())
        .compose(SchedulersTransformerProvider.create())
        .subscribe((Consumer<Boolean>) (checked)->{
            // Stored so that item taps can check it, then passed to the adapter.
            editMode = checked;
            adapter.setEditMode(checked);
            // 底部TabBar编辑状态和非编辑状态显示样式
            if(checked) {
                bottomView.show();
            }else {
                bottomView.hide();
            }
        }));
    }

    @Override
    protected void initData() {
        // 不在这里初始化数据，当显示Fragment的时候加载数据
    }

    // 加载总结数据
    private void loadSummaries() {
        viewModel.getSummaries().observe(this, new ResultObserver<CollectSummaryBean>(getActivity()) {
            @Override
            public void onSuccess(CollectSummaryBean summaryBean) {
                // 请求成功显示数据
                List<CollectSummary> summaryList = summaryBean.getSummaryList();
                // A non-empty result replaces all items, because this is always a first-page load,
                // and turns the edit flag on; an empty result shows the empty state and leaves the
                // old items in the adapter.
                if(summaryList != null && summaryList.size() != 0) {
                    adapter.replaceItems(summaryList);
                    collectViewModel.setSecondChecked(true);
                    viewModel.emitContent();
                    loaded = true;
                }else {
                    viewModel.emitEmpty();
                }
            }

            @Override
            public void onLoading() {
                viewModel.emitProgress();
            }

            @Override
            public void onNetError(String e) {
                viewModel.emitNoNetwork();
                showToast(e);
            }

            @Override
            public void onApiError(String s) {
                viewModel.emitEmpty();
                showToast(s);
            }
        });

    }

    // 第一次出错时不提示，之后的错误才提示
    private void showToast(String msg) {
        // Same rule as the knowledge tab: the first error with loaded false only sets the flag,
        // and later errors show a toast.
        if (loaded) {
            ToastProvider.getManager().show(AppInitializer.getInstance().getApplication(), msg);
        } else {
            loaded = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reloads the list from the start, so coming back from the summary page shows
        // current data.
        loadSummaries();
    }

    @Override
    public void onRetry() {
        loadSummaries();
    }

    /**
     * 加载下一页总结数据
     */
    public void refreshSummaries() {
        // This observer is built without the activity, unlike the one in loadSummaries.
        viewModel.getNextPageSummaries().observe(this, new ResultObserver<CollectSummaryBean>() {
            @Override
            public void onSuccess(CollectSummaryBean summaryBean) {
                List<CollectSummary> summaryList = summaryBean.getSummaryList();
                if(summaryList != null && summaryList.size() != 0) {
                    // The page counter advances only after a non-empty page; example: a network
                    // error only ends the gesture, so the next load-more asks for the same page
                    // again.
                    adapter.appendItems(summaryList);
                    viewModel.nextPage();
                    refreshLayout.finishLoadMore();
                }else {
                    // An empty page tells the layout there is no more data, which stops further
                    // load-more gestures.
                    refreshLayout.finishLoadMoreWithNoMoreData();
                }

            }

            @Override
            public void onNetError(String e) {
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onApiError(String s) {
                // An API error is treated like the end of the data.
                refreshLayout.finishLoadMoreWithNoMoreData();
            }
        });
    }

    @Override
    public void onLeftSelected() {
        adapter.selectAll();
    }

    @Override
    public void onRightSelected() {
        adapter.deselectAll();
    }

    @Override
    public void onRightClicked() {
        // 右边按钮点击删除操作
        String ids = adapter.getSelectedIds();
        // No request is made when nothing is selected.
        if(!TextUtils.isEmpty(ids)) {
            // 发出网络删除请求
            viewModel.getSummaryDetail(ids).observe(this, new ResultObserver<BaseResponse>() {
                @Override
                public void onSuccess(BaseResponse apiResponse) {
                    // Only state 200 counts as success; after that the delete button is disabled
                    // because the selection has been removed.
                    if(apiResponse.getState() == 200) {
                        //刷新界面
                        adapter.deleteSelected();
                        bottomView.setRightEnabled(false);
                        ToastProvider.getManager().show(AppInitializer.getInstance().getApplication(),"删除成功");
                    }else {
                        ToastProvider.getManager().show(AppInitializer.getInstance().getApplication(),"删除失败!");
                    }

                }

                @Override
                public void onApiError(String s) {
                    ToastProvider.getManager().show(AppInitializer.getInstance().getApplication(),"删除失败!");
                }

                @Override
                public void onNetError(String s) {
                    // Unlike the knowledge tab, a network error shows a fixed text here rather
                    // than the error message.
                    ToastProvider.getManager().show(AppInitializer.getInstance().getApplication(),"网络异常,删除失败!");
                }
            });
        }
    }

    /**
     * 选择节点的回调，更新TabBar的显示
     */
    @Override
    public void onSelectionChanged() {
        List<CollectSummary> listSelectSummaries= adapter.getSelectedItems();
        // Enabled first and disabled again below only for an empty selection.
        bottomView.setRightEnabled(true);

        if((listSelectSummaries != null) && (listSelectSummaries.size() != 0)) {

            // Example: with 5 items, selecting all 5 highlights the left tab, and selecting 2
            // highlights the right tab.
            if (listSelectSummaries.size() == adapter.getItemCount()) {
                bottomView.selectLeft();
            } else {
                bottomView.selectRight();
            }
        }else {
            // 禁用右边按钮
            bottomView.setRightEnabled(false);
            bottomView.selectRight();
        }
    }

    @Override
    public void onItemsDeleted() {
        List<CollectSummary> lisRemainSummaries = adapter.getItems();
        if(lisRemainSummaries == null || lisRemainSummaries.size() == 0) {
            // An empty list turns the shared flag off, which hides the bottom bar through the
            // stream in initViewModel, then shows the empty state.
            collectViewModel.setSecondChecked(false);
            viewModel.emitEmpty();
        }
    }

    @Override
    public int getLayoutId3() {
        return R.layout.ex_fragment_collect_summary;
    }

    @Override
    protected Boolean useStatusLayout() {
        return true;
    }
}
