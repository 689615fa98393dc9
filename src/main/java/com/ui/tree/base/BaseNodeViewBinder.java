package com.ui.tree.base;

import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ui.tree.TreeNode;
import com.ui.tree.TreeNodeValue;
import com.ui.tree.TreeView;

/**
 * One row of a TreeView. A click on the row expands or collapses a node that has children, and
 * then onExpandChanged is called.
 */
public abstract class BaseNodeViewBinder<T extends TreeNodeValue> extends RecyclerView.ViewHolder {

    /**
     * The tree this row belongs to; set before the first bind.
     */
    protected TreeView treeView;

    /**
     * TreeView also builds one binder over a bare View only to read getLayoutId, so the
     * constructor must cope with views that lack the row's children.
     */
    public BaseNodeViewBinder(View itemView) {
        super(itemView);
    }

    /**
     * For TreeView.
     */
    public void setTreeView(TreeView treeView) {
        this.treeView = treeView;
    }

    @LayoutRes
    public abstract int getLayoutId();

    public abstract void bindData(TreeNode<T> node);

    public void onExpandChanged(TreeNode<T> node, boolean expanded) {
    }
}
