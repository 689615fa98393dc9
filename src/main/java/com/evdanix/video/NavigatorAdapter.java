/*
 * Binds a list of NavigatEntity tabs to item_navigator rows, showing each title and putting the
 * row's TextView in the selected state when its entity is marked; setData replaces the list
 * through the base adapter.
 */
package com.evdanix.video;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdanix.video.base.BaseRecyclerAdapter;
import com.evdanix.video.bean.NavigatEntity;

import java.util.List;

/**
 * The tabs over the course player's content pager; the selected one is marked.
 */
public class NavigatorAdapter extends BaseRecyclerAdapter<NavigatEntity, NavigatorAdapter.TabHolder> {

    public NavigatorAdapter(Context context) {
        super(context);
    }

    public void setData(List<NavigatEntity> tabs) {
        setItems(tabs);
    }

    @Override
    public TabHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TabHolder(inflater.inflate(R.layout.item_navigator, parent, false));
    }

    @Override
    protected void bindItem(TabHolder holder, int position) {
        holder.title.setText(items.get(position).getTitle());
        // Selection is read from the entity, so marking another tab means updating the items and
        // rebinding; setSelected lets a selector color or drawable show the mark.
        holder.title.setSelected(items.get(position).isSelect());
    }

    static class TabHolder extends RecyclerView.ViewHolder {
        final TextView title;

        TabHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.tv_navigator);
        }
    }
}
