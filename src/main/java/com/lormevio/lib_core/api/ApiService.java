/*
 * Declares the Retrofit endpoint that posts an exercise type and time as URL-encoded form fields
 * and returns the reply as LiveData of ApiResponse.
 */
package com.lormevio.lib_core.api;

import android.arch.lifecycle.LiveData;

import com.lormevio.lib_core.bean.BaseResponse;
import com.lormevio.lib_core.resource.ApiResponse;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ApiService {

    @FormUrlEncoded
    @POST("/user/recordUserExerciseTime")
    LiveData<ApiResponse<BaseResponse<Object>>> recordExerciseTime(
            @Field("type") Number type,
            @Field("time") Number time
    );
}
