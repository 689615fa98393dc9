package com.ui.adapter;

import android.support.annotation.LayoutRes;

/**
 * One kind of row of a MultiItemAdapter: its layout, which items it takes, and how it binds them.
 */
public interface ItemDelegate<T> {

    @LayoutRes
    int getLayoutId();

    boolean isForViewType(T item, int position);

    void convert(ItemViewHolder holder, T item, int position);
}
