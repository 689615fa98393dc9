/*
 * Changes grade and class, either with no child id (modifyUserClass) or for a given childId, with
 * each change issued through one NetworkOnlyResource.
 */
package com.lormevio.app_mine.repository

import com.lormevio.app_mine.api.MineApi
import com.lormevio.lib_core.resource.NetworkOnlyResource
import retrofit2.Retrofit

/**
 * 修改班级仓库
 */
class ClassRepository(retrofit: Retrofit) {
    /**
     * Built lazily from the injected Retrofit on the first request.
     */
    private val apiService by lazy { retrofit.create(MineApi::class.java) }


    fun modifyUserClass(gradeName: String,
                        className: String,
    ) = object : NetworkOnlyResource<Any>() {
        override fun createCall() = this@ClassRepository.apiService.modifyUserClass(gradeName, className)
    }.getResult()

    //修改班级家长
    fun modifyChildClass(gradeName: String,
                         className: String,
                         childId: String,
    ) = object : NetworkOnlyResource<Any>() {
        // childId is sent as a form string here, whereas modifyChildSchool in MineApi takes it as
        // an Int.
        override fun createCall() = this@ClassRepository.apiService.modifyChildClass(gradeName, className, childId)
    }.getResult()
}
