/*
 * Declares the Retrofit endpoints for the sign-up flow: fetching the teaching-material tree,
 * saving the chosen grade and textbook version, and registering a user with those choices plus
 * phone, code, third-party and profile fields. RegistryRepository wraps each call. Retrofit's
 * default conversion writes the Number parameters into the form body as their toString value, so a
 * gradeId of 3 is sent as "3".
 */
package com.lormevio.app_login.api;

import android.arch.lifecycle.LiveData;

import com.lormevio.lib_core.bean.LessonCatalog;
import com.lormevio.lib_core.bean.UserGuideTree;
import com.lormevio.lib_core.bean.UserProfile;
import com.lormevio.lib_core.bean.BaseResponse;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * register sends thirteen form fields, and a null argument makes Retrofit omit that field from the
 * body. Its path begins with a slash, so it resolves from the host root, unlike the two relative
 * user paths.
 */
public interface RegistryApi {


    /*
       获取教材信息树
     */
    @GET(value = "user/getTeachMaterialTree")
    LiveData<com.lormevio.lib_core.resource.ApiResponse<BaseResponse<UserGuideTree>>>
    getTeachMaterialTree();

    /*
        保存用户年级和教材版本数据
     */
    @POST(value = "user/saveUserGuideData")
    @FormUrlEncoded
    LiveData<com.lormevio.lib_core.resource.ApiResponse<BaseResponse<LessonCatalog>>>
    saveUserGuideData(
            @Field(value = "versionName") String versionName,
            @Field(value = "gradeId") Number gradeId,
            @Field(value = "gradeName") String gradeName,
            @Field(value = "versionId") Number versionId
    );

    /*
       注册
         */
    @POST(value = "/login/duiaRegistry")
    @FormUrlEncoded
    LiveData<com.lormevio.lib_core.resource.ApiResponse<BaseResponse<UserProfile>>>
    register(@Field(value = "versionName") String versionName,
                 @Field(value = "gradeId") Number gradeId,
                 @Field(value = "gradeName") String gradeName,
                 @Field(value = "versionId") Number versionId,
                 @Field(value = "phone") String phone,
                 @Field(value = "code") String code,
                 @Field(value = "thirdType") String thirdType,
                 @Field(value = "thirdUserId") String thirdUserId,
                 @Field(value = "passwordType") String passwordType,
                 @Field(value = "identity") String identity,
                 @Field(value = "password") String password,
                 @Field(value = "imageUrl") String imageUrl,
                 @Field(value = "nickName") String nickName
    );


}
