/*
 * Turns each KnowledgeApi endpoint into a LiveData of Resource by wrapping the call in a fresh
 * NetworkOnlyResource. The only state is the API proxy, built once from the injected Retrofit.
 * Each method call builds a new wrapper and issues a new request, and the anonymous subclass
 * captures the caller's arguments as finals. Results keep the BaseResponse envelope, so callers
 * read the state and payload from it.
 */
package com.lormevio.math.repository;

import android.arch.lifecycle.LiveData;

import com.lormevio.lib_core.bean.LessonCatalog;
import com.lormevio.lib_core.bean.PositionConfig;
import com.lormevio.lib_core.bean.UserGuideTree;
import com.lormevio.lib_core.bean.BaseResponse;
import com.lormevio.lib_core.resource.ApiResponse;
import com.lormevio.lib_core.resource.NetworkOnlyResource;
import com.lormevio.lib_core.resource.Resource;
import com.lormevio.math.api.KnowledgeApi;
import com.lormevio.math.bean.KnowledgeSummary;

import org.jetbrains.annotations.NotNull;

import retrofit2.Retrofit;

public class KnowledgeRepository {
    private KnowledgeApi api;

    public KnowledgeRepository(Retrofit retrofit) {
        // Retrofit builds a proxy implementing the interface; its Retrofit must have a call
        // adapter that yields LiveData, or the endpoint methods fail when invoked.
        api = retrofit.create(KnowledgeApi.class);
    }

    public LiveData<Resource<BaseResponse<UserGuideTree>>> getTeachMaterialTree() {
        return new NetworkOnlyResource<UserGuideTree>() {
            @Override
            @NotNull
            protected LiveData<ApiResponse<BaseResponse<UserGuideTree>>> createCall() {
                return api.getTeachMaterialTree();
            }
        }.getResult();
    }

    public LiveData<Resource<BaseResponse<LessonCatalog>>> queryLesson(final int versionId,
                                                                              final int gradeId,
                                                                              final int chapterId) {
        // The int ids autobox to Integer to fit the Number fields; queryLesson(3, 7, 12) posts
        // versionId=3&gradeId=7&chapterId=12.
        return new NetworkOnlyResource<LessonCatalog>() {
            @Override
            @NotNull
            protected LiveData<ApiResponse<BaseResponse<LessonCatalog>>> createCall() {
                return api.queryLesson(versionId, gradeId, chapterId);
            }
        }.getResult();
    }

    public LiveData<Resource<BaseResponse<KnowledgeSummary>>> queryKnowledge(
            final Number versionId,
            final Number gradeId,
            final Number chapterId,
            final Number lessonId) {
        // The Number parameters accept null; Retrofit leaves a null query out of the URL rather
        // than sending an empty value.
        return new NetworkOnlyResource<KnowledgeSummary>() {
            @Override
            @NotNull
            protected LiveData<ApiResponse<BaseResponse<KnowledgeSummary>>> createCall() {
                return api.queryKnowledge(versionId, gradeId, chapterId, lessonId);
            }
        }.getResult();
    }

    /**
     * @param versionId 版本id
     * @param gradeId 年级id
     * @param chapterId 章id
     * @param lessonId 节id
     * @param type 是知识点收藏（0）还是本节课收藏（1）
     * @param status // 将 0 改为 1 ；或者 将 1 改为 0
     */
    public LiveData<Resource<BaseResponse<Object>>> submitKnowledgeSummary(
            final String versionId,
            final String gradeId,
            final String chapterId,
            final String lessonId,
            final String type,
            final String status
    ) {
        // All six parameters are Strings, so passing them out of order still compiles; type and
        // status go over the wire exactly as given, for example "0" or "1".
        return new NetworkOnlyResource<Object>() {
            @Override
            @NotNull
            protected LiveData<ApiResponse<BaseResponse<Object>>> createCall() {
                return api.submitKnowledgeSummary(versionId, gradeId, chapterId, lessonId, type, status);
            }
        }.getResult();
    }
    /**
     * @param versionId 版本id
     * @param gradeId 年级id
     * @param chapterId 章id
     * @param lessonId 节id
     * @param knowledgeId 知识点id
     * @param type 是知识点收藏（0）还是本节课收藏（1）
     * @param status // 将 0 改为 1 ；或者 将 1 改为 0
     * @param knowledgeImage 知识点图片路径
     */
    public LiveData<Resource<BaseResponse<Object>>> submitKnowledgeSummary(
            final String versionId,
            final String gradeId,
            final String chapterId,
            final String lessonId,
            final String knowledgeId,
            final String type,
            final String status,
            final String knowledgeImage
    ) {
        // This overload hits the same endpoint as the six-argument form and adds knowledgeId and
        // knowledgeImage. The overloads differ only by arity, so the argument count picks the
        // variant, and a null extra field is left out of the form body.
        return new NetworkOnlyResource<Object>() {
            @Override
            @NotNull
            protected LiveData<ApiResponse<BaseResponse<Object>>> createCall() {
                return api.submitKnowledgeSummary(versionId, gradeId, chapterId, lessonId, knowledgeId, type ,status, knowledgeImage);
            }
        }.getResult();
    }

    /**
     * Sends no version query, unlike PositionRepository.getPositionInfo, which adds one against
     * the same path.
     */
    public LiveData<Resource<BaseResponse<PositionConfig>>> getPositionInfo(
            final int positionType, final String positionCode) {
        return new NetworkOnlyResource<PositionConfig>() {
            @Override
            @NotNull
            protected LiveData<ApiResponse<BaseResponse<PositionConfig>>> createCall() {
                return api.getPositionInfo(positionType, positionCode);
            }
        }.getResult();
    }
}
