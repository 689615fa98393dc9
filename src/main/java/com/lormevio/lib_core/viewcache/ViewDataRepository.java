/*
 * Tracks which key each view id was last bound to and builds the load stream for a request. load
 * defers building the memory, disk and network chain from buildSources until subscription, runs it
 * on the io scheduler and delivers results on the Android main thread.
 */
package com.lormevio.lib_core.viewcache;

import android.text.TextUtils;

import com.lormevio.lib_core.viewcache.request.ValidatableData;
import com.lormevio.lib_core.viewcache.request.ViewLoadRequest;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.reactivestreams.Publisher;

public class ViewDataRepository {
    Map<Integer, String> viewKeys = Collections.synchronizedMap(new HashMap());
    TieredDataSource dataSource = new TieredDataSource();

    public boolean containsViewId(int viewId) {
        return this.viewKeys.containsKey(Integer.valueOf(viewId));
    }

    public void removeViewId(int viewId) {
        this.viewKeys.remove(Integer.valueOf(viewId));
    }

    public boolean isKeyChanged(int viewId, String key) {
        String cachedKey = this.viewKeys.get(Integer.valueOf(viewId));
        // A missing or empty stored key counts as changed; for example stored "a" with key "a"
        // gives false, stored "a" with key "b" gives true.
        return TextUtils.isEmpty(cachedKey) || !cachedKey.equals(key);
    }

    public <T extends ValidatableData> Flowable<ViewLoadRequest<T>> load(ViewLoadRequest<T> request) {
        return Flowable.defer((Callable) ((Callable<Publisher>) () -> buildSources(request))).doOnNext((Consumer<ViewLoadRequest>) loaded -> {
            // Runs before observeOn, so saveToCache executes on the emitting thread, not the main
            // thread.
            if (loaded.isFromNet() && loaded.hasValidCache()) {
                loaded.saveToCache();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    // Emits the first usable result of memory, disk (if enabled) and network, in that order.
    private <T extends ValidatableData> Flowable buildSources(ViewLoadRequest<T> request) {
        // All tiers share one request object, so each tier overwrites its data before the filters
        // read it. Cache results pass only when hasValidCache is true; firstElement then cancels
        // the remaining tiers, and if nothing passes the stream completes without emitting.
        return request.isUseDiskCache() ? Flowable.concat(this.dataSource.loadFromMemory(request), this.dataSource.loadFromDisk(request), this.dataSource.loadFromNetwork(request)).filter((Predicate<ViewLoadRequest>) loaded -> {
            return loaded.getData().isNotNull();
        }).filter((Predicate<ViewLoadRequest>) loaded -> {
            return loaded.isFromNet() || loaded.hasValidCache();
        }).firstElement().toFlowable() : Flowable.concat(this.dataSource.loadFromMemory(request), this.dataSource.loadFromNetwork(request)).filter((Predicate<ViewLoadRequest>) loaded -> {
            return loaded.getData().isNotNull();
        }).filter((Predicate<ViewLoadRequest>) loaded -> {
            return loaded.isFromNet() || loaded.hasValidCache();
        }).firstElement().toFlowable();
    }
}
