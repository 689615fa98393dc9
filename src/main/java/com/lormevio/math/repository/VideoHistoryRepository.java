/*
 * Uploads video watch progress through NetworkBoundObjectResource, a non-generic wrapper fixed to
 * a DataResponse of Object, so callers get only a Resource of Object.
 */
package com.lormevio.math.repository;

import android.arch.lifecycle.LiveData;

import com.lormevio.lib_core.http.bean.DataResponse;
import com.lormevio.lib_core.resource.ApiResponse;
import com.lormevio.lib_core.resource.NetworkBoundObjectResource;
import com.lormevio.lib_core.resource.Resource;
import com.lormevio.math.api.VideoHistoryApi;

import org.jetbrains.annotations.NotNull;

import retrofit2.Retrofit;

public class VideoHistoryRepository {

    private VideoHistoryApi api;

    public VideoHistoryRepository(Retrofit retrofit) {
        api = retrofit.create(VideoHistoryApi.class);
    }

    public LiveData<Resource<Object>> uploadVideoHistory(final Number courseId,
                                                       final Number lectureId,
                                                       final Number appType,
                                                       final Number timeProgress,
                                                       final Number isFinish,
                                                       final Number progress) {
        // All six arguments are Numbers forwarded in the same order, so a swapped pair still
        // compiles; int arguments autobox, so (10, 3, 1, 125, 0, 40) sends courseId=10 through
        // progress=40.
        return new NetworkBoundObjectResource() {
            @Override @NotNull protected LiveData<ApiResponse<DataResponse<Object>>> createCall() {
                return api.uploadVideoHistory(courseId, lectureId, appType, timeProgress, isFinish, progress);
            }
        }.getResult();
    }
}
