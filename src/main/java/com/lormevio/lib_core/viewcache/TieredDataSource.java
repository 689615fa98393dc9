/*
 * Supplies the memory, disk and network tiers that ViewDataRepository chains. Each loader stores
 * its result on the request with setData and emits that same request, substituting EmptyData for a
 * missing value so later filters test isNotNull rather than null.
 */
package com.lormevio.lib_core.viewcache;

import com.lormevio.lib_core.viewcache.request.EmptyData;
import com.lormevio.lib_core.viewcache.request.ValidatableData;
import com.lormevio.lib_core.viewcache.request.ViewLoadRequest;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public class TieredDataSource<T extends ValidatableData> {
    /**
     * Weak keys: an entry can vanish once its key string is no longer strongly referenced
     * elsewhere.
     */
    public Map<String, T> memoryCache = Collections.synchronizedMap(new WeakHashMap());

    public Flowable<ViewLoadRequest<T>> loadFromMemory(ViewLoadRequest<T> request) {
        return Flowable.create(emitter -> {
            ValidatableData cached = memoryCache.get(request.getKey());
            ((ViewLoadRequest) request).setData(cached == null ? new EmptyData() : cached);
            emitter.onNext(request);
            emitter.onComplete();
        }, BackpressureStrategy.BUFFER);
    }

    public Flowable<ViewLoadRequest<T>> loadFromDisk(ViewLoadRequest<T> request) {
        return request.getLocalSource().map(data -> data == null ? (T) new EmptyData() : data).flatMap(data -> {
            request.setData(data);
            return Flowable.just(request);
        });
    }

    public Flowable<ViewLoadRequest<T>> loadFromNetwork(ViewLoadRequest<T> request) {
        return request.getNetworkSource().map(data -> data == null ? (T) new EmptyData() : data).flatMap(data -> {
            // Reads the data left by an earlier tier, so getData must already be non-null; in
            // ViewDataRepository the memory tier always runs first and sets it.
            if (request.getData().isNotNull() && data.isNotNull()) {
                request.onDataLoaded(data);
            }
            request.setData(data);
            request.setIsFromNet(true);
            return Flowable.just(request);
        });
    }
}
