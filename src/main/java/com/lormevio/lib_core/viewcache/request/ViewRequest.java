/*
 * State of one view load: cache key, target view and id, loaded data, and whether it came from the
 * network.
 */
package com.lormevio.lib_core.viewcache.request;

import android.view.View;

import java.lang.ref.WeakReference;

public interface ViewRequest<T extends ValidatableData> {
    T getData();

    String getKey();

    WeakReference<View> getView();

    int getViewId();

    boolean isFromNet();

    void setData(T data);

    void setIsFromNet(boolean isFromNet);
}
