/*
 * Backs the phone-change flow. It checks the password given with a phone, sends a verification
 * code to a phone, and then checks that code. Each method wraps one MineApi call in a
 * NetworkOnlyResource and returns whatever its getResult() yields.
 */
package com.lormevio.app_mine.repository

import com.lormevio.app_mine.api.MineApi
import com.lormevio.app_mine.bean.BindMobile
import com.lormevio.app_mine.bean.Validate
import com.lormevio.lib_core.resource.NetworkOnlyResource
import retrofit2.Retrofit

/**
 * 账号设置仓库
 */
class AccountRepository(retrofit: Retrofit) {
    /**
     * Built on first use, so the Retrofit proxy is only created when a request is made.
     */
    private val apiService by lazy { retrofit.create(MineApi::class.java) }


    //验证修改手机号（查看密码是否正确）
    fun validateChangePhone(phone: String, password: String) = object : NetworkOnlyResource<BindMobile>() {
        override fun createCall() = this@AccountRepository.apiService.validateChangePhone(phone, password)
    }.getResult()

    /**
     * 发送验证码
     * @param phone String 手机号
     */
    fun sendValidateCode(phone: String) = object : NetworkOnlyResource<Any?>() {
        // Relies on the interface default validateType of 3, the same value validateCode below
        // sends, so the code is sent and checked under one type.
        override fun createCall() = this@AccountRepository.apiService.sendValidateCode(phone)
    }.getResult()


    //验证手机验证码
    fun validateCode(phone: String, code: String) = object : NetworkOnlyResource<Validate>() {
        override fun createCall() = this@AccountRepository.apiService.validateCode(phone, code)
    }.getResult()

}
