/*
 * Retrofit endpoints for the message center: clearing it, fetching one message by id, and paging
 * through the message list.
 */
package com.lormevio.math.api;

import android.arch.lifecycle.LiveData;

import com.lormevio.lib_core.bean.BaseResponse;
import com.lormevio.lib_core.resource.ApiResponse;
import com.lormevio.math.bean.MessageDetail;
import com.lormevio.math.bean.MessageListItem;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface MessageApi {

    @POST("msgCentral/clearMsgCenter")
    LiveData<ApiResponse<BaseResponse<String>>> clearMessageCenter();

    /**
     * The leading slash makes Retrofit resolve this path from the host root, dropping any path
     * part of the base URL, unlike the other two endpoints here.
     */
    @FormUrlEncoded
    @POST("/msgCentral/msgDetail")
    LiveData<ApiResponse<BaseResponse<MessageDetail>>> messageDetail(@Field("id") int id);

    @FormUrlEncoded
    @POST("msgCentral/messageList")
    LiveData<ApiResponse<BaseResponse<MessageListItem>>> messageList(@Field("pageNumber") int pageNumber, @Field("pageSize") int pageSize);
}
