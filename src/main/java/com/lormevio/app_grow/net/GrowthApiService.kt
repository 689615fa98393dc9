/*
 * Declares the Retrofit GET endpoints behind the growth page: base growth info, the growth
 * ranking, the province list and the bottom tip. Each method returns LiveData of an ApiResponse
 * wrapping a BaseResponse envelope, so a request is observed rather than executed directly.
 */
package com.lormevio.app_grow.net

import android.arch.lifecycle.LiveData
import com.lormevio.app_grow.tip.BottomTipBean
import com.lormevio.lib_core.bean.GrowBaseBean
import com.lormevio.lib_core.bean.ProvinceData
import com.lormevio.lib_core.bean.RankBean
import com.lormevio.lib_core.resource.ApiResponse
import retrofit2.http.GET
import retrofit2.http.Query

interface GrowthApiService {

    /**
     * 成长页-初始成长值信息
     */
    @GET("/growth/userGrowthBaseInfo")
    fun getUserGrowthBaseInfo(@Query("userId") userId: Int): LiveData<ApiResponse<com.lormevio.lib_core.bean.BaseResponse<GrowBaseBean>>>

    /**
     * 成长页-排行榜信息
     *
     * @param userId 用户id
     * @param provinceId provinceId
     * @param rankType 排行类型
     */
    @GET("/growth/growthRank")
    fun getGrowthRank(@Query("userId") userId: Int, @Query("provinceId") provinceId: Int, @Query("rankType") rankType: Int): LiveData<ApiResponse<com.lormevio.lib_core.bean.BaseResponse<RankBean>>>


    /**
     * 省份列表
     */
    @GET("/school/provinceList")
    fun getProvinceList(): LiveData<ApiResponse<com.lormevio.lib_core.bean.BaseResponse<ProvinceData>>>

    /**
     * 获取底部tip
     */
    @GET("/msgCentral/getTipsInfo")
    fun getTipsInfo(@Query("pageType") pageType: Int, @Query("positionId") positionId: Int): LiveData<ApiResponse<com.lormevio.lib_core.bean.BaseResponse<BottomTipBean>>>
}
