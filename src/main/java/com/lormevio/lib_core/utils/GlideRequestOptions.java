/*
 * Makes every chained call on Glide's request options return GlideRequestOptions. Each overridden
 * base method is paired with a public final typed method. The override forwards to the typed one,
 * which calls the superclass method and casts the result. Code holding a GlideRequestOptions
 * chains the typed names, while code that knows only the base type still reaches the same calls
 * through the overrides.
 */
package com.lormevio.lib_core.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public final class GlideRequestOptions extends com.bumptech.glide.d.e implements Cloneable {
    // Overrides of the base options delegate to the typed variants further down.
    @Override
    @CheckResult
    public com.bumptech.glide.d.e a() {
        // copy() is the only place that calls super.a(); this override and clone() both go through
        // it, so every copy path returns this subclass.
        return copy();
    }

    @Override
    @NonNull
    @CheckResult
    public com.bumptech.glide.d.e a(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
        // The float goes on unchanged; the 0.0 to 1.0 range is an annotation for lint and is not
        // checked here.
        return sizeMultiplier(sizeMultiplier);
    }

    @Override
    @NonNull
    @CheckResult
    public com.bumptech.glide.d.e a(@DrawableRes int id) {
        // Two int overrides exist: a(int) leads to withDrawableRes and b(int) to
        // withAlternateDrawableRes, so the letter picks both the typed method and the superclass
        // call.
        return withDrawableRes(id);
    }

    @Override
    @NonNull
    @CheckResult
    public com.bumptech.glide.d.e a(int overrideWidth, int overrideHeight) {
        // Width and height are forwarded as given; no check on zero or negative values happens
        // here.
        return overrideSize(overrideWidth, overrideHeight);
    }

    @Override
    @NonNull
    @CheckResult
    public com.bumptech.glide.d.e a(@Nullable Drawable drawable) {
        return withDrawable(drawable);
    }

    @Override
    @NonNull
    @CheckResult
    public com.bumptech.glide.d.e a(@NonNull com.bumptech.glide.d.e baseRequestOptions) {
        // Both this override and apply accept any base options object, not only
        // GlideRequestOptions.
        return apply(baseRequestOptions);
    }

    @Override
    @NonNull
    @CheckResult
    public com.bumptech.glide.d.e a(@NonNull com.bumptech.glide.i priority) {
        return priority(priority);
    }

    @Override
    @NonNull
    @CheckResult
    public com.bumptech.glide.d.e a(@NonNull com.bumptech.glide.load.d.a.k strategy) {
        return withBitmapStrategy(strategy);
    }

    @Override
    @NonNull
    @CheckResult
    public com.bumptech.glide.d.e a(@NonNull com.bumptech.glide.load.h option, @NonNull Object value) {
        // The raw override takes any Object as value, while set ties option and value to one T, so
        // a mismatch is caught at compile time only on the typed path.
        return set(option, value);
    }

    @Override
    @NonNull
    @CheckResult
    public com.bumptech.glide.d.e a(@NonNull com.bumptech.glide.load.l transformation) {
        // Passing the untyped transformation to transform, which expects the Bitmap form, is an
        // unchecked conversion; a transformation of another type is not rejected at compile time
        // here.
        return transform(transformation);
    }

    @Override
    @NonNull
    @CheckResult
    public com.bumptech.glide.d.e a(boolean useUnlimitedSourceGeneratorsPool) {
        return useUnlimitedSourceGeneratorsPool(useUnlimitedSourceGeneratorsPool);
    }

    @Override
    @NonNull
    @CheckResult
    public com.bumptech.glide.d.e b(@DrawableRes int id) {
        return withAlternateDrawableRes(id);
    }

    @Override
    @NonNull
    @CheckResult
    public com.bumptech.glide.d.e b(@NonNull com.bumptech.glide.load.b.i strategy) {
        return diskCacheStrategy(strategy);
    }

    @Override
    @NonNull
    @CheckResult
    public com.bumptech.glide.d.e b(@NonNull com.bumptech.glide.load.g key) {
        return withLoadKey(key);
    }

    @Override
    @NonNull
    @CheckResult
    public com.bumptech.glide.d.e b(@NonNull Class resourceClass) {
        // The raw Class goes to resourceClass, which accepts Class<?>.
        return resourceClass(resourceClass);
    }

    @Override
    @NonNull
    @CheckResult
    public com.bumptech.glide.d.e b(boolean skipMemoryCache) {
        return skipMemoryCache(skipMemoryCache);
    }

    @Override
    @CheckResult
    public Object clone() throws CloneNotSupportedException {
        // Returns copy() instead of calling Object.clone, so no CloneNotSupportedException is ever
        // thrown; the result is typed Object and needs a cast.
        return copy();
    }

    @Override
    @NonNull
    @CheckResult
    public com.bumptech.glide.d.e d() {
        // Each of d() through l() forwards to the applyX method of the same letter, which calls
        // that letter on the superclass and casts.
        return applyD();
    }

    @Override
    @NonNull
    @CheckResult
    public com.bumptech.glide.d.e e() {
        return applyE();
    }

    @Override
    @NonNull
    @CheckResult
    public com.bumptech.glide.d.e f() {
        return applyF();
    }

    @Override
    @NonNull
    @CheckResult
    public com.bumptech.glide.d.e g() {
        return applyG();
    }

    @Override
    @NonNull
    @CheckResult
    public com.bumptech.glide.d.e h() {
        return applyH();
    }

    @Override
    @NonNull
    @CheckResult
    public com.bumptech.glide.d.e i() {
        return applyI();
    }

    @Override
    @NonNull
    @CheckResult
    public com.bumptech.glide.d.e j() {
        return applyJ();
    }

    @Override
    @NonNull
    public com.bumptech.glide.d.e k() {
        // k() and l() carry no @CheckResult, unlike the other overrides, so lint does not warn
        // when their result is dropped.
        return applyK();
    }

    @Override
    @NonNull
    public com.bumptech.glide.d.e l() {
        return applyL();
    }

    @NonNull
    @CheckResult
    public final GlideRequestOptions sizeMultiplier(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
        // Each typed method casts the superclass result without a check and relies on it being
        // this class; anything else throws ClassCastException.
        return (GlideRequestOptions) super.a(sizeMultiplier);
    }

    @NonNull
    @CheckResult
    public final GlideRequestOptions useUnlimitedSourceGeneratorsPool(boolean useUnlimitedSourceGeneratorsPool) {
        return (GlideRequestOptions) super.a(useUnlimitedSourceGeneratorsPool);
    }

    @NonNull
    @CheckResult
    public final GlideRequestOptions diskCacheStrategy(@NonNull com.bumptech.glide.load.b.i strategy) {
        return (GlideRequestOptions) super.b(strategy);
    }

    @NonNull
    @CheckResult
    public final GlideRequestOptions priority(@NonNull com.bumptech.glide.i priority) {
        return (GlideRequestOptions) super.a(priority);
    }

    @NonNull
    @CheckResult
    public final GlideRequestOptions withDrawable(@Nullable Drawable drawable) {
        return (GlideRequestOptions) super.a(drawable);
    }

    @NonNull
    @CheckResult
    public final GlideRequestOptions withDrawableRes(@DrawableRes int id) {
        return (GlideRequestOptions) super.a(id);
    }

    @NonNull
    @CheckResult
    public final GlideRequestOptions withAlternateDrawableRes(@DrawableRes int id) {
        return (GlideRequestOptions) super.b(id);
    }

    @NonNull
    @CheckResult
    public final GlideRequestOptions skipMemoryCache(boolean skipMemoryCache) {
        return (GlideRequestOptions) super.b(skipMemoryCache);
    }

    @NonNull
    @CheckResult
    public final GlideRequestOptions overrideSize(int overrideWidth, int overrideHeight) {
        return (GlideRequestOptions) super.a(overrideWidth, overrideHeight);
    }

    @NonNull
    @CheckResult
    public final GlideRequestOptions withLoadKey(@NonNull com.bumptech.glide.load.g key) {
        return (GlideRequestOptions) super.b(key);
    }

    @CheckResult
    public final GlideRequestOptions copy() {
        // Unlike the other typed methods, copy has no @NonNull, so nullness tools treat its result
        // as unannotated.
        return (GlideRequestOptions) super.a();
    }

    @NonNull
    @CheckResult
    public final <T> GlideRequestOptions set(@NonNull com.bumptech.glide.load.h<T> option, @NonNull T value) {
        return (GlideRequestOptions) super.a(option, value);
    }

    @NonNull
    @CheckResult
    public final GlideRequestOptions resourceClass(@NonNull Class<?> resourceClass) {
        return (GlideRequestOptions) super.b(resourceClass);
    }

    @NonNull
    @CheckResult
    public final GlideRequestOptions withBitmapStrategy(@NonNull com.bumptech.glide.load.d.a.k strategy) {
        return (GlideRequestOptions) super.a(strategy);
    }

    @NonNull
    @CheckResult
    public final GlideRequestOptions applyD() {
        return (GlideRequestOptions) super.d();
    }

    @NonNull
    @CheckResult
    public final GlideRequestOptions applyE() {
        return (GlideRequestOptions) super.e();
    }

    @NonNull
    @CheckResult
    public final GlideRequestOptions applyF() {
        return (GlideRequestOptions) super.f();
    }

    @NonNull
    @CheckResult
    public final GlideRequestOptions applyG() {
        return (GlideRequestOptions) super.g();
    }

    @NonNull
    @CheckResult
    public final GlideRequestOptions applyH() {
        return (GlideRequestOptions) super.h();
    }

    @NonNull
    @CheckResult
    public final GlideRequestOptions applyI() {
        return (GlideRequestOptions) super.i();
    }

    @NonNull
    @CheckResult
    public final GlideRequestOptions transform(@NonNull com.bumptech.glide.load.l<Bitmap> transformation) {
        return (GlideRequestOptions) super.a(transformation);
    }

    @NonNull
    @CheckResult
    public final GlideRequestOptions applyJ() {
        return (GlideRequestOptions) super.j();
    }

    @NonNull
    @CheckResult
    public final GlideRequestOptions apply(@NonNull com.bumptech.glide.d.e baseRequestOptions) {
        // Calls super.a rather than this.a, because the a(e) override forwards here and calling it
        // would loop.
        return (GlideRequestOptions) super.a(baseRequestOptions);
    }

    @NonNull
    public final GlideRequestOptions applyK() {
        return (GlideRequestOptions) super.k();
    }

    @NonNull
    public final GlideRequestOptions applyL() {
        return (GlideRequestOptions) super.l();
    }
}
