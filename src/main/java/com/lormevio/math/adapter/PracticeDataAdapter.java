package com.lormevio.math.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lormevio.lib_core.bean.LessonCatalog;
import com.lormevio.math.R;
import com.lormevio.math.fragment.LessonUtils;
import com.ui.adapter.CommonAdapter;
import com.ui.adapter.ViewHolder;

import java.util.List;

/**
 * Practice lesson rows with a fixed height, a title split over two lines, and one icon per exam
 * frequency.
 */
public class PracticeDataAdapter extends CommonAdapter<LessonCatalog.LessonItem> {

    private int position;

    public PracticeDataAdapter(Context context, List<LessonCatalog.LessonItem> datas) {
        super(context, R.layout.item_practice_data, datas);
    }

    /**
     * Field initializers run after the super constructor, so context is already set when these are
     * computed.
     */
    private int itemHeight = LessonUtils.getScaledHeight(context.getResources().getDrawable(R.mipmap.bg_practice), context);

    //标题最大宽度,学科、知识点最长的截断
    private int titleWidth = (int) LessonUtils.getTextMaxWidth(context);

    @Override
    protected void convert(ViewHolder holder, LessonCatalog.LessonItem dataItem, int position) {

        final ConstraintLayout constraintLayout = holder.getView(R.id.cl_layout);
        final TextView titleView = holder.getView(R.id.tv_title_value);
        ConstraintLayout.LayoutParams titleParams = (ConstraintLayout.LayoutParams) titleView.getLayoutParams();
        // Every row gets the same title width, so truncation is the same on each bind.
        titleParams.width = titleWidth;
        titleView.setLayoutParams(titleParams);
        final TextView contentView = holder.getView(R.id.tv_content_value);
        // The truncated title is cached on the item, so truncation runs once per item and later
        // binds reuse it.
        if (TextUtils.isEmpty(dataItem.titleValue)) {
            String result = LessonUtils.truncateText(context, dataItem.lessonName, titleView);
            titleView.setText(result);
            dataItem.titleValue = result;
        } else {
            titleView.setText(dataItem.titleValue);
        }

        // The rest of lessonName after the cached title goes to the content line, e.g. a 12-char
        // name with a 7-char title puts chars 7–11 there.
        if (dataItem.titleValue != null && dataItem.lessonName != null && dataItem.lessonName.length() > dataItem.titleValue.length()) {
            contentView.setText(dataItem.lessonName.substring(dataItem.titleValue.length(), dataItem.lessonName.length()));
        } else {
            contentView.setText("");
        }

        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) constraintLayout.getLayoutParams();
        params.height = itemHeight;
        constraintLayout.setLayoutParams(params);

        // The default is set only when the view has none; a recycled row's earlier load is
        // cleared in loadBackground, which puts the default back until the new one arrives.
        if (constraintLayout.getBackground() == null) {
            constraintLayout.setBackgroundResource(R.mipmap.bg_practice);
        }
        loadBackground(constraintLayout, dataItem, R.mipmap.bg_practice);

        holder.setText(R.id.tv_finish_info, LessonUtils.formatCount(context, dataItem.completeStuNum));

        LinearLayout knowledgeLayout = holder.getView(R.id.ll_knowledge);
        // Icons are rebuilt on every bind; i starts at 1 and is the value looked up in
        // completeOrder.
        if (dataItem.examFrequencyNum > 0) {
            knowledgeLayout.removeAllViews();
            knowledgeLayout.setVisibility(View.VISIBLE);
            for (int i = 1; i <= dataItem.examFrequencyNum; i++) {
                ImageView iv = new ImageView(context);
                LinearLayout.LayoutParams ivLayoutPrams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                ivLayoutPrams.rightMargin = context.getResources().getDimensionPixelOffset(R.dimen.height_10);
                iv.setLayoutParams(ivLayoutPrams);
                if (isCompleted(dataItem, i)) {
                    iv.setImageResource(R.mipmap.iv_tk_sx);
                } else {
                    iv.setImageResource(R.mipmap.iv_tk_sx_kong);
                }

                knowledgeLayout.addView(iv);
            }
        } else {
            // INVISIBLE keeps the row's space, so rows with and without icons line up.
            knowledgeLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * True if this 1-based number is in completeOrder; a null list counts as not completed.
     */
    private boolean isCompleted(LessonCatalog.LessonItem item, int time) {
        return item.completeOrder != null && item.completeOrder.contains(time);
    }

    // Loads the item's image as the layout background, falling back to the default on clear
    private void loadBackground(final ViewGroup layout, LessonCatalog.LessonItem item, final int res) {
        Object previous = layout.getTag(R.id.cl_layout);
        if (previous instanceof SimpleTarget) {
            Glide.with(context).clear((SimpleTarget<?>) previous);
        }
        SimpleTarget<Drawable> target = new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable drawable, Transition<? super Drawable> transition) {
                // A null result leaves the current background in place.
                if (drawable != null) {
                    layout.setBackground(drawable);
                }
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
                super.onLoadCleared(placeholder);
                layout.setBackgroundResource(res);
            }
        };

        // The URL is picPrefix and imageUrl joined as they are.
        layout.setTag(R.id.cl_layout, target);
        Glide.with(context).load(item.picPrefix + item.imageUrl).into(target);

    }

    public void setPosition(int position) {
        this.position = position;
    }
}
