/*
 * RecyclerView adapter that shows at most three NavigatEntity items, or two when AddVideoChecker
 * reports app type 24, each as one image. Items whose title equals the literal "吐槽" use
 * ComplaintHolder and its layout; all others use NavigationHolder. bindItem chooses how to load
 * the image from the item's content. Some contents load nothing. ComplaintHolder rows and the
 * "106" and "107" contents go through ImageLoadUtils.loadResizedImage with a fixed drawable, and
 * the rest use loadImage.
 */
package com.evdanix.video;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evdanix.video.base.BaseRecyclerAdapter;
import com.evdanix.video.bean.NavigatEntity;
import com.evdanix.video.config.AppConfig;
import com.evdanix.video.utils.AddVideoChecker;
import com.evdanix.video.utils.ImageLoadUtils;
import com.facebook.drawee.view.SimpleDraweeView;

public class FunctionNavigationAdapter extends BaseRecyclerAdapter<NavigatEntity, RecyclerView.ViewHolder> {
    private Context context;

    public FunctionNavigationAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // The cap is 3 by default, and app type 24 lowers it to 2. A list with fewer items than
        // the cap shows all of them.
        int DutyCount = 3;
        if (AddVideoChecker.getInstance().getAppType(context) == 24) {
            DutyCount = 2;
        }
        return items.size() > DutyCount ? DutyCount : items.size();
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, int position) {
        // When the content equals either AppConfig no-image value, nothing is loaded, so the view
        // keeps whatever image it already had.
        if (items.get(position).getContent().equals(AppConfig.noImageContent) || items.get(position).getContent().equals(AppConfig.noImageContentExtra)) {
        } else {
            // Complaint rows pass sple_6_3x for both drawable arguments and size the request to
            // the view's current width and height. This branch is checked before the content
            // values, so a complaint row with content "106" still uses sple_6_3x.
            if (holder instanceof ComplaintHolder) {
                ImageLoadUtils.loadResizedImage(context, ((ComplaintHolder) holder).image, Uri.parse(items.get(position).getImageUrl()), ((ComplaintHolder) holder).image.getWidth(), ((ComplaintHolder) holder).image.getHeight(), context.getResources().getDrawable(R.drawable.sple_6_3x), context.getResources().getDrawable(R.drawable.sple_6_3x), false, 0, 0, 0);
            } else {
                // Content "106" uses sple_1_3x and "107" uses sple_3_3x for both drawables. Any
                // other content goes through plain loadImage with the URL string.
                if (items.get(position).getContent().equals("106")) {
                    ImageLoadUtils.loadResizedImage(context, ((NavigationHolder) holder).image, Uri.parse(items.get(position).getImageUrl()), ((NavigationHolder) holder).image.getWidth(), ((NavigationHolder) holder).image.getHeight(), context.getResources().getDrawable(R.drawable.sple_1_3x), context.getResources().getDrawable(R.drawable.sple_1_3x), false, 0, 0, 0);
                } else if (items.get(position).getContent().equals("107")) {
                    ImageLoadUtils.loadResizedImage(context, ((NavigationHolder) holder).image, Uri.parse(items.get(position).getImageUrl()), ((NavigationHolder) holder).image.getWidth(), ((NavigationHolder) holder).image.getHeight(), context.getResources().getDrawable(R.drawable.sple_3_3x), context.getResources().getDrawable(R.drawable.sple_3_3x), false, 0, 0, 0);
                } else
                    ImageLoadUtils.loadImage(context, ((NavigationHolder) holder).image, items.get(position).getImageUrl());

            }

        }
    }

    @Override
    public int getItemViewType(int position) {
        // An exact title match decides the row type, and onCreateViewHolder then picks the layout
        // from that type.
        if (items.get(position).getTitle().equals("吐槽")) {
            return 1;
        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only type 0 gets the navigation layout; any other type gets the complaint layout. Both
        // layouts are inflated with a null parent.
        if (viewType == 0)
            return new NavigationHolder(LayoutInflater.from(context).inflate(R.layout.item_functionnavigation, null));
        else
            return new ComplaintHolder(LayoutInflater.from(context).inflate(R.layout.item_functiontucao, null));
    }

    class NavigationHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView image;

        public NavigationHolder(View itemView) {
            super(itemView);
            image = (SimpleDraweeView) itemView.findViewById(R.id.sv_function);
        }
    }

    /**
     * Looks up the same view id, sv_function, as NavigationHolder, but in the complaint layout.
     */
    class ComplaintHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView image;

        public ComplaintHolder(View itemView) {
            super(itemView);
            image = (SimpleDraweeView) itemView.findViewById(R.id.sv_function);
        }
    }

}
