/*
 * Adds alternate names for reading the list and setting the listener.
 */
package com.ui.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;

import java.util.List;

/**
 * RecyclerAdapter under the name most screens use.
 */
public abstract class CommonAdapter<T> extends RecyclerAdapter<T> {

    public CommonAdapter(Context context, @LayoutRes int layoutId, List<T> datas) {
        super(context, layoutId, datas);
    }

    public List<T> getData() {
        return getDatas();
    }

    /**
     * The event listener is passed through setOnItemClickListener, so it is registered exactly as
     * a click listener would be.
     */
    public void setOnItemEventListener(RecyclerItemEvents.OnItemEventListener listener) {
        setOnItemClickListener(listener);
    }
}
