/*
 * Relays every change the wrapped adapter reports to the wrapper as one full notifyDataSetChanged,
 * ignoring the given positions and counts; HeaderAndFooterAdapter registers it on the adapter it
 * wraps.
 */
package com.ui.adapter;

import android.support.v7.widget.RecyclerView;

/**
 * Redraws a wrapper adapter whenever the adapter it wraps changes, since positions differ between
 * the two.
 */
class ForwardingObserver extends RecyclerView.AdapterDataObserver {

    private final RecyclerView.Adapter<?> wrapper;

    ForwardingObserver(RecyclerView.Adapter<?> wrapper) {
        this.wrapper = wrapper;
    }

    @Override
    public void onChanged() {
        wrapper.notifyDataSetChanged();
    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount) {
        wrapper.notifyDataSetChanged();
    }

    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
        // With two headers, an insert at inner position 0 lands at wrapper position 2, so passing
        // on the raw range would point at the wrong rows.
        wrapper.notifyDataSetChanged();
    }

    @Override
    public void onItemRangeRemoved(int positionStart, int itemCount) {
        wrapper.notifyDataSetChanged();
    }

    @Override
    public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
        wrapper.notifyDataSetChanged();
    }
}
