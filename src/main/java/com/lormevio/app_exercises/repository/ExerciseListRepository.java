/*
 * Fetches a list of RecordGrade entries from the exercise API as observable LiveData. The
 * constructor turns the injected Retrofit into an ExerciseApi proxy. loadExerciseList wraps a
 * single getKnowledgeTree request in a NetworkBoundCodeResource and returns that resource's result
 * stream.
 */
package com.lormevio.app_exercises.repository;

import android.arch.lifecycle.LiveData;

import com.lormevio.app_exercises.api.ExerciseApi;
import com.lormevio.app_exercises.bean.record.RecordGrade;
import com.lormevio.lib_core.entity.ApiBody;
import com.lormevio.lib_core.resource.ApiResponse;
import com.lormevio.lib_core.resource.NetworkBoundCodeResource;
import com.lormevio.lib_core.resource.Resource;

import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import retrofit2.Retrofit;

public class ExerciseListRepository {

    private ExerciseApi api;

    public ExerciseListRepository(Retrofit retrofit) {
        api = retrofit.create(ExerciseApi.class);
    }

    /**
     * Builds a fresh resource on every call. The captured arguments are sent as the "type" and
     * "versionCode" entries of the query map, with courseId stored under "versionCode".
     */
    public LiveData<Resource<List<RecordGrade>>> loadExerciseList(String type, String courseId) {
        return new NetworkBoundCodeResource<List<RecordGrade>, ApiBody<List<RecordGrade>>>() {

            @NotNull
            @Override
            protected LiveData<ApiResponse<ApiBody<List<RecordGrade>>>> createCall() {
                HashMap<String, Object> map = new HashMap<>(2);
                map.put("type", type);
                map.put("versionCode", courseId);
                return api.getKnowledgeTree(map);
            }
        }.getResult();
    }
}
