package com.evdanix.video.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.evdanix.notice.utils.ImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Pictures of the course player's function strip, through Fresco (notice ImageLoader); a picture
 * may have its placeholder and failure drawables.
 */
public class ImageLoadUtils {

    public static void loadImage(Context context, SimpleDraweeView view, String url) {
        ImageLoader.loadImage(view, url);
    }

    /** The size, rounding and corner arguments are left to the view's own layout. */
    public static void loadResizedImage(Context context, SimpleDraweeView view, Uri uri, int width, int height,
                                        Drawable placeholder, Drawable failure, boolean circle, int a, int b, int c) {
        view.getHierarchy().setPlaceholderImage(placeholder);
        view.getHierarchy().setFailureImage(failure);
        ImageLoader.loadImage(view, uri);
    }
}
