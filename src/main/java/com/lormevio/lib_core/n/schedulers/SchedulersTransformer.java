/*
 * Moves delivery of each upstream item onto the Android main thread, skipping the hop for items
 * already emitted there; concatMap keeps the original order even when only some items are
 * rescheduled.
 */
package com.lormevio.lib_core.n.schedulers;

import com.lormevio.lib_core.utils.ThreadUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;

public final class SchedulersTransformer<T> implements ObservableTransformer<T, T> {
    /**
     * Re-emits each item, switching to the main thread unless already on it.
     */
    @Override
    public ObservableSource<T> apply(Observable<T> upstream) {
        return upstream.concatMap(item ->
                ThreadUtils.isMainThread() ? Observable.just(item) :
                        Observable.just(item).observeOn(AndroidSchedulers.mainThread()) );
    }
}
