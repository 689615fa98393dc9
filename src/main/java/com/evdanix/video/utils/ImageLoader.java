package com.evdanix.video.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

/**
 * Loads a picture into a SimpleDraweeView through Fresco.
 */
public class ImageLoader {

    /**
     * Loads uri, resized to width x height when both are positive, with the placeholder and
     * failure pictures and the scale type given (null keeps the view's). autoPlay starts an
     * animated picture. The three numbers after it are 0 at every caller and not used.
     */
    public static void loadImage(Context context, SimpleDraweeView view, Uri uri, int width, int height,
                                 Drawable placeholder, Drawable failure, boolean autoPlay, int unused1,
                                 int unused2, int unused3, ScalingUtils.ScaleType scaleType,
                                 ControllerListener<ImageInfo> listener) {
        GenericDraweeHierarchy hierarchy = view.getHierarchy();
        if (placeholder != null) {
            hierarchy.setPlaceholderImage(placeholder);
        }
        if (failure != null) {
            hierarchy.setFailureImage(failure);
        }
        if (scaleType != null) {
            hierarchy.setActualImageScaleType(scaleType);
        }
        ImageRequestBuilder request = ImageRequestBuilder.newBuilderWithSource(uri);
        if (width > 0 && height > 0) {
            request.setResizeOptions(new ResizeOptions(width, height));
        }
        ImageRequest imageRequest = request.build();
        view.setController(Fresco.newDraweeControllerBuilder()
                .setImageRequest(imageRequest)
                .setOldController(view.getController())
                .setAutoPlayAnimations(autoPlay)
                .setControllerListener(listener)
                .build());
    }
}
