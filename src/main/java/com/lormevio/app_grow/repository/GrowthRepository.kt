/*
 * Exposes growth-page data as LiveData of Resource. Each public method builds an anonymous
 * NetworkOnlyResource whose createCall delegates to the matching GrowthApiService method, then
 * returns that resource's getResult(). Callers therefore observe a Resource-wrapped BaseResponse
 * instead of the raw ApiResponse. The API proxy is created from the injected Retrofit on first use
 * and reused by every method.
 */
package com.lormevio.app_grow.repository

import android.arch.lifecycle.LiveData
import com.lormevio.app_grow.net.GrowthApiService
import com.lormevio.app_grow.tip.BottomTipBean
import com.lormevio.lib_core.bean.GrowBaseBean
import com.lormevio.lib_core.bean.ProvinceData
import com.lormevio.lib_core.bean.RankBean
import com.lormevio.lib_core.resource.ApiResponse
import com.lormevio.lib_core.resource.NetworkOnlyResource
import com.lormevio.lib_core.resource.Resource
import retrofit2.Retrofit

class GrowthRepository(retrofit: Retrofit) {
    /**
     * Kotlin's default lazy is synchronized, so concurrent first calls still create only one
     * proxy.
     */
    private val apiService: GrowthApiService by lazy {
        retrofit.create(GrowthApiService::class.java)
    }

    /**
     * 提供的个人成长页面信息
     */
    fun getUserGrowthBaseInfo(userId: Int): LiveData<Resource<com.lormevio.lib_core.bean.BaseResponse<GrowBaseBean>>> {
        return object : NetworkOnlyResource<GrowBaseBean>() {
            override fun createCall(): LiveData<ApiResponse<com.lormevio.lib_core.bean.BaseResponse<GrowBaseBean>>> {
                return apiService.getUserGrowthBaseInfo(userId)
            }
        }.getResult()
    }

    /**
     * @param userId 用户id
     * @param provinceId 省份id
     * @param rankType 排行类型
     */
    fun getGrowthRank(userId: Int, provinceId: Int, rankType: Int): LiveData<Resource<com.lormevio.lib_core.bean.BaseResponse<RankBean>>> {
        return object : NetworkOnlyResource<RankBean>() {
            override fun createCall(): LiveData<ApiResponse<com.lormevio.lib_core.bean.BaseResponse<RankBean>>> {
                // The three arguments are forwarded unchanged as the userId, provinceId and
                // rankType query parameters.
                return apiService.getGrowthRank(userId, provinceId, rankType)
            }
        }.getResult()
    }

    /**
     * Takes no arguments because the province endpoint has no query parameters.
     */
    fun getProvinceList(): LiveData<Resource<com.lormevio.lib_core.bean.BaseResponse<ProvinceData>>> {
        return object : NetworkOnlyResource<ProvinceData>() {
            override fun createCall(): LiveData<ApiResponse<com.lormevio.lib_core.bean.BaseResponse<ProvinceData>>> {
                return apiService.getProvinceList()
            }
        }.getResult()
    }

    fun getTipsInfo(): LiveData<Resource<com.lormevio.lib_core.bean.BaseResponse<BottomTipBean>>> {
        return object : NetworkOnlyResource<BottomTipBean>() {
            override fun createCall(): LiveData<ApiResponse<com.lormevio.lib_core.bean.BaseResponse<BottomTipBean>>> {
                // pageType and positionId are fixed at 1 here, so callers cannot choose other
                // values.
                return apiService.getTipsInfo(1, 1)
            }
        }.getResult()
    }


}
