package com.ui.tree.base;

import android.support.annotation.IdRes;
import android.view.View;

import com.ui.tree.TreeNodeValue;

/**
 * A row with a check box (a CompoundButton) that selects its node, and with it the node's
 * descendants. The row decides whether the box shows.
 */
public abstract class CheckableNodeViewBinder<T extends TreeNodeValue> extends BaseNodeViewBinder<T> {

    public CheckableNodeViewBinder(View itemView) {
        super(itemView);
    }

    @IdRes
    public abstract int getCheckBoxId();
}
