package com.ui.html.compat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * How HtmlCompat treats the pictures of a text bound for one TextView. While disabled (the
 * default) img tags show nothing; enabled, each picture is loaded by Glide, scaled down to the
 * view's width if wider, and the text is laid out again once it arrives.
 */
public class HtmlOptions {

    private final TextView textView;
    private boolean enabled;

    public HtmlOptions(TextView textView) {
        this.textView = textView;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Null while disabled.
     */
    Html.ImageGetter imageGetter(final Context context) {
        if (!enabled) {
            return null;
        }
        return new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                final PictureDrawable picture = new PictureDrawable();
                Glide.with(context).asBitmap().load(source).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                        int width = bitmap.getWidth();
                        int height = bitmap.getHeight();
                        int maxWidth = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
                        if (maxWidth > 0 && width > maxWidth) {
                            height = height * maxWidth / width;
                            width = maxWidth;
                        }
                        picture.drawable = new BitmapDrawable(textView.getResources(), bitmap);
                        picture.drawable.setBounds(0, 0, width, height);
                        picture.setBounds(0, 0, width, height);
                        textView.setText(textView.getText());
                    }
                });
                return picture;
            }
        };
    }

    /**
     * Stands in the text for a picture until it is loaded; empty until then.
     */
    private static class PictureDrawable extends BitmapDrawable {
        Drawable drawable;

        @Override
        public void draw(Canvas canvas) {
            if (drawable != null) {
                drawable.draw(canvas);
            }
        }
    }
}
