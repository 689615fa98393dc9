/*
 * Retrofit endpoints for a position configuration lookup and an unread-message check, each
 * returning a BaseResponse envelope inside LiveData.
 */
package com.lormevio.math.api;

import android.arch.lifecycle.LiveData;

import com.lormevio.lib_core.bean.PositionConfig;
import com.lormevio.lib_core.bean.UnreadCount;
import com.lormevio.lib_core.bean.BaseResponse;
import com.lormevio.lib_core.resource.ApiResponse;

import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface MessageCenterApi {
    /**
     * If versionCode is null, Retrofit leaves the version query out, so the request matches one
     * sent without a version.
     */
    @GET("index/getPositionInfo")
    LiveData<ApiResponse<BaseResponse<PositionConfig>>> getPositionInfo(
            @Query("positionType") int positionType,
            @Query("version") Number versionCode,
            @Query("positionCode") String positionCode
    );

    @POST("msgCentral/hasNewMessage")
    LiveData<ApiResponse<BaseResponse<UnreadCount>>> hasNewMessage();

}
