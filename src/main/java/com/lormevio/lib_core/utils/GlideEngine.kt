package com.lormevio.lib_core.utils

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.request.RequestOptions
import com.zhihu.matisse.engine.ImageEngine

class GlideEngine : ImageEngine {

    /**
     * Loads at a fixed target size of resize wide by maxSize high. High priority lets it go ahead
     * of other queued loads.
     */
    override fun loadImage(
            context: Context,
            resize: Int,
            maxSize: Int,
            imageView: ImageView,
            uri: Uri
    ) {
        Glide.with(context).load(uri).apply(RequestOptions()
                .override(resize, maxSize)
                .priority(Priority.HIGH)
                .g())
                .into(imageView)
    }

    override fun loadGifImage(
            context: Context,
            resize: Int,
            maxSize: Int,
            imageView: ImageView,
            uri: Uri
    ) {
        // Same sizing and priority as the method above, but the request builder is first switched
        // by g() before loading.
        Glide.with(context).g().load(uri).apply(RequestOptions()
                .override(resize, maxSize)
                .priority(Priority.HIGH)
                .g())
                .into(imageView)
    }

    override fun loadThumbnail(
            context: Context,
            resize: Int,
            placeholder: Drawable,
            imageView: ImageView,
            uri: Uri
    ) {
        // Loads into a resize-by-resize target and shows placeholder until the image arrives. Both
        // placeholder overloads are identical.
        Glide.with(context).f().load(uri).apply(RequestOptions().override(resize, resize)
                .a(placeholder)
                .e())
                .into(imageView)
    }

    override fun loadGifThumbnail(
            context: Context,
            resize: Int,
            placeholder: Drawable,
            imageView: ImageView,
            uri: Uri
    ) {
        Glide.with(context).f().load(uri).apply(RequestOptions().override(resize, resize)
                .a(placeholder)
                .e())
                .into(imageView)
    }
}
