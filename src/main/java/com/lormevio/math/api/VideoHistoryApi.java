/*
 * Single Retrofit endpoint that reports video watch progress as a form-encoded POST.
 */
package com.lormevio.math.api;

import android.arch.lifecycle.LiveData;

import com.lormevio.lib_core.http.bean.DataResponse;
import com.lormevio.lib_core.resource.ApiResponse;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface VideoHistoryApi {

    /**
     * Each Number is sent as its string form, so passing 10, 3, 1, 125, 0, 40 sends
     * courseId=10&lectureId=3&appType=1&timeProgress=125&isFinish=0&progress=40; a null field is
     * left out of the body.
     */
    @FormUrlEncoded
    @POST("duiaApp/uploadVideoHistory")
    LiveData<ApiResponse<DataResponse<Object>>> uploadVideoHistory(@Field("courseId") Number courseId,
                                                                          @Field("lectureId") Number lectureId,
                                                                          @Field("appType") Number appType,
                                                                          @Field("timeProgress") Number timeProgress,
                                                                          @Field("isFinish") Number isFinish,
                                                                          @Field("progress") Number progress);
}
