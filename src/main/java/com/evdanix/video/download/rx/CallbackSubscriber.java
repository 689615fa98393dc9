/*
 * Adapts a Reactive Streams subscriber to a FileDownloadCallback, mapping start, each item, error
 * and completion to onStart, onSuccess, onError and onComplete. With a null callback every signal
 * is ignored.
 */
package com.evdanix.video.download.rx;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

/**
 * 下载回调订阅者
 */
public class CallbackSubscriber<T> implements Subscriber<T> {
    private FileDownloadCallback callback;

    public CallbackSubscriber(FileDownloadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSubscribe(Subscription s) {
        if (callback != null) {
            callback.onStart();
        }
        // Requesting Long.MAX_VALUE sets no backpressure limit, so every item is delivered as it
        // arrives.
        s.request(Long.MAX_VALUE);
    }

    @Override
    public void onComplete() {
        if (callback != null) {
            callback.onComplete();
        }
    }

    @Override
    public void onError(Throwable t) {
        if (callback != null) {
            callback.onError(t);
        }
    }

    @Override
    public void onNext(T t) {
        if (callback != null) {
            callback.onSuccess(t);
        }
    }
}
