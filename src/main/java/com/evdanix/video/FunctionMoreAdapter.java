/*
 * RecyclerView adapter that shows at most the first four NavigatEntity items, each as an image
 * with a title. A divider follows every row except the last one shown. Every row uses
 * FunctionMoreHolder, built by onCreateViewHolder through createHolder. bindItem casts to it and
 * then loads the image through ImageLoadUtils.
 */
package com.evdanix.video;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evdanix.video.base.BaseRecyclerAdapter;
import com.evdanix.video.bean.NavigatEntity;
import com.evdanix.video.utils.ImageLoadUtils;
import com.facebook.drawee.view.SimpleDraweeView;

public class FunctionMoreAdapter extends BaseRecyclerAdapter<NavigatEntity, RecyclerView.ViewHolder> {

    private Context context;

    public FunctionMoreAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size() > 4 ? 4 : items.size();
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates FunctionMoreHolder.
        bindItem((FunctionMoreHolder) holder, position);
    }

    protected void bindItem(FunctionMoreHolder holder, int position) {
        ImageLoadUtils.loadImage(context, holder.image, items.get(position).getImageUrl());
        holder.title.setText(items.get(position).getTitle());
        // The divider is hidden on the last visible row. With 6 items, rows 0 to 3 show and row 3
        // has none; with 2 items, row 1 has none.
        if (position == 3 || position == items.size() - 1) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public FunctionMoreHolder createHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent means the root's layout_ attributes from the row layout are
        // not applied.
        return new FunctionMoreHolder(LayoutInflater.from(context).inflate(R.layout.item_functionmore, null));
    }

    class FunctionMoreHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView image;
        TextView title;
        FrameLayout divider;

        public FunctionMoreHolder(View itemView) {
            super(itemView);
            image = (SimpleDraweeView) itemView.findViewById(R.id.sv_functionitem);
            title = (TextView) itemView.findViewById(R.id.tv_function);
            divider = (FrameLayout) itemView.findViewById(R.id.fl_div);

        }
    }

}
