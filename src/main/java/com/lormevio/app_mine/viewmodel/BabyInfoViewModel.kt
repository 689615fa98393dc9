/*
 * Adds a child's details through MineRepository, then refreshes the stored user so later screens
 * see the new profile. addBaby sends the form parts and optional file. On a good reply it records
 * childId, shows a toast and calls saveUserInfo. saveUserInfo fetches person info, merges userId,
 * phone and person into the current User and writes it back through environment.currentUserType().
 * stateLiveData carries the outcome: -200 for a failed or rejected add, or the profile reply's
 * state once the stored user is updated.
 */
package com.lormevio.app_mine.viewmodel

import android.arch.lifecycle.MutableLiveData
import com.lormevio.app_mine.R
import com.lormevio.app_mine.bean.BabyInfo
import com.lormevio.app_mine.repository.MineRepository
import com.lormevio.lib_core.AppInitializer
import com.lormevio.lib_core.basic.BasicViewModel
import com.lormevio.lib_core.bean.PersonInfo
import com.lormevio.lib_core.bean.BaseResponse
import com.lormevio.lib_core.model.User
import com.lormevio.lib_core.model.UserState
import com.lormevio.lib_core.resource.ResultObserver
import com.ui.toast.ToastProvider
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.util.concurrent.atomic.AtomicReference

class BabyInfoViewModel : BasicViewModel() {
    val stateLiveData : MutableLiveData<Int> = MutableLiveData()
    var childId : String = ""
    /**
     * Created on first access rather than at construction, from environment's fudaoRetrofit().
     */
    private val repository by lazy { MineRepository(environment.fudaoRetrofit()) }

    /**
     * 添加宝宝信息接口
     */
    fun addBaby(babyName : RequestBody, babySex : RequestBody,
                birthday : RequestBody, qq : RequestBody?, region : RequestBody?,
                latitude : RequestBody?, longitude : RequestBody?, nick : RequestBody?,
                openId : RequestBody?, lastName : RequestBody?, firstName : RequestBody?,
                personImage : RequestBody?, personWhats : RequestBody?, file : MultipartBody.Part?) {
        // Only babyName, babySex and birthday are required; each other part may be null and is
        // passed through as is. observeForever delivers results without a lifecycle owner.
        repository.addChildInfo(babyName,babySex,birthday,qq,region,latitude,
                longitude,nick,openId,lastName,firstName,personImage,personWhats,
                file).observeForever(object : ResultObserver<BaseResponse<BabyInfo>>(){
            override fun onSuccess(model: BaseResponse<BabyInfo>?) {
                // Success needs both state 200 and a non-null body. Any other reply sets
                // stateLiveData to -200.
                if (200 == model!!.state &&  model.data != null) {
                    // childId is stored as text, e.g. a childId of 42 becomes "42". This branch
                    // does not set stateLiveData itself; it becomes 200 only after saveUserInfo's
                    // profile fetch succeeds.
                    childId = "" + model.data.childId
                    saveUserInfo()
                    ToastProvider.getManager().showText(AppInitializer.getInstance().application,
                            AppInitializer.getInstance().application.getString(R.string.mi_baby_add_success))
                } else {
                    stateLiveData.value = -200
                }
            }

            // A network error shows a toast as well, while an API error below only sets -200.
            override fun onNetError(message: String?) {
                stateLiveData.value = -200
                ToastProvider.getManager().showText(AppInitializer.getInstance().application,
                        AppInitializer.getInstance().application.getString(R.string.mi_net_error))
            }

            override fun onApiError(message: String?) {
                stateLiveData.value = -200
            }
        })


    }

    /**
     * 保存用户数据
     */
    private fun saveUserInfo() {
        // If the profile reply is not 200 with data, nothing is merged and stateLiveData keeps its
        // previous value.
        repository.getUserInfo().observeForever(object : ResultObserver<BaseResponse<PersonInfo>>(){
            override fun onSuccess(model: BaseResponse<PersonInfo>?) {
                if (200 == model!!.state && model.data != null) {
                    val reference = AtomicReference<User>()
                    // reference only holds a user if observe() delivers one during subscribe. The
                    // value is read right after subscribing.
                    addDisposable(environment.currentUserType().observe()
                            .filter(NotNullFilter)
                            .map(CastToUserInfoMapper)
                            .subscribe(ReferenceSetter(reference)))
                    // With no user delivered a new User is used, so the fields below are always
                    // written to some object.
                    val user : User = reference.get() ?: User()
                    user.userId = model.data.userId
                    user.phone = model.data.phone
                    user.person = model?.data
                    // Writing the user back lets every observe() subscriber see the new userId, phone
                    // and person.
                    environment.currentUserType().update(user)
                    // Set after the user store is updated, so observers of stateLiveData can read
                    // the refreshed user; on this path the value is always 200.
                    stateLiveData.value = model.state
                }
            }
        })
    }

    /**
     * 检查登录状态
     */
    private object NotNullFilter : Predicate<UserState> {
        /**
         * Passes only states whose isNotNull is true, so the cast in CastToUserInfoMapper never
         * sees the others.
         */
        override fun test(it: UserState): Boolean = it.isNotNull
    }
    /**
     * 转型
     */
    private object CastToUserInfoMapper : Function<UserState,User>{
        /**
         * Every state that passes the filter is treated as a User; any other UserState type throws
         * ClassCastException here.
         */
        override fun apply(it: UserState): User = it as User
    }
    /**
     * Set Reference of User
     */
    private class ReferenceSetter(val reference : AtomicReference<User>) : Consumer<User> {
        /**
         * Each emitted User replaces the previous one, so the reference ends up with the last
         * emission.
         */
        override fun accept(it: User) {
           reference.set(it)
        }
    }
}
