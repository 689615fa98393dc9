/*
 * Retrofit declarations for the push-message, id-check and server-timestamp endpoints, each
 * returning an RxJava Observable of a BaseModel-wrapped response.
 */
package com.evdanix.notice.api;

import com.evdanix.notice.model.JpushMessageEntity;
import com.evdanix.notice.model.TimestampEntity;
import com.evdanix.notice.utils.net.BaseModel;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface NoticeApi {
    @POST("appJpushMessage/getNewPushMessage")
    @FormUrlEncoded
    Observable<BaseModel<JpushMessageEntity>> getNewPushMessage(@Field("appType") int appType, @Field("skuId") int
            skuId, @Field("vipFlag") int vipFlag);
    /**
     * ids is sent as a single form field string, and the response carries an Integer array.
     */
    @POST("appJpushMessage/checkIdsValidity")
    @FormUrlEncoded
    Observable<BaseModel<Integer[]>> checkIdsValidity(@Field("ids") String ids);
    @POST("duiaApp/getTimestamp")
    Observable<BaseModel<TimestampEntity>> getTimestamp();
}
