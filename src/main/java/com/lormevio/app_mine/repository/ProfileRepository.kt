/*
 * Sends profile edits, avatar uploads and the exit request through a MineApi service built lazily
 * from the injected Retrofit. Each method wraps one request in a fresh NetworkOnlyResource and
 * returns its LiveData. Nothing is cached or shared between calls apart from the service itself.
 */
package com.lormevio.app_mine.repository

import android.arch.lifecycle.LiveData
import com.lormevio.app_mine.api.MineApi
import com.lormevio.app_mine.bean.Portrait
import com.lormevio.lib_core.bean.BaseResponse
import com.lormevio.lib_core.resource.NetworkOnlyResource
import com.lormevio.lib_core.resource.Resource
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Retrofit

class ProfileRepository(
    retrofit: Retrofit
) {
    private val apiService by lazy {
        retrofit.create(MineApi::class.java)
    }

    /**
     * The caller builds the multipart part.
     */
    fun uploadAvatar(part: MultipartBody.Part): LiveData<Resource<BaseResponse<Portrait>>> {
        return object : NetworkOnlyResource<Portrait>() {
            /**
             * The part is passed on unchanged, so its name and media type come from the caller.
             */
            override fun createCall() = apiService.modifyHeadPic(part)
        }.getResult()
    }

    fun updateSex(sex: String): LiveData<Resource<BaseResponse<Any>>> {
        return object : NetworkOnlyResource<Any>() {
            override fun createCall() = apiService.modifyUserSex(sex)
        }.getResult()
    }

    fun updateBirthday(birthday: String): LiveData<Resource<BaseResponse<Any>>> {
        return object : NetworkOnlyResource<Any>() {
            override fun createCall() = apiService.modifyUserBirthday(birthday)
        }.getResult()
    }

    fun uploadChildAvatar(part: MultipartBody.Part, childId: RequestBody): LiveData<Resource<BaseResponse<Portrait>>> {
        return object : NetworkOnlyResource<Portrait>() {
            /**
             * The child id travels as a RequestBody beside the image part, so the caller must
             * build both.
             */
            override fun createCall() = apiService.modifyChildHeadPic(part, childId)
        }.getResult()
    }

    fun getProfileInfo(): LiveData<Resource<BaseResponse<Any>>> {
        return object : NetworkOnlyResource<Any>() {
            /**
             * Issues the exit request, and its body is read as Any.
             */
            override fun createCall() = apiService.exit()
        }.getResult()
    }

}
