/*
 * Repository wrapping two MineApi calls. The API service is created lazily from the given Retrofit
 * on first use. Each method builds an anonymous NetworkOnlyResource whose createCall issues the
 * request. It then returns that resource's getResult LiveData of Resource for the caller to
 * observe. getByUsername sends the username through modifyUsername. getByUsernameAndChildId sends
 * the username and childId through modifyChildUsername.
 */
package com.lormevio.app_mine.repository

import android.arch.lifecycle.LiveData
import com.lormevio.app_mine.api.MineApi
import com.lormevio.lib_core.bean.BaseResponse
import com.lormevio.lib_core.resource.NetworkOnlyResource
import com.lormevio.lib_core.resource.Resource
import retrofit2.Retrofit

class ChildInfoRepository(retrofit: Retrofit) {
    private val apiService:MineApi by lazy { retrofit.create(MineApi::class.java) }

    fun getByUsername(username:String): LiveData<Resource<BaseResponse<Any>>> {
        return object :NetworkOnlyResource<Any>(){
            override fun createCall(): LiveData<com.lormevio.lib_core.resource.ApiResponse<BaseResponse<Any>>> {
                return apiService.modifyUsername(username)
            }

        }.getResult()
    }

    fun getByUsernameAndChildId(username:String,childId:String): LiveData<Resource<BaseResponse<Any>>> {
        return object :NetworkOnlyResource<Any>(){
            override fun createCall(): LiveData<com.lormevio.lib_core.resource.ApiResponse<BaseResponse<Any>>> {
                return apiService.modifyChildUsername(username,childId)
            }

        }.getResult()
    }
}
