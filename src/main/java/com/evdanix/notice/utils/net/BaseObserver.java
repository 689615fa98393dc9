/*
 * Adapts an RxJava Observer to responses wrapped in BaseModel. Each emitted model is routed by its
 * state: 0 goes to the subclass's onSuccess with the payload, and any other value goes to
 * onException. Stream completion and stream errors are only logged.
 */
package com.evdanix.notice.utils.net;

import com.tencent.mars.xlog.Log;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public abstract class BaseObserver<T> implements Observer<BaseModel<T>> {
    private static final String TAG = "DUIA";

    protected BaseObserver() {}

    @Override
    public void onSubscribe(Disposable d) {}

    @Override
    public void onNext(BaseModel<T> model) {
        // Exceptions thrown by either handler are caught and logged here, so they never reach
        // onError or end the stream. onSuccess is called even when the payload is null.
        if(model.getState() == 0) {
            T resInfo = model.getResInfo();
            if(resInfo != null) {
                Log.e("DUIA", "onSuccess:" + resInfo.toString());
            }

            try {
                this.onSuccess(resInfo);
            } catch (Throwable e) {
                Log.e("DUIA", "error:" + resInfo);
            }
        } else {
            try {
                this.onException(model);
            } catch (Throwable e) {
                Log.e("DUIA", "error:" + model);
            }
        }

    }

    @Override
    public void onComplete() {
        Log.d("DUIA", "onComplete");
    }

    @Override
    public void onError(Throwable e) {
        Log.e("DUIA", "onError:" + e.toString());
    }

    protected abstract void onSuccess(T data);

    protected void onException(BaseModel model) {
        Log.e("DUIA", "onException:" + model.toString());
    }
}
