/*
 * Shows the user's exercise records for one type as an expandable tree, and rebuilds that tree
 * from the view model each time the fragment resumes or a retry is requested. The type goes from
 * newInstance into the fragment arguments, and loadRecords reads it from there. On a non-empty
 * result, loadRecords builds a fresh TreeNode hierarchy with RecordTreeBuilder, wraps it in a new
 * TreeView and swaps that view into the container. The previous TreeView stays in a field so its
 * expand state can be copied onto the next tree before it is replaced.
 */
package com.lormevio.app_exercises.fragment;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.lormevio.app_exercises.knowledge.ExerciseTypeProvider;
import com.lormevio.app_exercises.R;
import com.lormevio.app_exercises.bean.record.RecordGrade;
import com.lormevio.app_exercises.bean.record.RecordTreeBuilder;
import com.lormevio.app_exercises.factory.RecordViewHolderFactory;
import com.lormevio.app_exercises.viewmodel.RecordVewModel;
import com.lormevio.lib_core.AppInitializer;
import com.lormevio.lib_core.basic.BasicArchFragment;
import com.lormevio.lib_core.resource.ResultObserver;
import com.ui.toast.ToastProvider;
import com.ui.tree.TreeNode;
import com.ui.tree.TreeView;

import java.util.List;

public class ExercisesRecordFragment extends BasicArchFragment<RecordVewModel> {


    /**
     * Host view for the tree; it is emptied before each new tree view is added, so only one tree
     * is ever attached.
     */
    private ViewGroup container;
    private TreeNode rootNode;//树的根节点
    private TreeView treeView;


    /**
     * Stores the type under the "type" key. loadRecords reads it back from the arguments, so the
     * fragment has to be created through this method to have that value.
     */
    public static ExercisesRecordFragment newInstance(String type) {
        ExercisesRecordFragment recordFragment = new ExercisesRecordFragment();
        Bundle arguments = new Bundle();
        arguments.putString("type" , type);
        recordFragment.setArguments(arguments);
        return recordFragment;
    }

    @Override
    protected void initView(View view) {
        container = view.findViewById(R.id.container);
    }

    @Override
    protected void initViewModel() {
        viewModel = ViewModelProviders.of(this).get(RecordVewModel.class);
        // The status layout may be absent, so its elevation is flattened to zero only when it
        // exists.
        if (statusLayout != null) {
            statusLayout.setElevation(0.0F);
        }
    }

    @Override
    protected void initData() {

    }

    public void loadRecords() {
        // Does nothing until initViewModel has assigned the view model.
        if (viewModel != null) {
            final String type = getArguments().getString("type");
            viewModel.fetchRecords(type).observe(this, new ResultObserver<List<RecordGrade>>(getActivity()) {
                @Override
                public void onLoading() {
                }

                @Override
                public void onSuccess(List<RecordGrade> result) {
                    // A null or empty list keeps whatever tree is already shown and only switches
                    // the status layout to content.
                    if (result == null || result.size() == 0) {
                        viewModel.emitContent();
                        return;
                    }
                    rootNode = TreeNode.root();
                    RecordTreeBuilder.add2TreeNode(result, rootNode);
                    // the previous tree hands its expand state over to the new root
                    boolean expand = false;
                    if (treeView!=null){
                        expand = treeView.copyExpandState(rootNode);
                    }
                    // The new tree uses a RecordViewHolderFactory for its node views. The same
                    // type is handed both to the tree and to ExerciseTypeProvider.
                    treeView = new TreeView(rootNode, getContext(), new RecordViewHolderFactory());
                    treeView.setType(type);
                    ExerciseTypeProvider.setExerciseType(type);
                    View view = treeView.getView();
                    view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    container.removeAllViews();
                    container.addView(view);
                    // Expands every node only when no state was copied. On the first load treeView
                    // is still null, so expand stays false and the whole tree opens.
                    if (!expand)
                        treeView.expandAll();
                    viewModel.emitContent();
                }

                @Override
                public void onNetError(String message) {
                    ToastProvider.getManager().show(AppInitializer.getInstance().getApplication(), message);
                    viewModel.emitNoNetwork();
                }

                @Override
                public void onApiError(String message) {
                    viewModel.emitNoNetwork();
                }
            });

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to the screen fetches the records and rebuilds the
        // tree.
        loadRecords();
    }


    @Override
    public void onRetry() {
        loadRecords();
    }

    @Override
    public int getLayoutId3() {
        return R.layout.ex_fragment_record;
    }

    @Override
    protected Boolean useStatusLayout() {
        return true;
    }

}
