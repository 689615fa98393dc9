/*
 * Binds a WeChat account by id through PersonDetailRepository and posts the response state code to
 * bindState for every response. On a 200 state it shows a success toast, reads the current user
 * from currentUserType().observe(), sets person.wx to "0" and writes the user back through
 * update(). Any other state shows the server message as a toast instead.
 */
package com.lormevio.app_mine.viewmodel

import android.arch.lifecycle.MutableLiveData
import com.lormevio.app_mine.R
import com.lormevio.app_mine.repository.PersonDetailRepository
import com.lormevio.lib_core.AppInitializer
import com.lormevio.lib_core.basic.BasicViewModel
import com.lormevio.lib_core.model.User
import com.lormevio.lib_core.resource.ResultObserver
import com.lormevio.lib_core.bean.BaseResponse
import com.ui.toast.ToastProvider
import java.util.concurrent.atomic.AtomicReference

class BindWXViewModel : BasicViewModel() {

    /**
     * Receives the raw state code of every bind response, failures included, so observers see 200
     * or whatever error code the server returned.
     */
    private val bindState = MutableLiveData<Int>()
    /**
     * 获取绑定状态
     * */
    fun getBindState(): MutableLiveData<Int> = bindState

    /**
     * Built on first access from the environment's fudao Retrofit instance, so no repository
     * exists until a bind is requested.
     */
    private val repository by lazy {
        PersonDetailRepository(environment.fudaoRetrofit())
    }

    /**
     * 绑定微信账号
     * */
    fun bindWeChat(id: String) {
        // The observer is attached with observeForever and is not removed in this class.
        repository.getById(id).observeForever(object : ResultObserver<BaseResponse<Any>>() {

            override fun onSuccess(model: BaseResponse<Any>?) {
                // The state is posted before the 200 check, so the UI also learns of failures; a
                // null model throws here on the force-unwrap.
                bindState.value = model!!.state
                if (200 == model.state) {
                    ToastProvider.getManager().showText(AppInitializer.getInstance().application,
                        AppInitializer.getInstance().application.getString(R.string.mi_personal_bind_mobile_success))
                    var user: User? = null
                    // The cached user is picked up only if observe() emits during subscribe; otherwise
                    // get() right after subscribing returns null and a new User is written back.
                    AtomicReference<User>().also { userAtomic ->
                        addDisposable(environment.currentUserType().observe().filter {
                            return@filter it.isNotNull()
                        }.map {
                            it as User
                        }.subscribe({
                            userAtomic.set(it)
                        }))
                        user = userAtomic.get()
                    }
                    if (null == user) {
                        user = User()
                    }
                    // If person is null, wx stays unset, but the user is still stored through update().
                    user?.person?.wx = "0"
                    // update() receives either the cached user or a fresh User(), so a missing
                    // cached user does not skip the write.
                    environment.currentUserType().update(user!!)
                } else {
                    ToastProvider.getManager().showText(AppInitializer.getInstance().application, model.message)
                }
            }

        })
    }
}
