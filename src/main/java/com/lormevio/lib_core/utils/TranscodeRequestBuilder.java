/*
 * Keeps Glide request-builder chains typed by having load, listener, apply and copy return
 * TranscodeRequestBuilder of the same TranscodeType. Each overridden base method forwards to a
 * typed public method, which calls the superclass version and casts the result back. Only
 * same-package code can construct one; GlideRequestManager.asType does so.
 */
package com.lormevio.lib_core.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.d.d;

import java.io.File;

public class TranscodeRequestBuilder<TranscodeType> extends com.bumptech.glide.k<TranscodeType> implements Cloneable {
    // Overrides of the base builder delegate to the typed variants further down.
    @Override
    @NonNull
    @CheckResult
    public com.bumptech.glide.k a(@Nullable Drawable drawable) {
        return load(drawable);
    }

    @Override
    @NonNull
    @CheckResult
    public com.bumptech.glide.k a(@Nullable Uri uri) {
        return load(uri);
    }

    @Override
    @NonNull
    @CheckResult
    public com.bumptech.glide.k a(@Nullable d listener) {
        // The raw listener goes to the typed listener method as an unchecked conversion, so a
        // listener for another resource type is not caught at compile time on this path.
        return listener(listener);
    }

    @Override
    @NonNull
    @CheckResult
    public com.bumptech.glide.k a(@NonNull com.bumptech.glide.d.e requestOptions) {
        return apply(requestOptions);
    }

    @Override
    @NonNull
    @CheckResult
    public com.bumptech.glide.k a(@Nullable File file) {
        return load(file);
    }

    @Override
    @NonNull
    @CheckResult
    public com.bumptech.glide.k a(@RawRes @DrawableRes @Nullable Integer resourceId) {
        return load(resourceId);
    }

    @Override
    @NonNull
    @CheckResult
    public com.bumptech.glide.k a(@Nullable Object model) {
        // The Object overload is the catch-all path; more specific arguments pick their own load
        // overload at compile time.
        return load(model);
    }

    @Override
    @NonNull
    @CheckResult
    public com.bumptech.glide.k a(@Nullable String string) {
        return load(string);
    }

    @Override
    @CheckResult
    public com.bumptech.glide.k b() {
        // Both b() and clone() go through copy, so either path yields a TranscodeRequestBuilder;
        // clone never calls Object.clone and never throws CloneNotSupportedException.
        return copy();
    }

    @Override
    @CheckResult
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    /**
     * The arguments go straight to the superclass; this class adds no fields, so copies carry only
     * base state.
     */
    TranscodeRequestBuilder(@NonNull Glide glide, @NonNull com.bumptech.glide.l requestManager, @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @NonNull
    @CheckResult
    public TranscodeRequestBuilder<TranscodeType> apply(@NonNull com.bumptech.glide.d.e requestOptions) {
        // These casts are unchecked and rely on the superclass returning this class, throwing
        // ClassCastException otherwise; calling super.a rather than this.a keeps them from looping
        // back into the overrides.
        return (TranscodeRequestBuilder) super.a(requestOptions);
    }

    @NonNull
    @CheckResult
    public TranscodeRequestBuilder<TranscodeType> listener(@Nullable d<TranscodeType> listener) {
        return (TranscodeRequestBuilder) super.a(listener);
    }

    @NonNull
    @CheckResult
    public TranscodeRequestBuilder<TranscodeType> load(@Nullable Object model) {
        return (TranscodeRequestBuilder) super.a(model);
    }

    @NonNull
    @CheckResult
    public TranscodeRequestBuilder<TranscodeType> load(@Nullable Drawable drawable) {
        return (TranscodeRequestBuilder) super.a(drawable);
    }

    @NonNull
    @CheckResult
    public TranscodeRequestBuilder<TranscodeType> load(@Nullable String string) {
        return (TranscodeRequestBuilder) super.a(string);
    }

    @NonNull
    @CheckResult
    public TranscodeRequestBuilder<TranscodeType> load(@Nullable Uri uri) {
        return (TranscodeRequestBuilder) super.a(uri);
    }

    @NonNull
    @CheckResult
    public TranscodeRequestBuilder<TranscodeType> load(@Nullable File file) {
        return (TranscodeRequestBuilder) super.a(file);
    }

    @NonNull
    @CheckResult
    public TranscodeRequestBuilder<TranscodeType> load(@RawRes @DrawableRes @Nullable Integer resourceId) {
        return (TranscodeRequestBuilder) super.a(resourceId);
    }

    @CheckResult
    public TranscodeRequestBuilder<TranscodeType> copy() {
        return (TranscodeRequestBuilder) super.b();
    }
}
