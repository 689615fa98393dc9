/*
 * Declares the Retrofit endpoints that send a verification code to a phone, check a code the user
 * typed, and reset a password using that code. Each method returns LiveData of ApiResponse of
 * BaseResponse, so the Retrofit instance that creates it needs a call adapter that produces
 * LiveData.
 */
package com.lormevio.app_login.api;

import android.arch.lifecycle.LiveData;

import com.lormevio.app_login.model.PasswordCheckResult;
import com.lormevio.lib_core.bean.BaseResponse;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * resetPassword's path starts with a slash, so Retrofit resolves it from the host root and drops
 * any path part of the base URL, while the two validate paths are appended to that base.
 */
public interface CodeApi {


    /*
        发送验证码
     */
    @GET(value = "validate/sendValidateCode")
    LiveData<com.lormevio.lib_core.resource.ApiResponse<BaseResponse<Object>>>
    sendValidateCode(@Query("phone") String phone,
                     @Query("validateType") Number validateType);


    /*
           校验验证码
         */
    @POST(value = "validate/validateCode")
    @FormUrlEncoded
    LiveData<com.lormevio.lib_core.resource.ApiResponse<BaseResponse<PasswordCheckResult>>>
    validateCode(@Field(value = "phone") String phone,
                 @Field(value = "code") String code,
                 @Field(value = "validateType") Number validateType);


    /*
            重置密码
         */

    @POST(value = "/login/resetPwd")
    @FormUrlEncoded
    LiveData<com.lormevio.lib_core.resource.ApiResponse<BaseResponse<Object>>>
    resetPassword(@Field(value = "phone") String phone,
                  @Field(value = "newPassword") String newPassword,
                  @Field(value = "code") String code);

}
