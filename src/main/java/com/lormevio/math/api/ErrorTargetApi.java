/*
 * Declares one Retrofit endpoint that posts a map as a JSON body and gets back an integer payload
 * wrapped in ApiBody, delivered as LiveData.
 */
package com.lormevio.math.api;

import android.arch.lifecycle.LiveData;

import com.lormevio.lib_core.entity.ApiBody;
import com.lormevio.lib_core.resource.ApiResponse;

import java.util.HashMap;

import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface ErrorTargetApi {
    @Headers("Content-Type: application/json")
    @POST("app/title/err_tar")
    LiveData<ApiResponse<ApiBody<Integer>>> submitErrorTarget(@Body HashMap<String, Object> originParam);
}
