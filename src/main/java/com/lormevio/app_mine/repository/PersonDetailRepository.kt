/*
 * Repository whose getById wraps MineApi.bindThirdWay in a NetworkOnlyResource and returns its
 * getResult LiveData. The service is created lazily from the supplied Retrofit, and createCall
 * passes a fixed 0 together with the id.
 */
package com.lormevio.app_mine.repository

import android.arch.lifecycle.LiveData
import com.lormevio.app_mine.api.MineApi
import com.lormevio.lib_core.bean.BaseResponse
import com.lormevio.lib_core.resource.NetworkOnlyResource
import com.lormevio.lib_core.resource.Resource
import retrofit2.Retrofit

class PersonDetailRepository(retrofit: Retrofit) {
    private val apiService:MineApi by lazy { retrofit.create(MineApi::class.java) }


    fun getById(id:String): LiveData<Resource<BaseResponse<Any>>> {
        return object :NetworkOnlyResource<Any>(){
            override fun createCall(): LiveData<com.lormevio.lib_core.resource.ApiResponse<BaseResponse<Any>>> {
                return apiService.bindThirdWay(0, id)
            }

        }.getResult()
    }
}
