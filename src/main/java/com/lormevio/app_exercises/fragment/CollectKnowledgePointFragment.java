/*
 * Shows the user's collected knowledge points as an expandable tree and lets the user delete the
 * selected ones. initViewModel wires three streams: the first-tab edit flag from the
 * activity-shared CollectViewModel switches the tree's edit mode and the bottom bar, knowledge
 * updates are passed into this fragment's view model, and that view model's update subject
 * refreshes the tree. initData fetches the collection, builds the tree into the container and
 * turns the edit flag on. From then on, the bottom bar's select and delete callbacks and the
 * tree's selection and removal callbacks keep the bar, the tree and the status layout matching
 * each other.
 */
package com.lormevio.app_exercises.fragment;

import android.arch.lifecycle.ViewModelProviders;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.lormevio.app_exercises.R;
import com.lormevio.app_exercises.bean.KnowledgeDbBean;
import com.lormevio.app_exercises.bean.knowledge.KnowledgeBean;
import com.lormevio.app_exercises.bean.knowledge.KnowledgeGrade;
import com.lormevio.app_exercises.factory.ExerciseViewHolderFactory;
import com.lormevio.app_exercises.tree.KnowledgeVideoProgress;
import com.lormevio.app_exercises.viewmodel.CollectKnowledgePointViewModel;
import com.lormevio.app_exercises.viewmodel.CollectViewModel;
import com.lormevio.lib_core.AppInitializer;
import com.lormevio.lib_core.basic.BasicArchFragment;
import com.lormevio.lib_core.resource.ResultObserver;
import com.lormevio.lib_core.bean.BaseResponse;
import com.lormevio.lib_core.n.schedulers.SchedulersTransformerProvider;
import com.ui.bottom.TwoTabBottomView;
import com.ui.toast.ToastProvider;
import com.ui.tree.TreeNode;
import com.ui.tree.TreeNodeValue;
import com.ui.tree.TreeSelection;
import com.ui.tree.TreeView;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.List;

public class CollectKnowledgePointFragment extends BasicArchFragment<CollectKnowledgePointViewModel> implements TwoTabBottomView.TabSelectionListener, TreeSelection.Callback{
    private ViewGroup container;
    private TwoTabBottomView bottomView;
    /**
     * Built in initData only when a non-empty collection arrives, and null before that, which is
     * why the edit-flag stream filters on it.
     */
    private TreeView adapter;
    private CollectViewModel collectViewModel;
    private TreeNode rootNode;
    /**
     * Becomes true after the first non-empty load or after the first error; showToast reads it so
     * that only the first error is shown without a toast.
     */
    private boolean loaded = false;

    public static CollectKnowledgePointFragment newInstance(){
        CollectKnowledgePointFragment fragment = new CollectKnowledgePointFragment();
        return fragment;
    }

    public static String getTitle(){
        return "知识点";
    }

    @Override
    protected void initView(View view) {
        container = (ViewGroup) view.findViewById(R.id.ex_container);
        bottomView = (TwoTabBottomView) view.findViewById(R.id.ex_twoTabBottomView);
        bottomView.setDelegate(this);
    }

    @Override
    protected void initViewModel() {
        // Activity scope shares the edit flags and knowledge updates with the host and the sibling
        // tabs, while this fragment's own view model is scoped to the fragment.
        collectViewModel = ViewModelProviders.of(getActivity()).get(CollectViewModel.class);
        viewModel = ViewModelProviders.of(this).get(CollectKnowledgePointViewModel.class);
        // 监听编辑状态的切换
        addDisposable(collectViewModel.getFirstChecked()
        .filter((Predicate<Boolean>) b1 -> adapter != null)
        .compose(bindToLifecycle())
        .compose(SchedulersTransformerProvider.create())
        .subscribe((Consumer<Boolean>) (b1)->{
            // The filter above drops flag changes that arrive before the tree exists, so this line
            // only runs once the adapter has been built.
            adapter.setEditMode(b1);

            // 底部TabBar编辑状态和非编辑状态显示样式
            if(b1) {
                bottomView.show();
            }else {
                bottomView.hide();
            }

        }));

        if(statusLayout != null) {
            // statusLayout comes from the base class and may be absent, so its top offset is only
            // cleared when it exists.
            statusLayout.setTopOffset(0.0F);
        }

        // 监听知识点更新
        addDisposable(collectViewModel.getKnowledgeUpdates()
        .compose(bindToLifecycle())
        .subscribe((Consumer<KnowledgeDbBean>) (knowledgeDbBean)->{
            // Updates are handed to the view model on whatever thread emits them, because this
            // stream has no scheduler transformer, unlike the other two.
            viewModel.collectKnowledgePoint(knowledgeDbBean);
        }));

        addDisposable(viewModel.getUpdateSubject()
                .compose(bindToLifecycle())
                .compose(SchedulersTransformerProvider.create())
                .subscribe((Consumer<Object>) (o)->{
                    // Runs after the view model signals a change and redraws the existing tree
                    // without rebuilding it.
                    adapter.refresh();
                }));

    }

    @Override
    protected void initData() {
        // 请求数据
        viewModel.getKnowledgePoints().observe(this, new ResultObserver<KnowledgeBean>(getActivity()) {
            @Override
            public void onSuccess(KnowledgeBean t) {
                List<KnowledgeGrade> grades = t.getCollectList();
                // 判断是否有收藏数据
                if(grades == null || grades.size() == 0) {
                    // A null or empty list shows the empty state and leaves any earlier tree and
                    // adapter as they were.
                    viewModel.emitEmpty();
                }else {
                    // A fresh root on each success means a retry replaces the tree instead of
                    // adding to the old one; parse2TreeNode fills it from the response.
                    rootNode = TreeNode.root();
                    t.parse2TreeNode(rootNode);
                    adapter = new TreeView(rootNode, getActivity(), new ExerciseViewHolderFactory(), CollectKnowledgePointFragment.this);
                    View view = adapter.getView();
                    view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    // Clearing the container first keeps exactly one tree view in it when initData
                    // runs again through onRetry.
                    container.removeAllViews();
                    container.addView(view);
                    // Turns the shared first-tab edit flag on, which the stream in initViewModel
                    // turns into edit mode and a visible bottom bar.
                    collectViewModel.setFirstChecked(true);
                    adapter.expandAll();
                    viewModel.emitContent();
                    // After a successful load, every later error shows its toast.
                    loaded = true;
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
        // Example: the first failure with loaded false shows no toast and sets loaded; a second
        // failure then shows its message.
        if (loaded) {
            ToastProvider.getManager().show(AppInitializer.getInstance().getApplication(), msg);
        } else {
            loaded = true;
        }
    }
    @Override
    public void onRetry() {
        // Retry runs initData again, which registers another observer on getKnowledgePoints().
        initData();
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
        // An empty id string means nothing is selected, so no request is made.
        if(!TextUtils.isEmpty(ids)) {
            // 禁用右边按钮
            bottomView.setRightEnabled(false);
            // 发出网络删除请求
            viewModel.getKnowledgeInfo(ids).observe(this, new ResultObserver<BaseResponse>() {
                @Override
                public void onSuccess(BaseResponse apiResponse) {
                    // The dialog shown in onLoading is dismissed on every outcome.
                    dismissLoadingDialog();
                    // Only state 200 counts as success; any other state re-enables the delete
                    // button and shows a failure toast.
                    if(apiResponse.getState() == 200) {
                        //更新内存数据
                        List<TreeNode> listSelectNodes = adapter.getSelectedNodes();
                        List<Integer> lisKnowledgeIds = new ArrayList<Integer>();
                        // Knowledge ids are read before deleteSelectedNodes runs, while the
                        // selection still exists; node values that are not KnowledgeVideoProgress
                        // are skipped.
                        for (TreeNode node : listSelectNodes) {
                            TreeNodeValue value = node.getValue();
                            if (value instanceof KnowledgeVideoProgress) {
                                lisKnowledgeIds.add((((KnowledgeVideoProgress) value).getKnowledgeId()));
                            }
                        }

                        // The view model is only told about the removal when at least one selected
                        // node carried a knowledge id.
                        if ((lisKnowledgeIds != null) && (lisKnowledgeIds.size() > 0)) {
                            viewModel.collectKnowledgePoints(lisKnowledgeIds);
                        }


                        //界面更新删除节点
                        bottomView.setRightEnabled(true);
                        adapter.deleteSelectedNodes();
                        ToastProvider.getManager().show(AppInitializer.getInstance().getApplication(),"删除成功");
                    }else {
                        bottomView.setRightEnabled(true);
                        ToastProvider.getManager().show(AppInitializer.getInstance().getApplication(),"删除失败!");
                    }

                }

                @Override
                public void onLoading() {
                    showLoadingDialog();
                }

                @Override
                public void onApiError(String s) {
                    dismissLoadingDialog();
                    bottomView.setRightEnabled(true);
                    ToastProvider.getManager().show(AppInitializer.getInstance().getApplication(),"删除失败!");
                }

                @Override
                public void onNetError(String s) {
                    dismissLoadingDialog();
                    bottomView.setRightEnabled(true);
                    // Network errors show the raw message, while API errors show a fixed failure
                    // text.
                    ToastProvider.getManager().show(AppInitializer.getInstance().getApplication(),s);
                }
            });
        }
    }

    /**
     * 删除节点后检查节点列表是否为空，为空展示空界面
     */
    @Override
    public void onNodesRemoved() {
        // When no nodes remain, turning the edit flag off hides the bottom bar and leaves edit
        // mode before the empty state is shown.
        List<TreeNode> lisRemainNodes = adapter.getAllNodes();
        if(lisRemainNodes == null || lisRemainNodes.size() == 0) {
            collectViewModel.setFirstChecked(false);
            viewModel.emitEmpty();
        }
    }

    /**
     * 选择节点的回调，更新TabBar的显示
     */
    @Override
    public void onNodeSelectionChanged() {
        List<TreeNode> listSelectNodes = adapter.getSelectedNodes();
        // The delete button is enabled first and disabled again below only for an empty selection;
        // example: 3 of 3 nodes selected highlights the left tab, 1 of 3 highlights the right tab,
        // and 0 highlights the right tab with delete disabled.
        bottomView.setRightEnabled(true);

        if((listSelectNodes != null) && (listSelectNodes.size() != 0)) {

            if (listSelectNodes.size() == adapter.getAllNodes().size()) {
                bottomView.selectLeft();
            } else {
                bottomView.selectRight();
            }
        }else {
            bottomView.setRightEnabled(false);
            bottomView.selectRight();
        }
    }

    @Override
    public int getLayoutId3() {
        return R.layout.ex_fragment_collect_knowledge_point;
    }

    @Override
    protected Boolean useStatusLayout() {
        return true;
    }
}
