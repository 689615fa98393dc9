/*
 * Calls getDetailById for a given id and, on a 200 reply, sets the stored user's person.qq to "0"
 * and saves the user back. bindQq posts the reply state to stateLiveData before branching, so
 * observers get both success and failure codes. Success shows a fixed toast; failure shows the
 * server's message. The current user is read through a not-null filter, a cast to User and a
 * ReferenceSetter that fills an AtomicReference.
 */
package com.lormevio.app_mine.viewmodel

import android.arch.lifecycle.MutableLiveData
import com.lormevio.app_mine.R
import com.lormevio.app_mine.repository.ChildDetailRepository
import com.lormevio.lib_core.AppInitializer
import com.lormevio.lib_core.basic.BasicViewModel
import com.lormevio.lib_core.bean.BaseResponse
import com.lormevio.lib_core.model.User
import com.lormevio.lib_core.model.UserState
import com.lormevio.lib_core.resource.ResultObserver
import com.ui.toast.ToastProvider
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import java.util.concurrent.atomic.AtomicReference

/**
 * 绑定QQ状态
 */
class BindQQViewModel : BasicViewModel() {

    /**
     * Holds the raw state of the last bindQq reply, e.g. 200 on success or whatever code the
     * server sent.
     */
    val stateLiveData: MutableLiveData<Int> = MutableLiveData()

    /**
     * Created on first access from environment's fudaoRetrofit().
     */
    private val repository by lazy {
     ChildDetailRepository(environment.fudaoRetrofit())
    }

    /**
     * 绑定QQ
     */
    fun bindQq(id : String) {
        // Only onSuccess is overridden, so network or API errors leave stateLiveData unchanged and
        // show no toast.
        repository.getDetailById(id).observeForever(object : ResultObserver<BaseResponse<Any>>() {
            override fun onSuccess(model: BaseResponse<Any>?) {
                stateLiveData.value = model!!.state
                if (200 == model.state) {
                    ToastProvider.getManager().showText(AppInitializer.getInstance().application,
                            AppInitializer.getInstance().application.getString(R.string.mi_personal_bind_mobile_success))
                    val reference = AtomicReference<User>()
                    // reference is set only if observe() emits during subscribe. Otherwise a blank
                    // User is used and saved below.
                    addDisposable(environment.currentUserType().observe()
                            .filter(NotNullFilter)
                            .map(CastToUserInfoMapper)
                            .subscribe(ReferenceSetter(reference)))
                    val user: User = reference.get() ?: User()

                    // With a null person the ?. skips this assignment, yet update below still
                    // saves the user.
                    user.person?.qq = "0"
                    environment.currentUserType().update(user)
                } else {
                    // The message text is shown as received from the server.
                    ToastProvider.getManager().showText(AppInitializer.getInstance().application, model.message)
                }

            }
        })
    }

    /**
     * 检查登录状态
     */
    private object NotNullFilter : Predicate<UserState> {
        /**
         * Only states whose isNotNull is true reach the cast.
         */
        override fun test(it: UserState): Boolean = it.isNotNull
    }

    /**
     * 转型
     */
    private object CastToUserInfoMapper : Function<UserState, User> {
        /**
         * Assumes each non-null state is a User; another UserState type throws ClassCastException.
         */
        override fun apply(it: UserState): User = it as User
    }

    /**
     * Set Reference of User
     */
    private class ReferenceSetter(val reference: AtomicReference<User>) : Consumer<User> {
        /**
         * Each emission overwrites the reference, so it keeps the last User delivered.
         */
        override fun accept(it: User) {
            reference.set(it)
        }
    }
}
