package com.ui.adapter;

import android.view.View;

/**
 * The holder of SimpleAdapter.
 */
public class ItemHolder extends ItemViewHolder {

    public ItemHolder(View itemView) {
        super(itemView);
    }
}
