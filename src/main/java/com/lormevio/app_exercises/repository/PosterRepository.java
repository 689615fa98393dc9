/*
 * Loads poster information from the exercise API. The constructor builds an ExerciseApi proxy from
 * the given Retrofit, and loadPoster wraps getPosterInfo in a network-only resource.
 */
package com.lormevio.app_exercises.repository;

import android.arch.lifecycle.LiveData;

import com.lormevio.app_exercises.api.ExerciseApi;
import com.lormevio.app_exercises.bean.PosterInfoBean;
import com.lormevio.lib_core.resource.ApiResponse;
import com.lormevio.lib_core.resource.NetworkOnlyResource;
import com.lormevio.lib_core.resource.Resource;
import com.lormevio.lib_core.bean.BaseResponse;

import org.jetbrains.annotations.NotNull;

import retrofit2.Retrofit;

public class PosterRepository {

    private ExerciseApi api;

    public PosterRepository(Retrofit retrofit) {
        api = retrofit.create(ExerciseApi.class);
    }

    /**
     * The returned Resource carries the whole BaseResponse wrapper rather than just the
     * PosterInfoBean, so callers unwrap the payload themselves.
     */
    public LiveData<Resource<BaseResponse<PosterInfoBean>>> loadPoster() {
        return new NetworkOnlyResource<PosterInfoBean>() {
            @NotNull
            @Override
            protected LiveData<ApiResponse<BaseResponse<PosterInfoBean>>> createCall() {
                return api.getPosterInfo();
            }
        }.getResult();
    }
}
