/*
 * Sends a password change through a PasswordRepository built on the shared fudao Retrofit instance
 * and reports the outcome. The server's state code is published to passwordState. Failures show as
 * toasts using the application context from AppInitializer.
 */
package com.lormevio.app_mine.viewmodel

import android.arch.lifecycle.MutableLiveData
import com.lormevio.app_mine.R
import com.lormevio.app_mine.repository.PasswordRepository
import com.lormevio.lib_core.AppInitializer
import com.lormevio.lib_core.basic.BasicViewModel
import com.lormevio.lib_core.bean.BaseResponse
import com.lormevio.lib_core.resource.ResultObserver
import com.ui.toast.ToastProvider

/**
 * 修改密码
 */
class PwdViewModel : BasicViewModel() {

    /**
     * Built on first access, so no repository exists until a request is made.
     */
    private val repository : PasswordRepository by lazy {
        PasswordRepository(environment.fudaoRetrofit())
    }

    val passwordState = MutableLiveData<Int>()

    /**
     * Observes the repository result with observeForever, so the callback stays attached without a
     * lifecycle owner. The new password comes first, then the old one.
     */
    fun changePassword(password: String, oldPassword: String) {
        repository.changePassword(password, oldPassword).observeForever(object: ResultObserver<BaseResponse<Any>>() {
            override fun onSuccess(model: BaseResponse<Any>?) {
                // State 200 shows nothing, while 2011 and every other state toast the server
                // message. In every case the code reaches passwordState; for example, a 2011 reply
                // leaves passwordState at 2011.
                if (200 == model!!.state) {
                    // 成功时只更新状态
                } else if (2011 == model.state) {
                    ToastProvider.getManager().showText(AppInitializer.getInstance().application, model.message)
                } else {
                    ToastProvider.getManager().showText(AppInitializer.getInstance().application, model.message)
                }
                passwordState.value = model.state
            }

            override fun onNetError(status: String?) {
                // Network failures toast mi_net_error and leave passwordState unchanged.
                ToastProvider.getManager().showText(AppInitializer.getInstance().application, AppInitializer.getInstance().application.getString(R.string.mi_net_error))
            }
        })
    }
}
