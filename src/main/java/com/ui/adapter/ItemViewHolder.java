package com.ui.adapter;

import android.view.View;

/**
 * The holder that the adapters create and that ItemDelegate and BaseItemAdapter bind.
 */
public class ItemViewHolder extends ViewHolder {

    public ItemViewHolder(View itemView) {
        super(itemView);
    }
}
