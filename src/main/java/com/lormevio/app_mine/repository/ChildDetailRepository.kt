/*
 * Fetches one child's detail over the network through a MineApi service that is built lazily from
 * the injected Retrofit instance.
 */
package com.lormevio.app_mine.repository

import android.arch.lifecycle.LiveData
import com.lormevio.app_mine.api.MineApi
import com.lormevio.lib_core.bean.BaseResponse
import com.lormevio.lib_core.resource.NetworkOnlyResource
import com.lormevio.lib_core.resource.Resource
import retrofit2.Retrofit

class ChildDetailRepository(
    retrofit: Retrofit
) {
    /**
     * Built on first use from the injected Retrofit instance.
     */
    private val apiService by lazy {
        retrofit.create(MineApi::class.java)
    }

    fun getDetailById(id: String): LiveData<Resource<BaseResponse<Any>>> {
        return object : NetworkOnlyResource<Any>() {
            /**
             * The first argument is fixed at 1, and only the id varies between calls.
             */
            override fun createCall() = apiService.bindThirdWay(1, id)
        }.getResult()
    }




}
