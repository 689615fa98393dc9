/*
 * Helpers that load a path, drawable or file into an ImageView through Glide with the shared
 * high-priority options. Plain images get a gray stub as placeholder and on error. Portraits, and
 * the File overload, get a person stub and are cropped to a circle.
 */
package com.lormevio.lib_core.utils

import android.widget.ImageView
import android.graphics.drawable.Drawable
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.request.RequestOptions
import com.lormevio.lib_core.R
import java.io.File

object GlideImageLoader {
    /**
     * Every loader below reuses this one instance and adds its own stub resources through placeholder()
     * and error().
     */
    private val options= RequestOptions()
            .priority(Priority.HIGH)

    fun loadImage(
            imageView: ImageView,
            path: String
    ) {
        // Requests go through the application context, so Glide does not tie them to the hosting
        // activity's or fragment's lifecycle and does not pause or cancel them with it.
        Glide.with(imageView.context.applicationContext)
                .load(path)
                .apply(options.placeholder(R.drawable.bg_gray_stub).error(R.drawable.bg_gray_stub).dontAnimate().centerCrop())
                .into(imageView)
    }

    fun loadImage(
            imageView: ImageView,
            drawable: Drawable
    ) {
        Glide.with(imageView.context.applicationContext)
                .load(drawable)
                .apply(options.placeholder(R.drawable.bg_gray_stub).error(R.drawable.bg_gray_stub).fitCenter())
                .into(imageView)
    }


    fun loadPortrait(
            imageView: ImageView,
            path: String
    ) {
        Glide.with(imageView.context.applicationContext)
                .load(path)
                .apply(options.placeholder(R.mipmap.ic_person_stub_portrait).error(R.mipmap.ic_person_stub_portrait).dontAnimate().centerCrop().circleCrop())
                .into(imageView)
    }

    fun loadImage(
            imageView: ImageView,
            file: File
    ) {
        Glide.with(imageView.context.applicationContext)
                .load(file)
                .apply(options.placeholder(R.mipmap.ic_person_stub_portrait).error(R.mipmap.ic_person_stub_portrait).dontAnimate().centerCrop().circleCrop())
                .into(imageView)
    }

    fun loadPortrait(
            imageView: ImageView,
            drawable: Drawable
    ) {
        Glide.with(imageView.context.applicationContext)
                .load(drawable)
                .apply(options.placeholder(R.mipmap.ic_person_stub_portrait).error(R.mipmap.ic_person_stub_portrait).dontAnimate().centerCrop().circleCrop())
                .into(imageView)
    }

}
