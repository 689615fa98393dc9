/*
 * Supplies a reusable transformer for compose() that subscribes the upstream on the io scheduler
 * and delivers its events on the Android main thread.
 */
package com.evdanix.notice.utils.net;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class RxSchedulers {
    public static <T> ObservableTransformer<T, T> compose() {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                Observable<T> tLObservable = upstream;
                // The doOnSubscribe consumer does nothing. observeOn comes last so that downstream
                // callbacks, such as a BaseObserver's handlers, run on the main thread.
                return tLObservable.subscribeOn(Schedulers.io()).doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {}
                }).observeOn(AndroidSchedulers.mainThread());
            }
        };
    }
}
