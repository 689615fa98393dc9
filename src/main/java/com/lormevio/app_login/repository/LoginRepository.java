/*
 * Wraps every LoginApi call in an anonymous NetworkOnlyResource whose createCall forwards the
 * method's arguments to the Retrofit proxy. It returns getResult, so callers observe LiveData of
 * Resource of BaseResponse. The login methods all carry UserInfo as payload, and sendValidateCode
 * carries Object. No state is kept besides the api proxy built in the constructor.
 */
package com.lormevio.app_login.repository;

import android.arch.lifecycle.LiveData;

import com.lormevio.app_login.api.LoginApi;
import com.lormevio.app_login.model.UserInfo;
import com.lormevio.lib_core.resource.NetworkOnlyResource;
import com.lormevio.lib_core.resource.Resource;
import com.lormevio.lib_core.bean.BaseResponse;

import org.jetbrains.annotations.NotNull;

import retrofit2.Retrofit;

public class LoginRepository {
    /**
     * Created from the Retrofit passed to the constructor and reused by every method.
     */
    private LoginApi api;

    public LoginRepository(Retrofit retrofit) {
        // The Retrofit instance must support LiveData return types, or Retrofit throws the first
        // time a method here is called.
        api = retrofit.create(LoginApi.class);
    }

    public LiveData<Resource<BaseResponse<Object>>> sendValidateCode(String phone, Number validateType) {
        return new NetworkOnlyResource<Object>() {
            @NotNull
            @Override
            protected LiveData<com.lormevio.lib_core.resource.ApiResponse<BaseResponse<Object>>> createCall() {
                // phone and validateType are captured by the anonymous subclass, which is why they
                // must stay effectively final.
                return api.sendValidateCode(phone, validateType);
            }
        }.getResult();
    }


    public LiveData<Resource<BaseResponse<UserInfo>>> phoneCodeLogin(String phone, String code) {
        return new NetworkOnlyResource<UserInfo>() {
            @NotNull
            @Override
            protected LiveData<com.lormevio.lib_core.resource.ApiResponse<BaseResponse<UserInfo>>> createCall() {
                // Forwards phone and code in the same order the interface declares them, so no
                // remapping happens.
                return api.phoneCodeLogin(phone, code);
            }
        }.getResult();
    }

    public LiveData<Resource<BaseResponse<UserInfo>>> phonePwdLogin(String phone, String password) {
        return new NetworkOnlyResource<UserInfo>() {
            @NotNull
            @Override
            protected LiveData<com.lormevio.lib_core.resource.ApiResponse<BaseResponse<UserInfo>>> createCall() {
                // Both arguments are Strings, so swapping phone and password would compile and
                // send wrong fields.
                return api.phonePwdLogin(phone, password);
            }
        }.getResult();
    }

    /**
     * thirdType and sex are Strings here and go into the form body unchanged; a null value makes
     * Retrofit omit that field.
     */
    public LiveData<Resource<BaseResponse<UserInfo>>> phoneCodeLoginAndBindPhone(
            String phone,
            String code,
            String thirdType,
            String thirdUserId,
            String sex
    ) {
        return new NetworkOnlyResource<UserInfo>() {
            @NotNull
            @Override
            protected LiveData<com.lormevio.lib_core.resource.ApiResponse<BaseResponse<UserInfo>>> createCall() {
                // All five arguments are Strings, so their order must match
                // phoneCodeLoginAndBindPhone exactly; the compiler cannot catch a swap.
                return api.phoneCodeLoginAndBindPhone(phone, code, thirdType, thirdUserId, sex);
            }
        }.getResult();
    }

}
