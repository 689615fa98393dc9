package com.evdanix.notice.utils.net;

/**
 * Outcome of a model request: the data on success, the whole envelope when state is not 0, the
 * throwable when the request itself failed.
 */
public interface MVPModelCallbacks {
    void onSuccess(Object o);

    void onException(BaseModel baseModel);

    void onError(Throwable throwable);
}
