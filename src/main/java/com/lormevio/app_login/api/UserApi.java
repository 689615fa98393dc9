/*
 * Declares the Retrofit endpoints for third-party users and phone accounts. These cover
 * registering a third-party user and posting a third-party identity to get a UserProfile back.
 * They also cover checking whether a phone exists or is already bound, sending and validating a
 * code, and registering by phone. UserRepository wraps thirdUserRegistry, sendValidateCode,
 * validateCode and phoneRegist in NetworkOnlyResource. All paths here are relative, so each is
 * appended to the Retrofit base URL.
 */
package com.lormevio.app_login.api;

import android.arch.lifecycle.LiveData;

import com.lormevio.app_login.model.AccountExistResult;
import com.lormevio.app_login.model.LoginToken;
import com.lormevio.app_login.model.PasswordCheckResult;
import com.lormevio.lib_core.bean.UserProfile;
import com.lormevio.lib_core.bean.BaseResponse;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface UserApi {


    /*
        第三方用户注册
     */
    @POST(value = "user/thirdUserRegistry")
    @FormUrlEncoded
    LiveData<com.lormevio.lib_core.resource.ApiResponse<BaseResponse<LoginToken>>>
    thirdUserRegistry(@Field(value = "thirdType") Number thirdType,
                      @Field(value = "thirdUserId") String thirdUserId,
                      @Field(value = "sex") Number sex,
                      @Field(value = "phone") String phone,
                      @Field(value = "identity") String identity,
                      @Field(value = "code") String code,
                      @Field(value = "password") String password);

    /*
      第三方登录方式
     */
    @POST(value = "login/thirdLoginWay")
    @FormUrlEncoded
    LiveData<com.lormevio.lib_core.resource.ApiResponse<BaseResponse<UserProfile>>>
    thirdLoginWay(@Field(value = "thirdType") Number thirdType,
                  @Field(value = "thirdUserId") String thirdUserId,
                  @Field(value = "sex") String sex);


    /*
           校验手机号是否存在
         */
    @GET(value = "validate/validatePhoneIsExist")
    LiveData<com.lormevio.lib_core.resource.ApiResponse<BaseResponse<AccountExistResult>>>
    validatePhoneIsExist(@Query(value = "phone") String phone);


    /*
        发送验证码
     */
    @GET(value = "validate/sendValidateCode")
    LiveData<com.lormevio.lib_core.resource.ApiResponse<BaseResponse<Object>>>
    sendValidateCode(@Query("phone") String phone,
                     @Query("validateType") Number validateType);


    /*
          校验手机号是否绑定用户
         */
    @GET(value = "validate/validatePhoneIsBind")
    LiveData<com.lormevio.lib_core.resource.ApiResponse<BaseResponse<Object>>>
    validatePhoneIsBind(@Query("phone") String phone,
                        @Query(value = "thirdType") String thirdType);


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
           注册
         */
    @POST(value = "user/phoneRegist")
    @FormUrlEncoded
    LiveData<com.lormevio.lib_core.resource.ApiResponse<BaseResponse<LoginToken>>>
    phoneRegist(@Field(value = "phone") String phone,
                @Field(value = "password") String password,
                @Field(value = "phoneVersion") String phoneVersion,
                @Field(value = "identity") Number identity,
                @Field(value = "code") String code);


}
