/*
 * Wraps MineApi requests for the personal page in NetworkOnlyResource objects and hands back their
 * LiveData results. Two MineApi services are built lazily from separate Retrofit instances. Every
 * call except the questionnaire error report goes through apiService. The error report goes
 * through tikuService and yields a plain Int rather than a BaseResponse. Each method creates a new
 * resource on every call, so calling a method twice issues two independent requests.
 */
package com.lormevio.app_mine.repository

import android.arch.lifecycle.LiveData
import com.blankj.utilcode.util.AppUtils
import com.lormevio.app_mine.api.MineApi
import com.lormevio.app_mine.bean.PersonEntranceBean
import com.lormevio.app_mine.bean.PersonMsg
import com.lormevio.app_mine.bean.QuestionnaireBean
import com.lormevio.lib_core.bean.PersonInfo
import com.lormevio.lib_core.bean.UnreadCount
import com.lormevio.lib_core.bean.BaseResponse
import com.lormevio.lib_core.entity.ApiBody
import com.lormevio.lib_core.resource.NetworkBoundCodeResource
import com.lormevio.lib_core.resource.NetworkOnlyResource
import com.lormevio.lib_core.resource.Resource
import retrofit2.Retrofit

class MineRepository2(
    retrofit: Retrofit,
    tikuRetrofit: Retrofit
) {
    private val apiService by lazy {
        retrofit.create(MineApi::class.java)
    }
    /**
     * Uses the same MineApi interface as apiService but is bound to tikuRetrofit, so its requests
     * follow that instance's base settings.
     */
    private val tikuService by lazy {
        tikuRetrofit.create(MineApi::class.java)
    }

    fun getMineInfo(): LiveData<Resource<BaseResponse<PersonInfo>>> {
        return object : NetworkOnlyResource<PersonInfo>() {
            override fun createCall() = apiService.getUserInfo()
        }.getResult()
    }

    fun getQuestionnaire(): LiveData<Resource<BaseResponse<QuestionnaireBean>>> {
        return object : NetworkOnlyResource<QuestionnaireBean>() {
            override fun createCall() = apiService.getQuestionnaire()
        }.getResult()
    }

    /**
     * The body always carries type "G" with the given id. The result is the plain Int value, not
     * an BaseResponse wrapper.
     */
    fun reportQuestionnaireErrorType(id: Int): LiveData<Resource<Int>> {
        // NetworkBoundCodeResource takes the result type Int and the raw body type ApiBody<Int>,
        // unlike the NetworkOnlyResource calls elsewhere in this class.
        return object : NetworkBoundCodeResource<Int, ApiBody<Int>>() {
            override fun createCall() = tikuService.reportTitleError(
                hashMapOf<String, Any>(
                    "type" to "G",
                    "id" to id
                ))
        }.getResult()
    }

    // The app version name with its dots removed is sent as a number, e.g. "1.2.3" -> 123
    fun getPositionVersionList(childId: Int,positionCode:String):LiveData<Resource<BaseResponse<PersonEntranceBean>>>{
        return object :NetworkOnlyResource<PersonEntranceBean>(){
            /**
             * If the version name holds anything other than digits and dots, toLong throws when
             * createCall runs.
             */
            override fun createCall()= apiService.getPositionInfo(childId,positionCode,AppUtils.getAppVersionName().replace(".","").toLong())
        }.getResult()
    }

    fun getPositionVersionDetail(childId: Int,positionCode:String):LiveData<Resource<BaseResponse<PersonEntranceBean>>>{
        return object :NetworkOnlyResource<PersonEntranceBean>(){
            /**
             * Sends the same request as getPositionVersionList, with the same arguments.
             */
            override fun createCall()= apiService.getPositionInfo(childId,positionCode,AppUtils.getAppVersionName().replace(".","").toLong())
        }.getResult()
    }

    fun getFirstPage():LiveData<Resource<BaseResponse<PersonMsg>>>{
        return object : NetworkOnlyResource<PersonMsg>(){
            /**
             * The two tips requests differ only in the second argument: 1 here and 2 in
             * getSecondPage.
             */
            override fun createCall()= apiService.getTipsInfo(0,1)
        }.getResult()
    }

    fun getSecondPage():LiveData<Resource<BaseResponse<PersonMsg>>>{
        return object :NetworkOnlyResource<PersonMsg>(){
            override fun createCall()= apiService.getTipsInfo(0,2)
        }.getResult()
    }
    fun getCityList():LiveData<Resource<BaseResponse<UnreadCount>>>{
        return object :NetworkOnlyResource<UnreadCount>(){
            /**
             * Issues the hasNewMessage request, and its body is read as UnreadCount.
             */
            override fun createCall()=apiService.hasNewMessage()
        }.getResult()
    }


}
