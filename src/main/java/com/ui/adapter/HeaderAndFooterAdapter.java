package com.ui.adapter;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a list adapter with header views above its rows and footer views below. Positions seen by
 * the wrapped adapter's holders (getAdapterPosition) count the headers. T only names the wrapped
 * list's items for the caller. In a grid, headers and footers take the whole width; the grid's own
 * span lookup, set before this adapter, is asked only for the wrapped rows, with these positions.
 */
public class HeaderAndFooterAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // View types of the headers and footers are these bases plus their index.
    private static final int TYPE_HEADER = 100000;
    private static final int TYPE_FOOTER = 200000;

    @SuppressWarnings("rawtypes")
    private final RecyclerView.Adapter inner;
    private final List<View> headers = new ArrayList<>();
    private final List<View> footers = new ArrayList<>();

    @SuppressWarnings("rawtypes")
    public HeaderAndFooterAdapter(RecyclerView.Adapter inner) {
        this.inner = inner;
        inner.registerAdapterDataObserver(new ForwardingObserver(this));
    }

    public void addHeaderView(View view) {
        headers.add(view);
        notifyDataSetChanged();
    }

    public void addFootView(View view) {
        footers.add(view);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return headers.size() + inner.getItemCount() + footers.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headers.size()) {
            return TYPE_HEADER + position;
        }
        int innerPosition = position - headers.size();
        if (innerPosition < inner.getItemCount()) {
            return inner.getItemViewType(innerPosition);
        }
        return TYPE_FOOTER + innerPosition - inner.getItemCount();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            final GridLayoutManager.SpanSizeLookup rowLookup = gridLayoutManager.getSpanSizeLookup();
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int innerPosition = position - headers.size();
                    if (innerPosition < 0 || innerPosition >= inner.getItemCount()) {
                        return gridLayoutManager.getSpanCount();
                    }
                    return rowLookup.getSpanSize(position);
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType >= TYPE_FOOTER && viewType - TYPE_FOOTER < footers.size()) {
            return new ViewHolder(footers.get(viewType - TYPE_FOOTER));
        }
        if (viewType >= TYPE_HEADER && viewType - TYPE_HEADER < headers.size()) {
            return new ViewHolder(headers.get(viewType - TYPE_HEADER));
        }
        return inner.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int innerPosition = position - headers.size();
        if (innerPosition >= 0 && innerPosition < inner.getItemCount()) {
            inner.onBindViewHolder(holder, innerPosition);
        }
    }
}
