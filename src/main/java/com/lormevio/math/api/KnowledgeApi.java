package com.lormevio.math.api;

import android.arch.lifecycle.LiveData;

import com.lormevio.lib_core.bean.LessonCatalog;
import com.lormevio.lib_core.bean.PositionConfig;
import com.lormevio.lib_core.bean.UserGuideTree;
import com.lormevio.lib_core.bean.BaseResponse;
import com.lormevio.lib_core.resource.ApiResponse;
import com.lormevio.math.bean.KnowledgeSummary;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Both submitKnowledgeSummary overloads post to the same endpoint. The longer one also sends
 * knowledgeId and knowledgeImage. Null String fields are left out of the form, and null Number
 * values are left out of the queryKnowledge URL.
 */
public interface KnowledgeApi {

    @GET("user/getTeachMaterialTree")
    LiveData<ApiResponse<BaseResponse<UserGuideTree>>> getTeachMaterialTree();

    /**
     * Same endpoint as MessageCenterApi.getPositionInfo, but this one never sends a version
     * parameter.
     */
    @GET("index/getPositionInfo")
    LiveData<ApiResponse<BaseResponse<PositionConfig>>> getPositionInfo(
            @Query("positionType") int positionType,
            @Query("positionCode") String positionCode
    );

    /**
     * Number fields are sent as their toString text, and a null field is left out of the form.
     */
    @FormUrlEncoded
    @POST("index/queryLession")
    LiveData<ApiResponse<BaseResponse<LessonCatalog>>> queryLesson(
            @Field("versionId") Number versionId,
            @Field("gradeId") Number gradeId,
            @Field("chapterId") Number chapterId
    );

    /**
     * @param versionId 版本id
     * @param gradeId 年级id
     * @param chapterId 章id
     * @param lessonId 节id
     */
    @GET("index/queryKnowledge")
    LiveData<ApiResponse<BaseResponse<KnowledgeSummary>>> queryKnowledge(
            @Query("versionId") Number versionId,
            @Query("gradeId") Number gradeId,
            @Query("chapterId") Number chapterId,
            @Query("lessonId") Number lessonId
    );
    /**
     * @param versionId 版本id
     * @param gradeId 年级id
     * @param chapterId 章id
     * @param lessonId 节id
     * @param type 是知识点收藏（0）还是本节课收藏（1）
     * @param status // 将 0 改为 1 ；或者 将 1 改为 0
     */
    @FormUrlEncoded
    @POST("collect/knowledgeSummaryCollect")
    LiveData<ApiResponse<BaseResponse<Object>>> submitKnowledgeSummary(
            @Field("versionId") String versionId,
            @Field("gradeId") String gradeId,
            @Field("chapterId") String chapterId,
            @Field("lessonId") String lessonId,
            @Field("type") String type,
            @Field("status") String status
    );
    /**
     * @param versionId 版本id
     * @param gradeId 年级id
     * @param chapterId 章id
     * @param lessonId 节id
     * @param knowledgeId 知识点id
     * @param knowledgeImage 知识点图片路径
     * @param type 是知识点收藏（0）还是本节课收藏（1）
     * @param status // 将 0 改为 1 ；或者 将 1 改为 0
     */
    @FormUrlEncoded
    @POST("collect/knowledgeSummaryCollect")
    LiveData<ApiResponse<BaseResponse<Object>>> submitKnowledgeSummary(
            @Field("versionId") String versionId,
            @Field("gradeId") String gradeId,
            @Field("chapterId") String chapterId,
            @Field("lessonId") String lessonId,
            @Field("knowledgeId") String knowledgeId,
            @Field("type") String type,
            @Field("status") String status,
            @Field("knowledgeImage") String knowledgeImage
    );
}
