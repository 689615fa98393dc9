/*
 * Pager adapter for the main screen's tabs. It builds one fragment per tab config through
 * FragmentFactory and makes a custom tab view for each position, with label and icons taken from
 * the same config list. Icons are loaded with Glide from the config's server path plus its chosen
 * or unchosen picture name, with local selector drawables shown first and used again when a load
 * is cleared. The static selectedKey holds the key of the selected tab, and a loaded chosen icon
 * is only shown for the item that matches it.
 */
package com.lormevio.math.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lormevio.lib_core.AppInitializer;
import com.lormevio.lib_core.bean.PositionConfig;
import com.lormevio.math.R;
import com.lormevio.math.factory.FragmentFactory;
import com.lormevio.math.fragment.LessonUtils;

import java.util.ArrayList;
import java.util.List;

public class MainTabAdapter extends FragmentPagerAdapter {
    /**
     * Static, so one value is shared by every adapter instance; in this class it is set only when
     * the tab view for position 0 is created.
     */
    public static String selectedKey;
    private List<Fragment> fragments;
    /**
     * Replaced by the constructor argument, so the empty list here is never used.
     */
    private ArrayList<PositionConfig.PositionConfigItem> tabs = new ArrayList<>();
    private Context context;
    private int count;


    public MainTabAdapter(FragmentManager fm, Context context, ArrayList<PositionConfig.PositionConfigItem> tabs) {
        super(fm);
        fragments = FragmentFactory.createFragments(tabs);
        this.tabs = tabs;
        this.context = context;
        // Fixed at construction, so later changes to the tabs list do not change the page count.
        count = fragments.size();
    }

    /**
     * 获取第position个的tabview
     */
    public View createTabView(int position) {
        // Inflated without a parent, so the root's layout parameters apply only once the tab
        // layout adds it.
        View view = LayoutInflater.from(context).inflate(R.layout.item_tab_main, null);
        ImageView iv = (ImageView) view.findViewById(R.id.iv_tab_value);
        TextView tv = (TextView) view.findViewById(R.id.tv_tab_value);
        //已选中的名称 第一个设置为选中
        if (position == 0) {
            selectedKey =LessonUtils.getItemKey(tabs.get(position));
            // A local selector is shown at once and replaced only if the remote chosen icon
            // arrives for the still-selected key.
            iv.setImageResource(R.drawable.tab_iv_selector);
            loadTabIcon(iv, tabs.get(position));
            iv.setSelected(true);
        } else {

            iv.setImageResource(R.drawable.tab_mine_selector);
            loadUnchosenTabIcon(iv, tabs.get(position));
            iv.setSelected(false);
        }
        loadTabImage(tabs.get(position), true);
        loadTabImage(tabs.get(position), false);




        tv.setText(tabs.get(position).name);

        return view;
    }

    private void loadTabImage(PositionConfig.PositionConfigItem item, boolean chosen) {
        SimpleTarget target = new SimpleTarget<Drawable>() {

            @Override
            public void onResourceReady(Drawable resource, Transition transition) {

            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
                super.onLoadCleared(placeholder);

            }
        };

        if (chosen) {
            Glide.with(context).load(item.imageServerPath + item.pic).into(target);

        } else {
            Glide.with(context).load(item.imageServerPath + item.picUnchoose).into(target);
        }
    }

    /**
     * Loads the chosen picture and shows it only if the item's key is non-empty and equals
     * selectedKey, so a late result for a tab that is no longer selected leaves the view alone.
     */
    public void loadTabIcon(ImageView imageView, PositionConfig.PositionConfigItem item) {
        SimpleTarget target = new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, Transition transition) {
                try {

                    if (resource != null && item != null && !TextUtils.isEmpty(LessonUtils.getItemKey(item)) && LessonUtils.getItemKey(item).equals(selectedKey)) {
                        imageView.setImageDrawable(resource);
                    }
                } catch (Exception e) {

                    e.printStackTrace();

                }
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
                super.onLoadCleared(placeholder);
                // On clear, the item whose url equals the string_mime_code resource and whose
                // urlType is nativeUrlType falls back to the mine selector, and every other item
                // to the default tab selector.
                if (AppInitializer.getInstance().getApplication().getString(R.string.string_mime_code).equals(item.url) && FragmentFactory.nativeUrlType.equals(item.urlType)) {
                    imageView.setImageResource(R.drawable.tab_mine_selector);
                } else {
                    imageView.setImageResource(R.drawable.tab_iv_selector);
                }


                // Puts the selected state back on the view for the item that matches selectedKey,
                // after its drawable has been swapped.
                if (item != null && !TextUtils.isEmpty(LessonUtils.getItemKey(item)) && LessonUtils.getItemKey(item).equals(selectedKey)) {
                    imageView.setSelected(true);
                }
            }
        };

        Glide.with(context).load(item.imageServerPath + item.pic).into(target);
    }

    /**
     * The unchosen picture is shown as soon as it loads, with no check against selectedKey.
     */
    public void loadUnchosenTabIcon(ImageView imageView, PositionConfig.PositionConfigItem item) {
        SimpleTarget target = new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, Transition transition) {
                if (resource != null) {
                    try {
                        imageView.setImageDrawable(resource);
                    } catch (Exception e) {

                        e.printStackTrace();

                    }
                }
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
                super.onLoadCleared(placeholder);
                if (AppInitializer.getInstance().getApplication().getString(R.string.string_mime_code).equals(item.url) && FragmentFactory.nativeUrlType.equals(item.urlType)) {
                    imageView.setImageResource(R.drawable.tab_mine_selector);
                } else {
                    imageView.setImageResource(R.drawable.tab_iv_selector);
                }
            }
        };


        Glide.with(context).load(item.imageServerPath + item.picUnchoose).into(target);
    }


    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the prebuilt fragment for the position instead of creating a new one on each
        // call.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return count;
    }
}
