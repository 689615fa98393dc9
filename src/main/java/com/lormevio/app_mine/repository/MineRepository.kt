/*
 * Loads the user's profile and adds a child record, with each request wrapped in a
 * NetworkOnlyResource whose getResult() is returned. Return types are inferred from getResult(),
 * so changing its type changes these functions' public types.
 */
package com.lormevio.app_mine.repository

import com.lormevio.app_mine.api.MineApi
import com.lormevio.app_mine.bean.BabyInfo
import com.lormevio.lib_core.bean.PersonInfo
import com.lormevio.lib_core.resource.NetworkOnlyResource
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Retrofit

/**
 * 我的仓库
 */

class MineRepository(retrofit: Retrofit) {
    private val apiService by lazy { retrofit.create(MineApi::class.java) }

    fun getUserInfo() = object : NetworkOnlyResource<PersonInfo>() {
        override fun createCall() = this@MineRepository.apiService.getUserInfo()
    }.getResult()

    fun addChildInfo(
            babyName: RequestBody,//孩子姓名
            babySex: RequestBody,//	孩子性别
            birthday: RequestBody,//	出生年月
            provinceId: RequestBody?,//省id
            province: RequestBody?,//省code
            cityId: RequestBody?,//市id
            city: RequestBody?,//市code
            regionId: RequestBody?,//县区id
            region: RequestBody?,//县区code
            schoolId: RequestBody?,//	学校id
            schoolName: RequestBody?,//	学校名称
            gradeName: RequestBody?,//	年级编码
            className: RequestBody?,//	班级编码
            part: MultipartBody.Part?,
    ) = object : NetworkOnlyResource<BabyInfo>() {
        // Arguments are passed by position, and most share the type RequestBody, so swapping two
        // still compiles. The order must match MineApi.addChildInfo, where babyName, babySex and
        // birthday land in the parameters named username, sex and age.
        override fun createCall() = this@MineRepository.apiService.addChildInfo(babyName,
                babySex,
                birthday,
                provinceId,
                province,
                cityId,
                city,
                regionId,
                region,
                schoolId,
                schoolName,
                gradeName,
                className,
                part)
    }.getResult()

}
