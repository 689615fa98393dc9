package com.ui.adapter;

/**
 * Holds the listener name that CommonAdapter.setOnItemEventListener takes.
 */
public interface RecyclerItemEvents {

    /**
     * BaseRecyclerAdapter.OnItemClickListener under another name.
     */
    interface OnItemEventListener extends BaseRecyclerAdapter.OnItemClickListener {
    }
}
