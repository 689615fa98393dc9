/*
 * Wraps four of the UserApi calls, thirdUserRegistry, sendValidateCode, validateCode and
 * phoneRegist, in anonymous NetworkOnlyResource instances. Each createCall forwards the arguments
 * to the Retrofit proxy, and each method returns the resource's getResult. Every call builds a new
 * resource; only the api proxy is shared.
 */
package com.lormevio.app_login.repository;

import android.arch.lifecycle.LiveData;

import com.lormevio.app_login.api.UserApi;
import com.lormevio.app_login.model.LoginToken;
import com.lormevio.app_login.model.PasswordCheckResult;
import com.lormevio.lib_core.resource.NetworkOnlyResource;
import com.lormevio.lib_core.resource.Resource;
import com.lormevio.lib_core.bean.BaseResponse;

import org.jetbrains.annotations.NotNull;

import retrofit2.Retrofit;

public class UserRepository {

    /**
     * Retrofit proxy created once in the constructor.
     */
    private UserApi api;

    public UserRepository(Retrofit retrofit) {
        // The Retrofit instance must provide a call adapter for LiveData return types, or Retrofit
        // throws when a method is first called.
        api = retrofit.create(UserApi.class);
    }


    /**
     * thirdType and sex are Numbers here, matching thirdUserRegistry in UserApi. Identity, code
     * and password are Strings and pass straight through.
     */
    public LiveData<Resource<BaseResponse<LoginToken>>> thirdUserRegistry(Number thirdType,
                                                                         String thirdUserId,
                                                                         Number sex,
                                                                         String phone,
                                                                         String identity,
                                                                         String code,
                                                                         String password) {
        return new NetworkOnlyResource<LoginToken>() {
            @NotNull
            @Override
            protected LiveData<com.lormevio.lib_core.resource.ApiResponse<BaseResponse<LoginToken>>> createCall() {
                // The arguments follow the interface's parameter order exactly. Phone, identity,
                // code and password are all Strings, so the compiler would accept a swap among
                // them.
                return api.thirdUserRegistry(thirdType, thirdUserId, sex, phone, identity, code, password);
            }
        }.getResult();
    }

    public LiveData<Resource<BaseResponse<Object>>> sendValidateCode(String phone, Number validateType) {
        return new NetworkOnlyResource<Object>() {
            @NotNull
            @Override
            protected LiveData<com.lormevio.lib_core.resource.ApiResponse<BaseResponse<Object>>> createCall() {
                // Same GET as the other repositories' sendValidateCode, issued through this
                // repository's own proxy.
                return api.sendValidateCode(phone, validateType);
            }
        }.getResult();
    }


    public LiveData<Resource<BaseResponse<PasswordCheckResult>>> validateCode(String phone, String code, Number validateType) {
        return new NetworkOnlyResource<PasswordCheckResult>() {
            @NotNull
            @Override
            protected LiveData<com.lormevio.lib_core.resource.ApiResponse<BaseResponse<PasswordCheckResult>>> createCall() {
                // Forwards phone, code and validateType unchanged; the payload is
                // PasswordCheckResult.
                return api.validateCode(phone, code, validateType);
            }
        }.getResult();
    }


    /**
     * This method takes phoneVersion second and password third, which is the reverse of
     * UserApi.phoneRegist. Callers must follow this method's order, not the interface's.
     */
    public LiveData<Resource<BaseResponse<LoginToken>>> phoneRegist(String phone, String phoneVersion, String password, Number identity, String code) {
        return new NetworkOnlyResource<LoginToken>() {
            @NotNull
            @Override
            protected LiveData<com.lormevio.lib_core.resource.ApiResponse<BaseResponse<LoginToken>>> createCall() {
                // Reorders the arguments to phone, password, phoneVersion, identity, code to match
                // the interface. For example, phoneRegist("p", "v", "s", 1, "c") sends password=s
                // and phoneVersion=v.
                return api.phoneRegist(phone, password, phoneVersion, identity, code);
            }
        }.getResult();
    }


}
