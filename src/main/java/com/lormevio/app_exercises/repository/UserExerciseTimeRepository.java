/*
 * Fetches a user's exercise time record from the exercise API. The constructor builds an
 * ExerciseApi proxy from the injected Retrofit. loadUserExerciseTime wraps the getUserExerciseTime
 * request in a NetworkBoundResource and returns its LiveData result.
 */
package com.lormevio.app_exercises.repository;

import android.arch.lifecycle.LiveData;

import com.lormevio.app_exercises.api.ExerciseApi;
import com.lormevio.app_exercises.bean.UserExerciseTimeBean;
import com.lormevio.lib_core.resource.ApiResponse;
import com.lormevio.lib_core.resource.NetworkBoundResource;
import com.lormevio.lib_core.resource.Resource;
import com.lormevio.lib_core.bean.BaseResponse;

import org.jetbrains.annotations.NotNull;

import retrofit2.Retrofit;

public class UserExerciseTimeRepository {
    private ExerciseApi api;

    public UserExerciseTimeRepository(Retrofit retrofit) {
        api = retrofit.create(ExerciseApi.class);
    }

    /**
     * A new resource is created on each call. The three arguments are captured and passed by
     * position to getUserExerciseTime when the call is created.
     */
    public LiveData<Resource<UserExerciseTimeBean>> loadUserExerciseTime(int userId, String exerciseId, int recordId) {
        return new NetworkBoundResource<UserExerciseTimeBean, BaseResponse<UserExerciseTimeBean>>() {
            @NotNull
            @Override
            protected LiveData<ApiResponse<BaseResponse<UserExerciseTimeBean>>> createCall() {
                return api.getUserExerciseTime(userId, exerciseId, recordId);
            }
        }.getResult();
    }
}
