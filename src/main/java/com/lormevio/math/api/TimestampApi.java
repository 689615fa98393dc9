/*
 * Single Retrofit endpoint that posts with no body and returns timestamp data in a DataResponse
 * envelope.
 */
package com.lormevio.math.api;

import android.arch.lifecycle.LiveData;

import com.lormevio.lib_core.http.bean.DataResponse;
import com.lormevio.lib_core.net.model.TimestampData;
import com.lormevio.lib_core.resource.ApiResponse;

import retrofit2.http.POST;

public interface TimestampApi {
    @POST("duiaApp/getTimestamp")
    LiveData<ApiResponse<DataResponse<TimestampData>>> getTimestamp();
}
