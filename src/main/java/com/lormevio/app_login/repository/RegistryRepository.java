/*
 * Wraps each RegistryApi call in an anonymous NetworkOnlyResource, whose createCall forwards the
 * arguments to the Retrofit proxy and whose getResult is returned. Callers observe LiveData of
 * Resource of BaseResponse. The payload is UserGuideTree, LessonCatalog or UserProfile depending
 * on the step.
 */
package com.lormevio.app_login.repository;

import android.arch.lifecycle.LiveData;

import com.lormevio.app_login.api.RegistryApi;
import com.lormevio.lib_core.bean.LessonCatalog;
import com.lormevio.lib_core.bean.UserGuideTree;
import com.lormevio.lib_core.bean.UserProfile;
import com.lormevio.lib_core.resource.NetworkOnlyResource;
import com.lormevio.lib_core.resource.Resource;
import com.lormevio.lib_core.bean.BaseResponse;

import org.jetbrains.annotations.NotNull;

import retrofit2.Retrofit;

public class RegistryRepository {
    /**
     * Proxy created once in the constructor and used by all three methods.
     */
    private RegistryApi api;

    public RegistryRepository(Retrofit retrofit) {
        // The Retrofit given here must have a call adapter for LiveData, or each method fails when
        // first invoked.
        api = retrofit.create(RegistryApi.class);
    }


    /**
     * Takes no arguments, so the anonymous resource captures nothing but the enclosing
     * repository's api field.
     */
    public LiveData<Resource<BaseResponse<UserGuideTree>>> getTeachMaterialTree() {
        return new NetworkOnlyResource<UserGuideTree>() {
            @NotNull
            @Override
            protected LiveData<com.lormevio.lib_core.resource.ApiResponse<BaseResponse<UserGuideTree>>> createCall() {
                return api.getTeachMaterialTree();
            }
        }.getResult();
    }


    /**
     * gradeId and versionId are Numbers and the two names are Strings, so the types catch a swap
     * across the pairs but not within each pair.
     */
    public LiveData<Resource<BaseResponse<LessonCatalog>>> saveUserGuideData(String versionName, Number gradeId,
                                                                            String gradeName, Number versionId) {
        return new NetworkOnlyResource<LessonCatalog>() {
            @NotNull
            @Override
            protected LiveData<com.lormevio.lib_core.resource.ApiResponse<BaseResponse<LessonCatalog>>> createCall() {
                return api.saveUserGuideData(versionName, gradeId, gradeName, versionId);
            }
        }.getResult();
    }


    /**
     * Takes thirteen values in exactly the order RegistryApi.register declares them. Callers that
     * have no value for a field can pass null, and Retrofit will leave that field out of the form
     * body.
     */
    public LiveData<Resource<BaseResponse<UserProfile>>> register(
            String versionName,
            Number gradeId,
            String gradeName,
            Number versionId,
            String phone,
            String code,
            String thirdType,
            String thirdUserId,
            String passwordType,
            String identity,
            String password,
            String imageUrl,
            String nickName
    ) {
        return new NetworkOnlyResource<UserProfile>() {
            @NotNull
            @Override
            protected LiveData<com.lormevio.lib_core.resource.ApiResponse<BaseResponse<UserProfile>>> createCall() {
                // The arguments are passed positionally. Eleven of them are Strings, so swapping,
                // for example, password and passwordType still compiles and sends each value under
                // the other's field name.
                return api.register(versionName, gradeId, gradeName, versionId,
                        phone, code, thirdType, thirdUserId, passwordType, identity, password, imageUrl, nickName);
            }
        }.getResult();
    }

}
