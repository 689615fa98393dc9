/*
 * Renders views to ARGB_8888 bitmaps and joins two bitmaps. getLayoutBitmap measures and lays out
 * an inflated layout off screen, then draws it through getViewBitmap.
 */
package com.lormevio.lib_core.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;

/**
 * 把视图画成图片，拼接图片
 */
public class BitmapUtils {

    /**
     * 已显示的视图按它现在的大小画成图片
     */
    public static Bitmap getViewBitmap(View view) {
        // The view needs a nonzero width and height, or Bitmap.createBitmap throws
        // IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * 布局以屏幕宽度、内容高度测量后画成图片
     */
    public static Bitmap getLayoutBitmap(Context context, int layoutId) {
        View view = LayoutInflater.from(context).inflate(layoutId, null);
        int width = context.getResources().getDisplayMetrics().widthPixels;
        // The width is forced to the screen width and the height left unspecified, so the measured
        // height is what the content needs; layout then sets the size getViewBitmap reads.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        return getViewBitmap(view);
    }

    /**
     * 两张图拼成一张：vertical 为 true 时 second 在 first 下方，否则在右侧
     */
    public static Bitmap mergeBitmaps(Bitmap first, Bitmap second, boolean vertical) {
        // Example: first is 100x50 and second is 80x70; vertical gives 100x120 with second at
        // y=50, and horizontal gives 180x70 with second at x=100.
        int width = vertical ? Math.max(first.getWidth(), second.getWidth()) : first.getWidth() + second.getWidth();
        int height = vertical ? first.getHeight() + second.getHeight() : Math.max(first.getHeight(), second.getHeight());
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // Areas neither bitmap covers stay white, for example the 20px strip right of the narrower
        // second bitmap when stacked.
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(first, 0, 0, null);
        if (vertical) {
            canvas.drawBitmap(second, 0, first.getHeight(), null);
        } else {
            canvas.drawBitmap(second, first.getWidth(), 0, null);
        }
        return result;
    }
}
