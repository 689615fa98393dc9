/*
 * Process-wide event bus and subscription registry. Events pass through one serialized
 * PublishProcessor, so subscribers see only events posted after they subscribe, filtered by type.
 * Disposables are grouped in a map keyed by the class name of their owner object, so disposing a
 * group affects every owner of that class.
 */
package com.evdanix.video.download.rx;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.processors.FlowableProcessor;
import io.reactivex.processors.PublishProcessor;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

public class RxBus {
    private static volatile RxBus instance;
    private FlowableProcessor<Object> subject;
    private HashMap<String, CompositeDisposable> subscriptions;

    private RxBus() {
        this.subject = PublishProcessor.create().toSerialized();
    }

    /**
     * Double-checked locking: volatile makes a fully built instance visible to threads that skip
     * the lock.
     */
    public static RxBus getInstance() {

        if (instance == null) {
            synchronized (RxBus.class) {
                if (instance == null) {
                    instance = new RxBus();
                }
            }
        }
        return instance;
    }


    public <T> Flowable<T> toObservable(Class<T> type) {
        return subject.ofType(type);
    }


    /**
     * Buffers without limit when the consumer falls behind and delivers on the main thread. The
     * returned Disposable is the caller's to keep or to file with addSubscription.
     */
    public <T> Disposable subscribe(Class<T> type, Consumer<T> next, Consumer<Throwable> error) {
        return toObservable(type)
                .onBackpressureBuffer()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(next, error);
    }

    /**
     * The map is created on first use. Two owners of one class, such as two String keys, share one
     * CompositeDisposable.
     */
    public synchronized void addSubscription(Object o, Disposable subscription) {
        if (subscriptions == null) {
            subscriptions = new HashMap<>();
        }
        String key = o.getClass().getName();
        if (subscriptions.get(key) != null) {
            subscriptions.get(key).add(subscription);
        } else {
            CompositeDisposable composite = new CompositeDisposable();
            composite.add(subscription);
            subscriptions.put(key, composite);
        }
    }

    public synchronized void removeSubscription(Object o) {
        if (subscriptions == null) {
            return;
        }
        String key = o.getClass().getName();
        if (!subscriptions.containsKey(key)) {
            return;
        }
        if (subscriptions.get(key) != null) {
            subscriptions.get(key).dispose();
        }

        subscriptions.remove(key);
    }

    /**
     * Disposes every group and empties the map but keeps it, so later adds reuse it.
     */
    public synchronized void clearSubscriptions() {
        if (subscriptions == null) {
            return;
        }
        for (Map.Entry<String, CompositeDisposable> entry : subscriptions.entrySet()) {
            entry.getValue().dispose();
        }
        subscriptions.clear();
    }
}
