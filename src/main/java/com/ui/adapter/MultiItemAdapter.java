package com.ui.adapter;

import android.content.Context;

import java.util.List;

/**
 * Adapter whose rows come from the ItemDelegates added to it, one per kind of row.
 */
public class MultiItemAdapter<T> extends BaseRecyclerAdapter<T> {

    public MultiItemAdapter(Context context, List<T> datas) {
        super(context, datas);
    }

    /**
     * BaseRecyclerAdapter.OnItemClickListener under this adapter's name.
     */
    public interface OnItemClickListener extends BaseRecyclerAdapter.OnItemClickListener {
    }
}
