/*
 * Turns a Retrofit instance into an ApiService once and exposes the exercise-time upload as
 * LiveData. recordExerciseTime wraps one service call in a NetworkOnlyResource, and createCall
 * forwards the type and time unchanged.
 */
package com.lormevio.lib_core.api;

import android.arch.lifecycle.LiveData;

import com.lormevio.lib_core.bean.BaseResponse;
import com.lormevio.lib_core.resource.ApiResponse;
import com.lormevio.lib_core.resource.NetworkOnlyResource;
import com.lormevio.lib_core.resource.Resource;

import org.jetbrains.annotations.NotNull;

import retrofit2.Retrofit;

public class ApiRepository {

    /**
     * Created once in the constructor and shared by every request made through this repository.
     */
    private ApiService service;

    public ApiRepository(Retrofit retrofit) {
        this.service = retrofit.create(ApiService.class);
    }

    public LiveData<Resource<BaseResponse<Object>>> recordExerciseTime(Number type, Number time) {
        // Network-only resource: each call starts a new request, and getResult exposes its progress as
        // LiveData of Resource.
        return new NetworkOnlyResource<Object>() {
            @NotNull
            @Override
            protected LiveData<ApiResponse<BaseResponse<Object>>> createCall() {
                return service.recordExerciseTime(type,time);
            }
        }.getResult();
    }

}
