/*
 * Base request that forwards all state methods to a wrapped ViewRequest and gives the callback
 * methods empty defaults, leaving isViewAttachable and isUseDiskCache to subclasses.
 */
package com.lormevio.lib_core.viewcache.request;

import android.view.View;

import io.reactivex.Flowable;

import java.lang.ref.WeakReference;

public abstract class ViewRequestDelegate<T extends ValidatableData> implements ViewLoadRequest<T> {
    private ViewRequest<T> request;

    @Override
    public int getViewId() {
        return this.request.getViewId();
    }

    public ViewRequestDelegate(ViewRequest<T> request) {
        this.request = request;
    }

    public ViewRequest<T> getRequest() {
        return this.request;
    }

    @Override
    public String getKey() {
        return this.request.getKey();
    }

    @Override
    public T getData() {
        return this.request.getData();
    }

    @Override
    public void setData(T data) {
        this.request.setData(data);
    }

    @Override
    public WeakReference<View> getView() {
        return this.request.getView();
    }

    @Override
    public void attachView(View view) {
    }

    @Override
    public boolean isFromNet() {
        return this.request.isFromNet();
    }

    @Override
    public void setIsFromNet(boolean isFromNet) {
        this.request.setIsFromNet(isFromNet);
    }

    @Override
    public Flowable<T> getLocalSource() {
        // TieredDataSource calls map on both sources, so subclasses must return a Flowable from
        // getNetworkSource, and from this method when the disk cache is used.
        return null;
    }

    @Override
    public Flowable<T> getNetworkSource() {
        return null;
    }

    @Override
    public void saveToCache() {
    }

    @Override
    public boolean hasValidCache() {
        // With this default every cache result is filtered out in ViewDataRepository, so only
        // network data is shown and nothing is saved.
        return false;
    }

    @Override
    public void onDataLoaded(T data) {
    }
}
