/*
 * Issues paper-related requests to the exercise API and exposes each reply as LiveData of a
 * Resource. Every public method creates a new anonymous lib_core resource. Its call-creating
 * method either assembles a parameter map or passes a bean to one ExerciseApi method, and the
 * public method returns that resource's result LiveData. All methods share the single ExerciseApi
 * proxy built from the injected Retrofit, and no other state is kept between calls.
 */
package com.lormevio.app_exercises.repository;

import android.arch.lifecycle.LiveData;

import com.lormevio.app_exercises.api.ExerciseApi;
import com.lormevio.app_exercises.bean.CompletionPageBean;
import com.lormevio.app_exercises.bean.ExPaperBean;
import com.lormevio.app_exercises.bean.ExSubmitTitlesBean;
import com.lormevio.lib_core.entity.ApiBody;
import com.lormevio.lib_core.resource.ApiResponse;
import com.lormevio.lib_core.resource.NetworkBoundCodeResource;
import com.lormevio.lib_core.resource.Resource;
import com.lormevio.lib_core.resource.ResourceViewModel;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;

import retrofit2.Retrofit;

public class PaperRepository {

    private ExerciseApi api;

    public PaperRepository(Retrofit retrofit) {
        api = retrofit.create(ExerciseApi.class);
    }

    /**
     * Requests a paper through reportTitleTime. A pageNum of -1 means no page, so the "pageNum"
     * key is left out of the map entirely.
     */
    public LiveData<Resource<ExPaperBean>> loadPaper(String type, long id, String point, int pageNum) {
        return new NetworkBoundCodeResource<ExPaperBean, ApiBody<ExPaperBean>>() {
            @NotNull
            @Override
            protected LiveData<ApiResponse<ApiBody<ExPaperBean>>> createCall() {
                // The capacity hint of 4 matches the most keys this map can hold. With HashMap's
                // default 0.75 load factor, the table grows once the fourth entry is added, which
                // does not change the contents.
                HashMap<String, Object> map = new HashMap<>(4);
                map.put("type", type);
                map.put("id", id);
                map.put("point", point);
                // Example: loadPaper("a", 5, "p", -1) sends only type, id and point. The same call
                // with pageNum 2 also sends pageNum=2.
                if (pageNum != -1) {
                    map.put("pageNum", pageNum);
                }
                return api.reportTitleTime(map);
            }
        }.getResult();
    }

    /**
     * Passes the caller's ExSubmitTitlesBean unchanged to submitTitles as the request payload, and
     * reads the reply as an ExPaperBean.
     */
    public LiveData<Resource<ExPaperBean>> submitPaper(ExSubmitTitlesBean titles) {
        return new NetworkBoundCodeResource<ExPaperBean, ApiBody<ExPaperBean>>() {
            @NotNull
            @Override
            protected LiveData<ApiResponse<ApiBody<ExPaperBean>>> createCall() {
                return api.submitTitles(titles);
            }
        }.getResult();
    }

    /**
     * Sends id, type and versionCode to collectTitle and reads an Integer body. loadPaperScoreAlt
     * below builds the same three-key map for the same call.
     */
    public LiveData<Resource<Integer>> loadPaperScore(long id, String type, long versionCode) {
        return new NetworkBoundCodeResource<Integer, ApiBody<Integer>>() {
            @NotNull
            @Override
            protected LiveData<ApiResponse<ApiBody<Integer>>> createCall() {
                HashMap<String, Object> map = new HashMap<>(4);
                map.put("id", id);
                map.put("type", type);
                map.put("versionCode", versionCode);
                return api.collectTitle(map);
            }
        }.getResult();
    }

    /**
     * Maps the arguments onto the request keys: tk becomes "userDoToken", name becomes "type" and
     * doId becomes "id".
     */
    public LiveData<Resource<CompletionPageBean>> loadCompletionPage(String tk, String name, long doId) {
        return new NetworkBoundCodeResource<CompletionPageBean, ApiBody<CompletionPageBean>>() {
            @NotNull
            @Override
            protected LiveData<ApiResponse<ApiBody<CompletionPageBean>>> createCall() {
                HashMap<String, Object> map = new HashMap<>(3);
                map.put("userDoToken", tk);
                map.put("type", name);
                map.put("id", doId);
                return api.recordCompletion(map);
            }
        }.getResult();
    }

    /**
     * Sends name as "type" and the versionCode argument under the "titleId" key to deleteTitle,
     * reading an Integer body.
     */
    public LiveData<Resource<Integer>> loadTitleCount(String name, long versionCode) {
        return new NetworkBoundCodeResource<Integer, ApiBody<Integer>>() {
            @NotNull
            @Override
            protected LiveData<ApiResponse<ApiBody<Integer>>> createCall() {
                HashMap<String, Object> map = new HashMap<>(2);
                map.put("type", name);
                map.put("titleId", versionCode);
                return api.deleteTitle(map);
            }
        }.getResult();
    }

    /**
     * Unlike the other methods, this one uses ResourceViewModel. It overrides fetchData instead of
     * createCall, returns getResultLiveData, and reads the body as an ApiBody of String.
     */
    public LiveData<Resource<String>> loadPaperStatus(int categoryId, String type) {
        return new ResourceViewModel() {
            @NotNull
            @Override
            protected LiveData<ApiResponse<ApiBody<String>>> fetchData() {
                HashMap<String, Object> map = new HashMap<>(2);
                map.put("id", categoryId);
                map.put("type", type);
                return api.reportErrorTarget(map);
            }
        }.getResultLiveData();
    }

    public LiveData<Resource<Integer>> loadPaperScoreAlt(long titleId, String type, long versionCode) {
        return new NetworkBoundCodeResource<Integer, ApiBody<Integer>>() {
            @NotNull
            @Override
            protected LiveData<ApiResponse<ApiBody<Integer>>> createCall() {
                HashMap<String, Object> map = new HashMap<>(4);
                map.put("id", titleId);
                map.put("type", type);
                map.put("versionCode", versionCode);
                return api.collectTitle(map);
            }
        }.getResult();
    }
}
