/*
 * Sends a password change request through a lazily created MineApi service and returns the outcome
 * as LiveData.
 */
package com.lormevio.app_mine.repository

import android.arch.lifecycle.LiveData
import com.lormevio.app_mine.api.MineApi
import com.lormevio.lib_core.bean.BaseResponse
import com.lormevio.lib_core.resource.NetworkOnlyResource
import com.lormevio.lib_core.resource.Resource
import retrofit2.Retrofit

class PasswordRepository(
    retrofit: Retrofit
) {
    private val apiService by lazy {
        retrofit.create(MineApi::class.java)
    }

    fun changePassword(password: String, oldPassword: String): LiveData<Resource<BaseResponse<Any>>> {
        return object : NetworkOnlyResource<Any>() {
            /**
             * The new password goes first and the old one second, and swapping the arguments
             * changes the request.
             */
            override fun createCall() = apiService.changePassword(password, oldPassword)
        }.getResult()
    }
}
