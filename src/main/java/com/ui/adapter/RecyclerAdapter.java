/*
 * Turns a single-layout adapter into a MultiItemAdapter by registering, in the constructor, one
 * ItemDelegate that claims every item and hands binding to the subclass's convert. Subclasses
 * supply only convert; setOnItemListener passes its listener on to setOnItemClickListener.
 */
package com.ui.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;

import java.util.List;

/**
 * Adapter with one kind of row: every item is bound into the same layout by convert.
 */
public abstract class RecyclerAdapter<T> extends MultiItemAdapter<T> {

    public RecyclerAdapter(Context context, @LayoutRes final int layoutId, List<T> datas) {
        super(context, datas);
        addItemDelegate(new ItemDelegate<T>() {
            @Override
            public int getLayoutId() {
                return layoutId;
            }

            @Override
            public boolean isForViewType(T item, int position) {
                return true;
            }

            @Override
            public void convert(ItemViewHolder holder, T item, int position) {
                // The qualified call reaches the outer abstract convert; an unqualified one would
                // resolve to the delegate's own convert and recurse.
                RecyclerAdapter.this.convert(holder, item, position);
            }
        });
    }

    protected abstract void convert(ViewHolder holder, T item, int position);

    public void setOnItemListener(OnItemListener listener) {
        setOnItemClickListener(listener);
    }

    /**
     * BaseRecyclerAdapter.OnItemClickListener under the name setOnItemListener takes.
     */
    public interface OnItemListener extends BaseRecyclerAdapter.OnItemClickListener {
    }
}
