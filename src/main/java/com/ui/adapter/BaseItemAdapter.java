/*
 * Narrows RecyclerAdapter's bind callback to ItemViewHolder and adds two more names for its data
 * list.
 */
package com.ui.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;

import java.util.List;

/**
 * RecyclerAdapter whose rows are bound as ItemViewHolder.
 */
public abstract class BaseItemAdapter<T> extends RecyclerAdapter<T> {

    public BaseItemAdapter(Context context, @LayoutRes int layoutId, List<T> datas) {
        super(context, layoutId, datas);
    }

    /**
     * Final, so subclasses implement the ItemViewHolder overload; the cast throws
     * ClassCastException for any other holder type.
     */
    @Override
    protected final void convert(ViewHolder holder, T item, int position) {
        convert((ItemViewHolder) holder, item, position);
    }

    protected abstract void convert(ItemViewHolder holder, T item, int position);

    /**
     * Both getters return the same list that getDatas returns.
     */
    public List<T> getDataList() {
        return getDatas();
    }

    public List<T> getItems() {
        return getDatas();
    }

    /**
     * BaseRecyclerAdapter.OnItemClickListener under this adapter's name.
     */
    public interface OnItemClickListener extends BaseRecyclerAdapter.OnItemClickListener {
    }
}
