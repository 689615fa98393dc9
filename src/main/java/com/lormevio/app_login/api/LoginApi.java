/*
 * Declares the Retrofit endpoints for phone login by code or by password, for logging in while
 * binding a phone to a third-party account, and for sending the code those flows need. Every login
 * call yields BaseResponse<UserInfo> inside ApiResponse inside LiveData, and LoginRepository wraps
 * each one in a NetworkOnlyResource.
 */
package com.lormevio.app_login.api;

import android.arch.lifecycle.LiveData;

import com.lormevio.app_login.model.UserInfo;
import com.lormevio.lib_core.bean.BaseResponse;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface LoginApi {

    /*
        发送验证码
     */

    @GET(value = "validate/sendValidateCode")
    LiveData<com.lormevio.lib_core.resource.ApiResponse<BaseResponse<Object>>>
    sendValidateCode(@Query("phone") String phone,
                     @Query("validateType") Number validateType);


    /*
        验证码登陆
     */
    @POST(value = "/login/phoneCodeLogin")
    @FormUrlEncoded
    LiveData<com.lormevio.lib_core.resource.ApiResponse<BaseResponse<UserInfo>>>
    phoneCodeLogin(@Field(value = "phone") String phone,
                   @Field(value = "code") String code);


    /*
       密码登录
     */
    @POST(value = "/login/phonePwdLogin")
    @FormUrlEncoded
    LiveData<com.lormevio.lib_core.resource.ApiResponse<BaseResponse<UserInfo>>>
    phonePwdLogin(@Field(value = "phone") String phone,
                  @Field(value = "password") String password);

    /*
        第三方登录 手机验证码绑定手机并登陆
     */
    @POST(value = "login/phoneCodeLoginAndBindPhone")
    @FormUrlEncoded
    LiveData<com.lormevio.lib_core.resource.ApiResponse<BaseResponse<UserInfo>>>
    phoneCodeLoginAndBindPhone(@Field(value = "phone") String phone,
                               @Field(value = "code") String code,
                               @Field(value = "thirdType") String thirdType,
                               @Field(value = "thirdUserId") String thirdUserId,
                               @Field(value = "sex") String sex);


}
