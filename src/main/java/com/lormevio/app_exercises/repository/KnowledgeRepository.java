/*
 * Combines exercise API calls with a local store of KnowledgeDbBean rows. The network methods each
 * wrap one ExerciseApi request in a lib_core resource and hand back its LiveData result. The save
 * and query methods go straight to the KnowledgeDao taken from the ExerciseDatabase singleton. The
 * API proxy and the DAO are both created in the constructor and shared by all methods.
 */
package com.lormevio.app_exercises.repository;

import android.arch.lifecycle.LiveData;

import com.lormevio.app_exercises.api.ExerciseApi;
import com.lormevio.app_exercises.bean.KnowledgeDbBean;
import com.lormevio.app_exercises.bean.knowledge.KnowledgeBean;
import com.lormevio.app_exercises.room.ExerciseDatabase;
import com.lormevio.app_exercises.room.KnowledgeDao;
import com.lormevio.lib_core.AppInitializer;
import com.lormevio.lib_core.resource.ApiResponse;
import com.lormevio.lib_core.resource.NetworkBoundResource;
import com.lormevio.lib_core.resource.NetworkOnlyResource;
import com.lormevio.lib_core.resource.Resource;
import com.lormevio.lib_core.bean.BaseResponse;
import com.orhanobut.logger.Logger;

import io.reactivex.Maybe;

import org.jetbrains.annotations.NotNull;

import retrofit2.Retrofit;

public class KnowledgeRepository {

    private ExerciseApi exerciseApi;

    private KnowledgeDao knowledgeDao;

    public KnowledgeRepository(Retrofit retrofit) {
        exerciseApi = retrofit.create(ExerciseApi.class);

        // The DAO is looked up at construction time through the application object held by
        // AppInitializer, so the database instance is resolved once per repository.
        knowledgeDao = ExerciseDatabase.getInstance(AppInitializer.getInstance().getApplication()).getKnowledgeDao();
    }

    public LiveData<Resource<KnowledgeBean>> loadExerciseInfo(String id) {
        return new NetworkBoundResource<KnowledgeBean, BaseResponse<KnowledgeBean>>() {
            @NotNull
            @Override
            protected LiveData<ApiResponse<BaseResponse<KnowledgeBean>>> createCall() {
                return exerciseApi.getKnowledgeCollects(id);
            }
        }.getResult();
    }

    /**
     * Sends knowledgeId and userId to the API's deleteCollect call through a network-only
     * resource. The Resource carries the untyped BaseResponse.
     */
    public LiveData<Resource<BaseResponse>> loadStudyRecord(String knowledgeId, String userId) {
        return new NetworkOnlyResource() {
            @NotNull
            @Override
            protected LiveData<ApiResponse<BaseResponse>> createCall() {
                return exerciseApi.deleteCollect(knowledgeId, userId);
            }
        }.getResult();
    }

    public void saveKnowledge(KnowledgeDbBean bean) {
        knowledgeDao.insert(bean);
        Logger.d("");
    }

    public void saveKnowledgeList(KnowledgeDbBean... knowledges) {
        knowledgeDao.delete(knowledges);
    }

    /**
     * Returns the DAO's RxJava Maybe, which yields at most one bean matching both the knowledge id
     * and the user id, or completes without an item.
     */
    public Maybe<KnowledgeDbBean> queryKnowledge(int knowledgeId, String userId) {
        return knowledgeDao.findByKnowledgeIdAndUserId(knowledgeId, userId);
    }
}
