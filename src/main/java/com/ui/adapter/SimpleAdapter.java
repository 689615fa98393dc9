/*
 * Makes rows hold ItemHolder by overriding createHolder, then narrows the inherited convert to an
 * ItemHolder overload that subclasses implement.
 */
package com.ui.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.view.View;

import java.util.List;

/**
 * RecyclerAdapter whose rows are bound as ItemHolder.
 */
public abstract class SimpleAdapter<T> extends RecyclerAdapter<T> {

    public SimpleAdapter(Context context, @LayoutRes int layoutId, List<T> datas) {
        super(context, layoutId, datas);
    }

    @Override
    protected ItemViewHolder createHolder(View itemView) {
        return new ItemHolder(itemView);
    }

    @Override
    protected final void convert(ViewHolder holder, T item, int position) {
        // The cast needs the holder to be an ItemHolder, as createHolder makes them; final keeps
        // subclasses on the overload below.
        convert((ItemHolder) holder, item, position);
    }

    protected abstract void convert(ItemHolder holder, T item, int position);
}
