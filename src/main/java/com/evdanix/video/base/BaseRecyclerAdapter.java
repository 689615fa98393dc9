/*
 * A RecyclerView adapter that keeps its own copy of the item list. Each time a row is bound, it
 * attaches click and long-click listeners to the row, then passes the row to the subclass's
 * bindItem. setItems replaces the whole list and triggers a full rebind.
 */
package com.evdanix.video.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.evdanix.notice.api.ViewCallbacks;
import com.evdanix.notice.utils.BindingClickHelper;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /**
     * Owned by the adapter; setItems copies elements into it rather than keeping the caller's
     * list.
     */
    public List<T> items = new ArrayList<>();

    public LayoutInflater inflater;

    public BaseRecyclerAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Clears the list and then copies into it. items must not be null, and passing this adapter's
     * own list leaves it empty.
     */
    public void setItems(List<T> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public ItemClickListener clickListener;

    public void setOnItemClickListener(ItemClickListener listener) {
        this.clickListener = listener;
    }

    public interface ItemClickListener {

        void onItemClick(View view, int position);
    }


    private ItemLongClickListener longClickListener;

    public void setOnItemLongClickListener(ItemLongClickListener listener) {
        this.longClickListener = listener;
    }


    public interface ItemLongClickListener {

        void onItemLongClick(View view, int position);
    }

    @Override
    public void onBindViewHolder(final VH holder, int position) {
        // The position is captured at this bind, so if the list changes without a rebind,
        // listeners still receive the old position.
        final int pos = holder.getLayoutPosition();

        BindingClickHelper.bindDebouncedClick(holder.itemView, new ViewCallbacks.OnViewClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                Log.e("BindingClickHelper", "onclick");
                if (clickListener != null) {
                    clickListener.onItemClick(view, pos);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (longClickListener != null) {
                    longClickListener.onItemLongClick(view, pos);
                }
                // Returning false leaves the long press unconsumed, so the regular click can still
                // fire on release.
                return false;
            }
        });
        // Called after the listeners are attached, so a subclass that sets its own long-click
        // listener on itemView here replaces the one above.
        bindItem(holder, position);
    }

    protected abstract void bindItem(VH holder, int position);
}
