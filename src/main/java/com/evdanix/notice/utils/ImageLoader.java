/*
 * Feeds images into Fresco. loadImage points a SimpleDraweeView at a source given as a String, Uri
 * or Integer resource id. fetchBitmap asks the shared image pipeline for a decoded bitmap and
 * reports it to a subscriber.
 */
package com.evdanix.notice.utils;

import android.content.Context;
import android.net.Uri;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

public class ImageLoader {
    public static void loadImage(SimpleDraweeView target, Object uri) {
        if (uri == null) {
            return;
        }
        if (uri instanceof String) {
            try {
                target.setImageURI(Uri.parse((String) uri));
            } catch (Exception e) {
                /*ignore*/
            }
        } else if (uri instanceof Uri) {
            target.setImageURI((Uri) uri);
        } else if (uri instanceof Integer) {
            try {
                target.setImageURI(Uri.parse("res:///" + uri));
            } catch (Exception e) {
                /*ignore*/
            }
        }
    }

    /**
     * Progressive rendering is enabled on the request. Because of CallerThreadExecutor, the
     * subscriber runs on whatever thread delivers the result, which may not be the main thread.
     */
    public static void fetchBitmap(Context context, Uri uri, BaseBitmapDataSubscriber subscriber) {
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(uri)
                .setProgressiveRenderingEnabled(true)
                .build();
        DataSource<CloseableReference<CloseableImage>> dataSource = Fresco.getImagePipeline()
                .fetchDecodedImage(imageRequest, context);
        dataSource.subscribe(subscriber, CallerThreadExecutor.getInstance());
    }
}
