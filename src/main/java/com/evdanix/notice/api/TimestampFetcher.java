/*
 * Requests the server timestamp through the old-service Retrofit client and reports the outcome to
 * the caller's MVPModelCallbacks.
 */
package com.evdanix.notice.api;

import com.evdanix.notice.model.TimestampEntity;
import com.evdanix.notice.utils.net.BaseModel;
import com.evdanix.notice.utils.net.BaseObserver;
import com.evdanix.notice.utils.net.MVPModelCallbacks;
import com.evdanix.notice.utils.net.RxSchedulers;
import com.evdanix.notice.utils.net.ServiceGenerator;

/**
 * 拉取时间戳
 */
public class TimestampFetcher {
    /**
     * Applies the shared scheduler transformer and forwards each BaseObserver outcome to
     * callbacks. Success passes the entity, a server-reported exception passes the BaseModel, and
     * an error passes the Throwable.
     */
    public static void fetchTimestamp(final MVPModelCallbacks callbacks){
        ServiceGenerator.getOldService(NoticeApi.class)
                .getTimestamp()
                .compose(RxSchedulers.<BaseModel<TimestampEntity>>compose())
                .subscribe(new BaseObserver<TimestampEntity>() {
                    @Override
                    protected void onSuccess(TimestampEntity timestampEntity) {
                        callbacks.onSuccess(timestampEntity);
                    }

                    @Override
                    protected void onException(BaseModel baseModel) {
                        // In both overrides the base handling runs before the caller is notified.
                        super.onException(baseModel);
                        callbacks.onException(baseModel);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        callbacks.onError(e);
                    }
                });
    }
}
