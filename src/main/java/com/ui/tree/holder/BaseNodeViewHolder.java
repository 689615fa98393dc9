package com.ui.tree.holder;

import android.view.View;

import com.ui.tree.TreeNode;
import com.ui.tree.TreeNodeValue;
import com.ui.tree.base.CheckableNodeViewBinder;

/**
 * A checkable row bound through bind, which can ask whether the tree is in edit mode.
 */
public abstract class BaseNodeViewHolder<T extends TreeNodeValue> extends CheckableNodeViewBinder<T> {

    public BaseNodeViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(TreeNode<T> node);

    @Override
    public final void bindData(TreeNode<T> node) {
        bind(node);
    }

    /**
     * True while the tree is in edit mode, where rows can be ticked.
     */
    protected boolean isSelectable() {
        return treeView != null && treeView.isEditMode();
    }
}
