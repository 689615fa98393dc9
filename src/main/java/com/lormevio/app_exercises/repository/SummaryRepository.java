/*
 * Reads and writes knowledge summary data through the exercise API, exposing each request as
 * LiveData of a Resource. Every method wraps a single ExerciseApi call in a lib_core resource
 * subclass and returns its result. NetworkBoundResource is used for the two typed reads,
 * NetworkOnlyResource for the request with the raw BaseResponse, and StringResourceLoader for the
 * upload.
 */
package com.lormevio.app_exercises.repository;

import android.arch.lifecycle.LiveData;

import com.lormevio.app_exercises.api.ExerciseApi;
import com.lormevio.app_exercises.bean.CollectSummaryBean;
import com.lormevio.app_exercises.bean.SummaryInfo;
import com.lormevio.lib_core.resource.ApiResponse;
import com.lormevio.lib_core.resource.NetworkBoundResource;
import com.lormevio.lib_core.resource.NetworkOnlyResource;
import com.lormevio.lib_core.resource.Resource;
import com.lormevio.lib_core.resource.StringResourceLoader;
import com.lormevio.lib_core.bean.BaseResponse;

import org.jetbrains.annotations.NotNull;

import retrofit2.Retrofit;

public class SummaryRepository {
    private ExerciseApi primaryApi;

    private ExerciseApi secondaryApi;

    /**
     * Builds one ExerciseApi proxy for each Retrofit instance passed in, keeping them in separate
     * fields.
     */
    public SummaryRepository(Retrofit primary, Retrofit secondary) {
        primaryApi = primary.create(ExerciseApi.class);
        secondaryApi = secondary.create(ExerciseApi.class);
    }

    public LiveData<Resource<CollectSummaryBean>> loadCollectSummary(int videoId, int page, int courseId) {
        return new NetworkBoundResource<CollectSummaryBean, BaseResponse<CollectSummaryBean>>() {
            @NotNull
            @Override
            protected LiveData<ApiResponse<BaseResponse<CollectSummaryBean>>> createCall() {
                return primaryApi.getCollectSummaries(videoId, page, courseId);
            }
        }.getResult();
    }

    /**
     * Calls deleteCollect with the user id and the fixed second argument "2". The Resource wraps
     * the untyped BaseResponse.
     */
    public LiveData<Resource<BaseResponse>> loadKnowledgeRecords(String userId) {
        return new NetworkOnlyResource() {
            @NotNull
            @Override
            protected LiveData<ApiResponse<BaseResponse>> createCall() {
                return primaryApi.deleteCollect(userId, "2");
            }
        }.getResult();
    }

    public LiveData<Resource<SummaryInfo>> loadSummaryInfo(String id) {
        return new NetworkBoundResource<SummaryInfo, BaseResponse<SummaryInfo>>() {
            @NotNull
            @Override
            protected LiveData<ApiResponse<BaseResponse<SummaryInfo>>> createCall() {
                return primaryApi.getSummaryInfo(id);
            }
        }.getResult();
    }

    /**
     * Forwards all seven strings, in this order, to saveKnowledgeSummaryCollect. The call is
     * supplied through StringResourceLoader's createSource, and the reply is exposed as a Resource
     * of String.
     */
    public LiveData<Resource<String>> uploadRecords(String userId, String managerId, String knowledgeId, String level, String result, String summaryId, String sign) {
        return new StringResourceLoader() {
            @NotNull
            @Override
            protected LiveData<ApiResponse<BaseResponse<String>>> createSource() {
                return primaryApi.saveKnowledgeSummaryCollect(userId, managerId, knowledgeId, level, result, summaryId, sign);
            }
        }.getResult();
    }
}
