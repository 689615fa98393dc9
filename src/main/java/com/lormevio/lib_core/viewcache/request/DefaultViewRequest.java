/*
 * Plain ViewRequest that stores the key, the view id, a weak reference to the view and the loaded
 * data with its network flag.
 */
package com.lormevio.lib_core.viewcache.request;

import android.view.View;

import java.lang.ref.WeakReference;

public class DefaultViewRequest<T extends ValidatableData> implements ViewRequest<T> {
    protected T data;
    protected boolean isFromNet;
    protected String key;
    protected WeakReference<View> view;
    protected int viewId;

    public DefaultViewRequest(String key, View attachment) {
        // Read once here, so a later id change is not seen; views without an id all report
        // View.NO_ID and share one tracking entry.
        this.viewId = attachment.getId();
        this.key = key;
        this.view = new WeakReference(attachment);
    }

    public int getViewId() {
        return this.viewId;
    }

    public String getKey() {
        return this.key;
    }

    public T getData() {
        return this.data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public boolean isFromNet() {
        return this.isFromNet;
    }

    public void setIsFromNet(boolean isFromNet) {
        this.isFromNet = isFromNet;
    }

    public WeakReference<View> getView() {
        return this.view;
    }
}
