package com.lormevio.lib_core.http.observer;

import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;

import com.lormevio.lib_core.R;
import com.lormevio.lib_core.resource.Resource;
import com.lormevio.lib_core.utils.CommonUtils;

/**
 * Observes a request's Resource: a success reaches onSuccess and then onComplete; a request that
 * did not get through (no network, timeout) reaches onError; every other failure (an API error,
 * an invalid token, login or data) reaches onFailure. Loading is not reported.
 */
public abstract class HttpObserver<T> implements Observer<Resource<T>> {

    @Override
    public void onChanged(@Nullable Resource<T> resource) {
        if (resource == null) {
            return;
        }
        switch (resource.getStatus()) {
            case LOADING:
                break;
            case SUCCESS:
                onSuccess(resource.getData());
                onComplete();
                break;
            case NETERROR:
            case TIMEOUT:
                onError(messageOf(resource));
                break;
            default:
                onFailure(messageOf(resource));
                break;
        }
    }

    /**
     * The loaders leave the message out for token, login and data-invalid results; those are
     * reported with the general failure text.
     */
    private String messageOf(Resource<T> resource) {
        return resource.getMessage() != null ? resource.getMessage() : CommonUtils.getString2(R.string.msg_system_error);
    }

    public abstract void onSuccess(T data);

    public abstract void onComplete();

    public abstract void onFailure(String msg);

    public abstract void onError(String msg);
}
