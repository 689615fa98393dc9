/*
 * Draws a bitmap span so its vertical center lines up with the middle of the surrounding text.
 * getSize sets the line's ascent and descent from the drawable's bounds, so the line is tall
 * enough for the image. draw then shifts the canvas so the image is centered between the font's
 * ascent and descent around the baseline.
 */
package com.lormevio.app_exercises.view.latex.flexiblerichtextview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * 设置上下居中的图片展示
 */
public class CenteredImageSpan extends ImageSpan {

    public CenteredImageSpan(Context context, final Bitmap b) {
        super(context, b);
    }

    @Override
    public void draw(final Canvas canvas, final CharSequence text,
                     final int start, final int end, final float x,
                     final int top, final int y, final int bottom, final Paint paint) {
        Drawable b = getDrawable();
        canvas.save();

        final Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
        // Ascent is negative, so (ascent + descent) / 2 + y is the middle of the text box, and
        // subtracting half the image height gives the image top. E.g. ascent -30, descent 8, image
        // 40 high, baseline 100: (8 - 30 - 40) / 2 + 100 = 69, so the image spans 69..109 and its
        // center is 89, the text middle.
        final int transY = (fontMetricsInt.descent + fontMetricsInt.ascent
                - b.getBounds().bottom) / 2 + y;
        canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getSize(final Paint paint, final CharSequence text, final int start,
                       final int end, final Paint.FontMetricsInt fontMetricsInt) {
        Drawable drawable = getDrawable();
        Rect border = drawable.getBounds();
        if (fontMetricsInt != null) {
            Paint.FontMetricsInt fm = paint.getFontMetricsInt();
            int fontHeight = fm.bottom - fm.top;
            // The line gets half the image height plus a quarter of the font height above the
            // baseline, and half the image height minus that quarter below it. This raises the
            // image box by a quarter of the font height. E.g. image 40 high, font height 32:
            // ascent -28, descent 12.
            int centerY = (border.bottom - border.top) / 2 - fontHeight / 4;
            int fA = (border.bottom - border.top) / 2 + fontHeight / 4;
            int fD = centerY;
            fontMetricsInt.ascent = -fA;
            fontMetricsInt.top = -fA;
            fontMetricsInt.bottom = fD;
            fontMetricsInt.descent = fD;
        }
        // The advance width is the drawable's right bound, which is its width when the bounds
        // start at left 0.
        return border.right;
    }
}
