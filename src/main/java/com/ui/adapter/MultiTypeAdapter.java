package com.ui.adapter;

import android.content.Context;

import java.util.List;

/**
 * Another name for MultiItemAdapter.
 */
public class MultiTypeAdapter<T> extends MultiItemAdapter<T> {

    public MultiTypeAdapter(Context context, List<T> datas) {
        super(context, datas);
    }

    /**
     * BaseRecyclerAdapter.OnItemClickListener as a class, for screens that extend it.
     */
    public abstract static class OnItemClickListener implements BaseRecyclerAdapter.OnItemClickListener {
    }
}
