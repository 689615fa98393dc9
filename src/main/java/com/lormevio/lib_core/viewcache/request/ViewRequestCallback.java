/*
 * Hooks the view cache calls: disk and network sources, cache saving and validity checks, and
 * attaching the view.
 */
package com.lormevio.lib_core.viewcache.request;

import android.view.View;

import io.reactivex.Flowable;

public interface ViewRequestCallback<T extends ValidatableData> {
    void attachView(View view);

    Flowable<T> getLocalSource();

    Flowable<T> getNetworkSource();

    void onDataLoaded(T data);

    void saveToCache();

    boolean isViewAttachable();

    boolean hasValidCache();

    boolean isUseDiskCache();
}
