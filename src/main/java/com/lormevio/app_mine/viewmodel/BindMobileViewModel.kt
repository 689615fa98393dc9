/*
 * Lets the user confirm a password before changing their bound phone number. loadPhone must run
 * first: it reads the current user and copies a non-null phone into phoneLiveData.
 * changeMobilePassword reads that value with !!, so phoneLiveData must already hold a number. The
 * validation reply goes to resultLiveData, and on acceptance its state is set to 200.
 */
package com.lormevio.app_mine.viewmodel

import android.arch.lifecycle.MutableLiveData
import com.lormevio.app_mine.R
import com.lormevio.app_mine.bean.BindMobile
import com.lormevio.app_mine.repository.AccountRepository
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

class BindMobileViewModel : BasicViewModel() {

    val resultLiveData : MutableLiveData<BindMobile> = MutableLiveData()
    val phoneLiveData : MutableLiveData<String> = MutableLiveData()
    /**
     * Built lazily from environment's fudaoRetrofit() on first use.
     */
    private val repository by lazy { AccountRepository(environment.fudaoRetrofit()) }

    /**
     * 获取手机号
     */
    fun loadPhone() {
        // The subscription is handed to addDisposable; every user it emits that has a phone
        // updates phoneLiveData.
        addDisposable(environment.currentUserType().observe()
                .filter(NotNullFilter)
                .map(CastToUserInfoMapper)
                .subscribe(Consumer<User> {
                     // A null phone leaves any earlier value in phoneLiveData untouched.
                     if (it.phone != null) {
                         phoneLiveData.value = it.phone
                     }
                }))
    }

    fun changeMobilePassword(password : String) {
        repository.validateChangePhone(phoneLiveData.value!!,password).observeForever(object : ResultObserver<BaseResponse<BindMobile>>(){
            override fun onSuccess(model: BaseResponse<BindMobile>?) {
                // Success needs reply state 200 and data.result 0, e.g. state 200 with result 1
                // goes to the else branch.
                if (200 == model!!.state && 0 == model.data.result) {
                    // data.state is overwritten only on success, so observers can check it for
                    // 200.
                    model.data.state = 200
                    resultLiveData.value = model.data
                } else {
                    // Rejected replies are still posted, with data.state as received, along with a
                    // tip toast.
                    resultLiveData.value = model.data
                    ToastProvider.getManager().showText(AppInitializer.getInstance().application,AppInitializer.getInstance().application.getString(R.string.mi_baby_change_mobile_pwd_tips))
                }
            }

            // Network errors only show a toast and leave resultLiveData unchanged; no onApiError
            // override is given here.
            override fun onNetError(message: String?) {
                ToastProvider.getManager().showText(AppInitializer.getInstance().application,AppInitializer.getInstance().application.getString(R.string.mi_net_error))
            }
        })
    }

    private object NotNullFilter : Predicate<UserState> {
        override fun test(it: UserState): Boolean = it.isNotNull
    }
    /**
     * 转型
     */
    private object CastToUserInfoMapper : Function<UserState,User> {
        /**
         * Any UserState that is not a User throws ClassCastException here.
         */
        override fun apply(t: UserState): User = t as User
    }

}
