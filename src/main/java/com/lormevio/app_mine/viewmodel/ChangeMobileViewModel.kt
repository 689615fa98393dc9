/*
 * Runs the change-phone flow in two steps: sendCode asks AccountRepository to send a validation
 * code, then verifyCode checks the code and, when the server marks it correct, stores the phone on
 * the current user. sendState is set only for a 200 response, while verifyState receives every
 * response state. Other states show the server message as a toast. savePhone reads the user by
 * subscribing to currentUserType().observe() and writes it back through update().
 */
package com.lormevio.app_mine.viewmodel

import android.arch.lifecycle.MutableLiveData
import com.lormevio.app_mine.R
import com.lormevio.app_mine.bean.Validate
import com.lormevio.app_mine.repository.AccountRepository
import com.lormevio.lib_core.AppInitializer
import com.lormevio.lib_core.basic.BasicViewModel
import com.lormevio.lib_core.model.User
import com.lormevio.lib_core.resource.ResultObserver
import com.lormevio.lib_core.bean.BaseResponse
import com.ui.toast.ToastProvider
import java.util.concurrent.atomic.AtomicReference

class ChangeMobileViewModel : BasicViewModel() {

    /**
     * Set only on success, so its observers only ever see 200 and never a failure code.
     */
    private val sendState = MutableLiveData<Int>()
    private val verifyState = MutableLiveData<Int>()

    /**
     * 获取发送验证码的状态
     * */
    fun getSendState(): MutableLiveData<Int> = sendState

    /**
     * 获取验证码验证的状态
     * */
    fun getVerifyState(): MutableLiveData<Int> = verifyState

    private val repository by lazy {
        AccountRepository(environment.fudaoRetrofit())
    }

    /**
     * 发送验证码
     * @param phone，手机号码
     * */
    fun sendCode(phone: String) {
        repository.sendValidateCode(phone).observeForever(object : ResultObserver<BaseResponse<Any?>>() {
            override fun onSuccess(model: BaseResponse<Any?>?) {
                // Network failures arrive through onNetError instead, which shows a fixed error
                // string and leaves sendState untouched.
                when (model!!.state) {
                    200 -> {
                        sendState.value = model.state
                        ToastProvider.getManager().showText(AppInitializer.getInstance().application,
                            AppInitializer.getInstance().application.getString(
                                R.string.mi_baby_change_mobile_code))
                    }
                    else -> {
                        ToastProvider.getManager()
                            .showText(AppInitializer.getInstance().application, model.message)
                    }
                }
            }

            override fun onNetError(message: String?) {
                ToastProvider.getManager().showText(AppInitializer.getInstance().application,
                    AppInitializer.getInstance().application.getString(R.string.mi_net_error))
            }

        })
    }

    /**
     * 验证验证码是否正确
     * @param phone，手机号码
     * @param code，验证码
     * */
    fun verifyCode(phone: String, code: String) {
        repository.validateCode(phone, code).observeForever(object : ResultObserver<BaseResponse<Validate>>() {

            override fun onSuccess(model: BaseResponse<Validate>?) {
                // Posted before any check, so a 200 response whose isCorrect is not 1 still posts
                // 200, shows no toast and saves nothing; this value alone does not mean the code
                // was correct.
                verifyState.value = model!!.state
                // A 200 response with null data falls to the else branch and shows the server
                // message.
                if (200 == model.state && null != model.data) {
                    // isCorrect is force-unwrapped, so a 200 response with a null flag throws;
                    // only the value 1 triggers the save.
                    if (1 == model.data.isCorrect!!) {
                        savePhone(phone)
                    }
                } else {
                    ToastProvider.getManager().showText(AppInitializer.getInstance().application, model.message)
                }

            }
        })
    }

    private fun savePhone(phone: String) {
        var user: User?
        AtomicReference<User>().also {
            // The current user is captured only if observe() emits synchronously inside subscribe;
            // otherwise a blank User receives the phone.
            addDisposable(environment.currentUserType().observe().filter {
                return@filter it.isNotNull()
            }.map {
                it as User
            }.subscribe({ user -> it.set(user) }))
            user = it.get()
        }
        if (null == user) {
            user = User()
        }
        // Only the phone changes; every other field keeps the captured user's value, or the User()
        // defaults when a new instance was created.
        user?.phone = phone
        environment.currentUserType().update(user!!)
    }
}
