/*
 * Shared entry point that binds loaded data to a view: load filters requests through shouldLoad,
 * then fetchAndShow subscribes to ViewDataRepository.load and calls attachView on the main thread.
 * One lazily created instance serves all data types.
 */
package com.lormevio.lib_core.viewcache;

import android.view.View;

import com.lormevio.lib_core.viewcache.request.ValidatableData;
import com.lormevio.lib_core.viewcache.request.ViewLoadRequest;
import com.orhanobut.logger.Logger;

import java.lang.ref.WeakReference;

public class ViewCacheManager<T extends ValidatableData> {
    private ViewDataRepository repository = new ViewDataRepository();

    private static class ViewCacheManagerHolder {
        static final ViewCacheManager INSTANCE = new ViewCacheManager();

        private ViewCacheManagerHolder() {
        }
    }

    public static ViewCacheManager getInstance() {
        return ViewCacheManagerHolder.INSTANCE;
    }

    private ViewCacheManager() {
    }

    public synchronized void load(ViewLoadRequest<T> request) {
        if (shouldLoad(request)) {
            fetchAndShow(request);
        }
    }

    /**
     * Example: if view id 5 is tracked with key "a", a request for "a" is skipped, while a request
     * for "b" drops the entry and loads, provided the view is still referenced.
     */
    private boolean shouldLoad(ViewLoadRequest<T> request) {
        boolean result = false;
        if (request == null) {
            return false;
        }
        if (request.getView().get() != null) {
            result = true;
        }
        if (!this.repository.containsViewId(request.getViewId())) {
            return result;
        }
        if (this.repository.isKeyChanged(request.getViewId(), request.getKey())) {
            this.repository.removeViewId(request.getViewId());
        } else {
            result = false;
        }
        return result;
    }

    private void fetchAndShow(ViewLoadRequest<T> request) {
        try {
            // Only synchronous subscribe failures reach the catch block; stream errors go to the
            // error handler, which untracks the view so a later load is not skipped.
            this.repository.load(request).subscribe(loaded -> {
                WeakReference<View> viewRef = loaded.getView();
                if (viewRef != null) {
                    View view = viewRef.get();
                    if (view != null && loaded.isViewAttachable()) {
                        loaded.attachView(view);
                    }
                }
            }, throwable -> this.repository.removeViewId(request.getViewId()));
        } catch (Exception e) {
            Logger.d("action error : " + e.getMessage());
        }
    }
}
