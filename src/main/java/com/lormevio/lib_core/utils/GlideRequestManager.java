/*
 * Hands out TranscodeRequestBuilder in place of Glide's base builder type, so callers can chain
 * typed calls without casting. Every overridden factory method forwards to a public typed method,
 * which calls the superclass version and casts the result. Request options are stored as
 * GlideRequestOptions, with other option objects wrapped first.
 */
package com.lormevio.lib_core.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RawRes;

import com.bumptech.glide.Glide;

import java.io.File;

public class GlideRequestManager extends com.bumptech.glide.l {

    // Options that are not already typed get wrapped so the typed builders keep working.
    @Override
    protected void a(@NonNull com.bumptech.glide.d.e requestOptions) {
        if (requestOptions instanceof GlideRequestOptions) {
            super.a(requestOptions);
        } else {
            super.a(new GlideRequestOptions().apply(requestOptions));
        }

    }
    /**
     * The arguments go straight to the superclass constructor; this class keeps no fields of its
     * own.
     */
    public GlideRequestManager(@NonNull Glide glide,
                               @NonNull com.bumptech.glide.manager.h lifecycle, @NonNull com.bumptech.glide.manager.m treeNode,
                               @NonNull Context context) {
        super(glide, lifecycle, treeNode,context);
    }

    @NonNull
    @CheckResult
    public <ResourceType> TranscodeRequestBuilder<ResourceType> asType(@NonNull Class<ResourceType> resourceClass) {
        // The new builder gets this manager and the requested class, with the inherited a and b
        // filling its Glide and Context parameters in constructor order.
        return new TranscodeRequestBuilder<>(a, this, resourceClass, b);
    }

    @Override
    @NonNull
    @CheckResult
    public com.bumptech.glide.k a(@NonNull Class resourceClass) {
        // Routes the base signature through asType, so both entry points yield the same builder
        // type.
        return asType(resourceClass);
    }

    @Override
    @NonNull
    @CheckResult
    public com.bumptech.glide.k f() {
        return asBitmap();
    }

    @NonNull
    @CheckResult
    public TranscodeRequestBuilder<Bitmap> asBitmap() {
        // The cast is unchecked; if the superclass returned a builder that is not a
        // TranscodeRequestBuilder, this would throw ClassCastException.
        return (TranscodeRequestBuilder) super.f();
    }
    @Override
    @NonNull
    @CheckResult
    public com.bumptech.glide.k g() {
        return asDecodedResource();
    }
    @NonNull
    @CheckResult
    public TranscodeRequestBuilder<com.bumptech.glide.load.d.e.c> asDecodedResource() {
        return (TranscodeRequestBuilder) super.g();
    }
    @Override
    @NonNull
    @CheckResult
    public com.bumptech.glide.k h() {
        return asDrawable();
    }
    @NonNull
    @CheckResult
    public TranscodeRequestBuilder<Drawable> asDrawable() {
        return (TranscodeRequestBuilder) super.h();
    }
    @Override
    @NonNull
    @CheckResult
    public com.bumptech.glide.k a(@Nullable Drawable drawable) {
        return load(drawable);
    }

    @NonNull
    @CheckResult
    public TranscodeRequestBuilder<Drawable> load(@Nullable Drawable drawable) {
        // Each typed load calls super.a rather than this.a; calling the overridden a would bounce
        // back into load and recurse without end.
        return (TranscodeRequestBuilder) super.a(drawable);
    }

    @Override
    @NonNull
    @CheckResult
    public com.bumptech.glide.k a(@RawRes @DrawableRes @Nullable  Integer resourceId){
        // The Integer stays boxed, so a null resource id reaches the superclass as null instead of
        // failing on unboxing.
        return load(resourceId);
    }

    @NonNull
    @CheckResult
    public TranscodeRequestBuilder<Drawable> load(@RawRes @DrawableRes @Nullable Integer resourceId) {
        return (TranscodeRequestBuilder) super.a(resourceId);
    }

    @Override
    @NonNull
    @CheckResult
    public com.bumptech.glide.k a(@Nullable String string) {
        return load(string);
    }

    @NonNull
    @CheckResult
    public TranscodeRequestBuilder<Drawable> load(@Nullable String string) {
        return (TranscodeRequestBuilder) super.a(string);
    }

    @NonNull
    @CheckResult
    @Override
    public com.bumptech.glide.k a(@Nullable Uri uri) {
        return load(uri);
    }

    @NonNull
    @CheckResult
    public TranscodeRequestBuilder<Drawable> load(@Nullable Uri uri) {
        return (TranscodeRequestBuilder) super.a(uri);
    }

    @Override
    @NonNull
    @CheckResult
    public com.bumptech.glide.k a(@Nullable File file) {
        return load(file);
    }

    @NonNull
    @CheckResult
    public TranscodeRequestBuilder<Drawable> load(@Nullable File file) {
        return (TranscodeRequestBuilder) super.a(file);
    }

}
