/*
 * Declares the HTTP endpoints that the repositories in this module call: profile reads and edits,
 * child records, school and class changes, the school picker lists, phone verification, password
 * change, logout and message counts. Retrofit builds an implementation from these annotations when
 * a repository calls retrofit.create with this interface, and each method call maps to one
 * request. GET methods put their @Query values in the URL, @FormUrlEncoded methods send @Field
 * pairs in the body, and @Multipart methods send each @Part as its own section. In the picker,
 * each narrower list is queried by the code of the level above it, so the lists load in the order
 * province, city, region, school.
 */
package com.lormevio.app_mine.api

import android.arch.lifecycle.LiveData
import com.lormevio.app_mine.bean.BabyInfo
import com.lormevio.app_mine.bean.BindMobile
import com.lormevio.app_mine.bean.PersonEntranceBean
import com.lormevio.app_mine.bean.PersonMsg
import com.lormevio.app_mine.bean.Portrait
import com.lormevio.app_mine.bean.QuestionnaireBean
import com.lormevio.app_mine.bean.Validate
import com.lormevio.lib_core.bean.CityData
import com.lormevio.lib_core.bean.PersonInfo
import com.lormevio.lib_core.bean.ProvinceData
import com.lormevio.lib_core.bean.RegionData
import com.lormevio.lib_core.bean.SchoolData
import com.lormevio.lib_core.bean.UnreadCount
import com.lormevio.lib_core.entity.ApiBody
import com.lormevio.lib_core.resource.ApiResponse
import com.lormevio.lib_core.bean.BaseResponse
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.util.HashMap
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

/**
 * Every method returns LiveData<ApiResponse<...>> rather than a Retrofit Call, so the Retrofit
 * instance given to the repositories must have a call adapter registered that produces LiveData,
 * or Retrofit rejects the method. Paths with a leading slash resolve from the host root of the
 * base URL. Paths without one (validate/..., app/title/err_tar, msgCentral/hasNewMessage) resolve
 * relative to the base URL's path, so both styles reach the same server path only when the base
 * URL has no path segment. The Kotlin default validateType = 3 is filled in by the caller's
 * compiled code before the proxy runs, so that field is always sent.
 */
interface MineApi {

    //获取个人信息
    @GET("/personal/getUserInfo")
     fun getUserInfo(): LiveData<ApiResponse<BaseResponse<PersonInfo>>>

    //我的入口
    @GET("/msgCentral/getTipsInfo")
    fun getTipsInfo(@Query("pageType") userType: Int,
                    @Query("positionId") positionId: Int//入口位置
    ): LiveData<ApiResponse<BaseResponse<PersonMsg>>>

    //绑定账号
    @FormUrlEncoded
    @POST("/personal/bindingThirdWay")
    fun bindThirdWay(@Field("thirdType") thirdType: Int,//     绑定方式
                     @Field("thirdUserId") thirdUserId: String,
    ): LiveData<ApiResponse<BaseResponse<Any>>>

    //修改学校信息学生
    @FormUrlEncoded
    @POST("/personal/modifyUserSchoole")
    fun modifySchool(
            @Field("provinceId") provinceId: Int,//省id
            @Field("province") province: String,//省code
            @Field("cityId") cityId: Int,//市id
            @Field("city") city: String,//市code
            @Field("regionId") regionId: Int,//县区id
            @Field("region") region: String,//县区code
            @Field("schoolId") schoolId: Int,//学校id
            @Field("schoolName") schoolName: String,//学校名称
    ): LiveData<ApiResponse<BaseResponse<Any>>>

    //修改学校信息家长
    @FormUrlEncoded
    @POST("/personal/modifyChildSchoole")
    fun modifyChildSchool(
            @Field("provinceId") provinceId: Int,//省id
            @Field("province") province: String,//省code
            @Field("cityId") cityId: Int,//市id
            @Field("city") city: String,//市code
            @Field("regionId") regionId: Int,//县区id
            @Field("region") region: String,//县区code
            @Field("schoolId") schoolId: Int,//学校id
            @Field("schoolName") schoolName: String,//学校名称
            @Field("childId") childId: Int, //孩子id
    ): LiveData<ApiResponse<BaseResponse<Any>>>

    //设置我的页面banner入口
    @GET("/index/getPositionInfo")
    fun getPositionInfo(@Query("positionType") entranceType: Int,// 位置类型
                        @Query("positionCode") regionCode: String,//地区区域编码
                        @Query("version") version: Long,//版本号
    ): LiveData<ApiResponse<BaseResponse<PersonEntranceBean>>>

    //修改学生姓名
    @FormUrlEncoded
    @POST("/personal/modifyUsername")
    fun modifyUsername(@Field("username") username: String): LiveData<ApiResponse<BaseResponse<Any>>>

    /**
     * 发送验证码
     * @param phone String 电话号码
     * @param type Int 验证码类型
     */
    @GET("validate/sendValidateCode")
    fun sendValidateCode(
            @Query("phone") phone: String,
            @Query("validateType") type: Int = 3,
    ): LiveData<ApiResponse<BaseResponse<Any?>>>

    //修改班级学生
    @FormUrlEncoded
    @POST("/personal/modifyUserClass")
    fun modifyUserClass(
            @Field("gradeName") gradeName: String,//	年级编码
            @Field("className") className: String,//	班级编码
    ): LiveData<ApiResponse<BaseResponse<Any>>>

    //验证手机验证码
    @FormUrlEncoded
    @POST("validate/validateCode")
    fun validateCode(
            @Field("phone") phone: String,
            @Field("code") code: String,
            @Field("validateType") type: Int = 3,
    ): LiveData<ApiResponse<BaseResponse<Validate>>>

    //修改班级家长
    @FormUrlEncoded
    @POST("/personal/modifyChildClass")
    fun modifyChildClass(
            @Field("gradeName") gradeName: String,//	年级编码
            @Field("className") className: String,//	班级编码
            @Field("childId") childId: String,//	孩子id
    ): LiveData<ApiResponse<BaseResponse<Any>>>

    /**
     * Unlike the other methods, this one sends a JSON body, and its result is wrapped in
     * ApiBody<Int> instead of BaseResponse, so callers unwrap a different envelope. The map is
     * serialized by whichever converter the Retrofit instance has for HashMap, and the header
     * marks the request as JSON. Any value put in the map must be something that converter can
     * serialize.
     */
    @Headers("Content-Type: application/json")
    @POST("app/title/err_tar")
    fun reportTitleError(@Body body: HashMap<String, Any>): LiveData<ApiResponse<ApiBody<Int>>>

    //家长添加孩子
    @Multipart
    @POST("/personal/addChildInfo")
    fun addChildInfo(
            @Part("babyName") username: RequestBody,//孩子姓名
            @Part("babySex") sex: RequestBody,//	孩子性别
            @Part("birthday") age: RequestBody,//	出生年月
            @Part("provinceId") provinceId: RequestBody?,//省id
            @Part("province") province: RequestBody?,//省code
            @Part("cityId") cityId: RequestBody?,//市id
            @Part("city") city: RequestBody?,//市code
            @Part("regionId") regionId: RequestBody?,//县区id
            @Part("region") region: RequestBody?,//县区code
            @Part("schoolId") schoolId: RequestBody?,//	学校id
            @Part("schoolName") schoolName: RequestBody?,//	学校名称
            @Part("gradeName") gradeName: RequestBody?,//	年级编码
            @Part("className") className: RequestBody?,//	班级编码
            @Part part: MultipartBody.Part?
    ): LiveData<ApiResponse<BaseResponse<BabyInfo>>>


    //修改头像
    @Multipart
    @POST("/personal/modifyHeadPic")
    fun modifyHeadPic(@Part part: MultipartBody.Part): LiveData<ApiResponse<BaseResponse<Portrait>>>

    //修改孩子头像
    @Multipart
    @POST("/personal/modifyChildHeadPic")
    fun modifyChildHeadPic(@Part part: MultipartBody.Part,
                           @Part("childId") childId: RequestBody,
    ): LiveData<ApiResponse<BaseResponse<Portrait>>>



    //拉取调研问卷数据
    @GET("/questionnaire/getQuestionnaire")
    fun getQuestionnaire(): LiveData<ApiResponse<BaseResponse<QuestionnaireBean>>>


    //修改性别
    @FormUrlEncoded
    @POST("/personal/modifyUserSex")
    fun modifyUserSex(@Field("sex") sex: String): LiveData<ApiResponse<BaseResponse<Any>>>

    //修改孩子名称
    @FormUrlEncoded
    @POST("/personal/modifyChildUsername")
    fun modifyChildUsername(@Field("username") sex: String,
                            @Field("childId") childId: String,
    ): LiveData<ApiResponse<BaseResponse<Any>>>


    //    省份
    @GET("/school/provinceList")
    fun getProvinceList(): LiveData<ApiResponse<BaseResponse<ProvinceData>>>

    //    城市
    @GET("/school/cityList")
    fun getCityList(
            @Query("provinceCode") provinceCode: String,
    ): LiveData<ApiResponse<BaseResponse<CityData>>>

    //    地区/区县
    @GET("/school/regionList")
    fun getRegionList(
            @Query("cityCode") cityCode: String,
    ): LiveData<ApiResponse<BaseResponse<RegionData>>>

    //    学校
    @GET("/school/schoolList")
    fun getSchoolList(
            @Query("regionCode") regionCode: String,
    ): LiveData<ApiResponse<BaseResponse<SchoolData>>>

    //修改出生日期
    @FormUrlEncoded
    @POST("/personal/modifyUserBirthday")
    fun modifyUserBirthday(@Field("birthday") sex: String): LiveData<ApiResponse<BaseResponse<Any>>>

    //验证修改手机号（查看密码是否正确）
    @FormUrlEncoded
    @POST("/validate/validateChangePhone")
    fun validateChangePhone(@Field("phone") username: String,
                            @Field("password") password: String,
    ): LiveData<ApiResponse<BaseResponse<BindMobile>>>

    //修改密码
    @FormUrlEncoded
    @POST("/personal/changePassword")
    fun changePassword(
            @Field("password") password: String,//新密码
            @Field("oldPassword") oldPassword: String,//旧密码
    ): LiveData<ApiResponse<BaseResponse<Any>>>

    //退出
    @POST("/user/exit")
    fun exit(): LiveData<ApiResponse<BaseResponse<Any>>>

    /**
     * Marked POST but takes no body parameter, so Retrofit sends an empty request body; exit above
     * is sent the same way. The path has no leading slash, so it resolves relative to the base
     * URL's path.
     */
    @POST("msgCentral/hasNewMessage")
    fun hasNewMessage(): LiveData<ApiResponse<BaseResponse<UnreadCount>>>
}
