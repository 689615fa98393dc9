/*
 * Declares the exercise module's HTTP endpoints as Retrofit methods; ExerciseApiHolder builds the
 * one implementation from a shared Retrofit instance. Every endpoint except getKnowledgeStudyRate
 * returns LiveData wrapped in ApiResponse. getKnowledgeStudyRate returns a Flowable, which
 * KnowledgeStudyTask maps to its payload. For this to work, the Retrofit instance needs call
 * adapters for both return types. Form endpoints send named fields, and the JSON endpoints send a
 * bean or a HashMap body serialized by the instance's converter.
 */
package com.lormevio.app_exercises.api;

import android.arch.lifecycle.LiveData;

import com.lormevio.app_exercises.bean.CollectSummaryBean;
import com.lormevio.app_exercises.bean.CompletionPageBean;
import com.lormevio.app_exercises.bean.ExPaperBean;
import com.lormevio.app_exercises.bean.ExSubmitTitlesBean;
import com.lormevio.app_exercises.bean.PosterInfoBean;
import com.lormevio.app_exercises.bean.SummaryInfo;
import com.lormevio.app_exercises.bean.UserExerciseTimeBean;
import com.lormevio.app_exercises.bean.knowledgeStudyRateBean;
import com.lormevio.app_exercises.bean.knowledge.KnowledgeBean;
import com.lormevio.app_exercises.bean.record.RecordGrade;
import com.lormevio.lib_core.entity.ApiBody;
import com.lormevio.lib_core.resource.ApiResponse;
import com.lormevio.lib_core.bean.BaseResponse;

import io.reactivex.Flowable;

import java.util.HashMap;
import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Retrofit endpoint definitions for the exercises module. Paths are relative to the base URL of
 * the Retrofit instance that creates this interface. Endpoints under "app/" use the ApiBody
 * envelope and the others use BaseResponse.
 */
public interface ExerciseApi {
    /**
     * The parameter named offset goes out as the pageNumber query value and size as pageSize, so
     * the value the caller passes is used unchanged as the page number.
     */
    @GET("collect/summaryList")
    LiveData<ApiResponse<BaseResponse<CollectSummaryBean>>> getCollectSummaries(
            @Query("pageNumber") int offset,
            @Query("pageSize") int size,
            @Query("versionId") int versionId);

    @GET("index/getPosterData")
    LiveData<ApiResponse<BaseResponse<PosterInfoBean>>> getPosterInfo();

    /**
     * 拿到某个知识点下课件，视频等信息
     *
     * @return 拿到某个知识点下课件，视频等信息
     */
    @GET("collect/knowledgeStudyRate")
    Flowable<BaseResponse<knowledgeStudyRateBean>> getKnowledgeStudyRate(@Query("collectId") String timeStamp);

    @FormUrlEncoded
    @POST("index/getSummaryInfo")
    LiveData<ApiResponse<BaseResponse<SummaryInfo>>> getSummaryInfo(@Field("knowledgeId") String id);

    /**
     * versionId is a String here, while getCollectSummaries takes an int; both end up as the same
     * query text.
     */
    @GET("collect/knowledgeList")
    LiveData<ApiResponse<BaseResponse<KnowledgeBean>>> getKnowledgeCollects(@Query("versionId") String id);


    @FormUrlEncoded
    @POST("collect/knowledgeSummaryCollect")
    LiveData<ApiResponse<BaseResponse<String>>> saveKnowledgeSummaryCollect(
            @Field("versionId") String versionId,
            @Field("gradeId") String gradeId,
            @Field("chapterId") String chapterId,
            @Field("lessonId") String lessonId,
            @Field("knowledgeId") String knowledgeId,
            @Field("type") String type,
            @Field("status") String status);

    /**
     * The response type is a raw BaseResponse, so callers get no typed payload back.
     */
    @FormUrlEncoded
    @POST("collect/deleteCollect")
    LiveData<ApiResponse<BaseResponse>> deleteCollect(@Field("ids") String id, @Field("type") String type);

    @Headers("Content-Type: application/json")
    @POST("app/title/submits")
    LiveData<ApiResponse<ApiBody<ExPaperBean>>> submitTitles(@Body ExSubmitTitlesBean countBean);

    /**
     * The HashMap is serialized as a JSON object whose keys become the field names; the payload is
     * a list of RecordGrade.
     */
    @Headers("Content-Type: application/json")
    @POST("app/knowledge/tree")
    LiveData<ApiResponse<ApiBody<List<RecordGrade>>>> getKnowledgeTree(@Body HashMap<String, Object> map);

    @Headers("Content-Type: application/json")
    @POST("app/title/err_tar")
    LiveData<ApiResponse<ApiBody<String>>> reportErrorTarget(@Body HashMap<String, Object> body);

    /**
     * Despite the parameter name, the whole map is sent as the body, not a single id.
     */
    @Headers("Content-Type: application/json")
    @POST("app/title/del")
    LiveData<ApiResponse<ApiBody<Integer>>> deleteTitle(@Body HashMap<String, Object> titleId);

    @Headers("Content-Type: application/json")
    @POST("app/title/ts")
    LiveData<ApiResponse<ApiBody<ExPaperBean>>> reportTitleTime(@Body HashMap<String, Object> map);

    @Headers("Content-Type: application/json")
    @POST("app/title/record")
    LiveData<ApiResponse<ApiBody<CompletionPageBean>>> recordCompletion(@Body HashMap<String, Object> map);

    @Headers("Content-Type: application/json")
    @POST("app/title/collect")
    LiveData<ApiResponse<ApiBody<Integer>>> collectTitle(@Body HashMap<String, Object> map);

    /**
     * type and pageNum are sent as numbers and currentTime as given, with no formatting here.
     */
    @GET("user/getUserExerciseTime")
    LiveData<ApiResponse<BaseResponse<UserExerciseTimeBean>>> getUserExerciseTime(@Query("type") int type,
                                                                                   @Query("currentTime") String currentTime,
                                                                                   @Query("pageNum") int pageNum);

}
