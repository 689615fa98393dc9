/*
 * Retrofit description of the share-info request: GET /index/getShareInfo?shareType=N, answered as
 * LiveData, which needs a matching call adapter on the Retrofit instance.
 */
package com.lormevio.lib_core.share;

import android.arch.lifecycle.LiveData;

import com.lormevio.lib_core.resource.ApiResponse;
import com.model.ShareInfo;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ShareApi {
    @GET("/index/getShareInfo")
    LiveData<ApiResponse<com.lormevio.lib_core.bean.BaseResponse<ShareInfo>>> getShareInfo(@Query("shareType")Number shareType);
}
