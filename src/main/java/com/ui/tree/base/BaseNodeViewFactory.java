package com.ui.tree.base;

import android.view.View;

/**
 * Makes the binder of a row; viewType is the node's level.
 */
public abstract class BaseNodeViewFactory {

    public abstract BaseNodeViewBinder createViewHolder(View itemView, int viewType);
}
