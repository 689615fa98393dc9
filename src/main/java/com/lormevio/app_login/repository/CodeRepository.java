/*
 * Turns each CodeApi call into LiveData of Resource. It wraps the call in an anonymous
 * NetworkOnlyResource whose createCall invokes the Retrofit method, then returns that resource's
 * getResult to the caller. Every public method builds a fresh resource, so the only state shared
 * between calls is the api proxy.
 */
package com.lormevio.app_login.repository;

import android.arch.lifecycle.LiveData;

import com.lormevio.app_login.api.CodeApi;
import com.lormevio.app_login.model.PasswordCheckResult;
import com.lormevio.lib_core.resource.NetworkOnlyResource;
import com.lormevio.lib_core.resource.Resource;
import com.lormevio.lib_core.bean.BaseResponse;

import org.jetbrains.annotations.NotNull;

import retrofit2.Retrofit;

public class CodeRepository {
    /**
     * Built once in the constructor; all three methods send their requests through this proxy.
     */
    private CodeApi api;

    public CodeRepository(Retrofit retrofit) {
        // Retrofit throws IllegalArgumentException when a method is used and no call adapter can
        // produce its LiveData return type, so the Retrofit passed in must have one registered.
        api = retrofit.create(CodeApi.class);
    }

    public LiveData<Resource<BaseResponse<Object>>> sendValidateCode(String phone, Number validateType) {
        return new NetworkOnlyResource<Object>() {
            @NotNull
            @Override
            protected LiveData<com.lormevio.lib_core.resource.ApiResponse<BaseResponse<Object>>> createCall() {
                // The anonymous class captures phone and validateType, which Java requires to be
                // effectively final, so reassigning either inside sendValidateCode would stop this
                // from compiling.
                return api.sendValidateCode(phone, validateType);
            }
        }.getResult();
    }

    /**
     * Same pattern as sendValidateCode, but the payload type is PasswordCheckResult, which the
     * caller reads from the Resource's BaseResponse.
     */
    public LiveData<Resource<BaseResponse<PasswordCheckResult>>> validateCode(String phone, String code, Number validateType) {
        return new NetworkOnlyResource<PasswordCheckResult>() {
            @NotNull
            @Override
            protected LiveData<com.lormevio.lib_core.resource.ApiResponse<BaseResponse<PasswordCheckResult>>> createCall() {
                return api.validateCode(phone, code, validateType);
            }
        }.getResult();
    }


    public LiveData<Resource<BaseResponse<Object>>> resetPassword(String phone, String newPassword, String code) {
        return new NetworkOnlyResource<Object>() {
            @NotNull
            @Override
            protected LiveData<com.lormevio.lib_core.resource.ApiResponse<BaseResponse<Object>>> createCall() {
                // The arguments keep the interface's order of phone, newPassword and code; all
                // three are Strings, so a swap here would still compile.
                return api.resetPassword(phone, newPassword, code);
            }
        }.getResult();
    }


}
