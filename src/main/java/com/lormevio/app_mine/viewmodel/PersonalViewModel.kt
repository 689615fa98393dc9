/*
 * Handles edits to the parent and child profiles. Each action sends a request through
 * ProfileRepository. On a reply with state 200, it posts the result to a LiveData for the view and
 * patches the stored current user through updatePerson or updateChild, which save it back with
 * update. Network failures show the mi_net_error toast. Portrait uploads also record the local
 * file path in TextCache under a key built from userId, which only loadUser fills in, so loadUser
 * should run before any upload.
 */
package com.lormevio.app_mine.viewmodel

import android.annotation.SuppressLint
import android.arch.lifecycle.MutableLiveData
import com.lormevio.app_mine.R
import com.lormevio.app_mine.bean.Portrait
import com.lormevio.app_mine.other.PersonPortraitCacheKey
import com.lormevio.app_mine.other.TextCache
import com.lormevio.app_mine.repository.ProfileRepository
import com.lormevio.lib_core.AppInitializer
import com.lormevio.lib_core.basic.BasicViewModel
import com.lormevio.lib_core.bean.BaseResponse
import com.lormevio.lib_core.model.User
import com.lormevio.lib_core.resource.ResultObserver
import com.ui.toast.ToastProvider
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.atomic.AtomicReference

class PersonalViewModel : BasicViewModel() {
    @SuppressLint("SimpleDateFormat")
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)

    /**
     * The repository is built on first use from environment.fudaoRetrofit().
     */
    private val repository: ProfileRepository by lazy {
        ProfileRepository(environment.fudaoRetrofit())
    }

    val parentPicLiveData = MutableLiveData<Portrait>()
    val childPicLiveData = MutableLiveData<Portrait>()
    val sexLiveData = MutableLiveData<Any>()
    val birthdayLiveData = MutableLiveData<Any>()
    val userLiveData = MutableLiveData<User>()
    val stateLiveData = MutableLiveData<Any>()

    /**
     * Stays empty until loadUser receives a user with a non-empty id, and it is the suffix of
     * every portrait cache key.
     */
    var userId = ""

    /**
     * 上传头像
     */
    fun uploadParentPic(part: MultipartBody.Part, filePath: String) {
        // model is dereferenced with !!, so a null reply throws, and only state 200 counts as
        // success.
        repository.uploadAvatar(part).observeForever(object : ResultObserver<BaseResponse<Portrait>>() {
            override fun onSuccess(model: BaseResponse<Portrait>?) {
                if (200 == model!!.state) {
                    // The file path is cached under the prefix followed by userId, so with userId
                    // "15" the key is portraitCacheKey + "15".
                    TextCache.getInstance().putText(PersonPortraitCacheKey.portraitCacheKey + userId, filePath)
                    parentPicLiveData.value = model.data
                    // Passing "" and -1 leaves every other field untouched, so only headPic and
                    // picPrefix change on the stored user.
                    updatePerson(model.data, "", "", -1, "", "", "")
                } else {
                    ToastProvider.getManager().showText(AppInitializer.getInstance().application,model.message)
                }
            }

            override fun onNetError(message: String?) {
                ToastProvider.getManager().showText(AppInitializer.getInstance().application,AppInitializer.getInstance().application.getString(R.string.mi_net_error))
            }
        })
    }

    /**
     * 更新性别
     */
    fun updateSex(sex: String) {
        repository.updateSex(sex).observeForever(object : ResultObserver<BaseResponse<Any>>() {
            override fun onSuccess(model: BaseResponse<Any>?) {

                if (200 == model!!.state) {
                    sexLiveData.value = model.message
                    // sex must be a decimal integer string, because toInt throws otherwise. A
                    // value of "-1" would leave the stored sex unchanged, because updatePerson
                    // treats -1 as no change.
                    updatePerson(null, "", "", sex.toInt(), "", "", "")
                } else {
                    ToastProvider.getManager().showText(AppInitializer.getInstance().application,model.message)
                }
            }

            override fun onNetError(message: String?) {
                ToastProvider.getManager().showText(AppInitializer.getInstance().application,AppInitializer.getInstance().application.getString(R.string.mi_net_error))
            }
        })
    }

    /**
     * 更新生日
     */
    fun updateBirthday(birthday: String) {
        repository.updateBirthday(birthday).observeForever(object : ResultObserver<BaseResponse<Any>>() {
            override fun onSuccess(model: BaseResponse<Any>?) {

                // A reply with any other state is dropped here with no toast, unlike in updateSex.
                if (200 == model!!.state) {
                    birthdayLiveData.value = model.message
                    // Only birthdayFormat is set, and the string is passed to it as given.
                    updatePerson(null, "", birthday, -1, "", "", "")
                }
            }

            override fun onNetError(message: String?) {
                ToastProvider.getManager().showText(AppInitializer.getInstance().application,AppInitializer.getInstance().application.getString(R.string.mi_net_error))
            }
        })
    }

    /**
     * 上传头像
     */
    fun uploadChildPic(part: MultipartBody.Part, childId: RequestBody, id: String, filePath: String){
        repository.uploadChildAvatar(part, childId).observeForever(object : ResultObserver<BaseResponse<Portrait>>() {
            override fun onSuccess(model: BaseResponse<Portrait>?) {
                if (200 == model!!.state) {
                    // The child key appends the child id after userId, so userId "15" and id "3"
                    // give portraitCacheKey + "153".
                    TextCache.getInstance().putText(PersonPortraitCacheKey.portraitCacheKey + userId + id, filePath)
                    childPicLiveData.value = model.data
                    ToastProvider.getManager().showText(AppInitializer.getInstance().application,AppInitializer.getInstance().application.getString(R.string.mi_username_upload_success))
                    // id is also the value matched against childId in updateChild, so it must be a
                    // decimal integer string.
                    updateChild(id, model.data, "", "", "", "")
                }
            }

            override fun onNetError(message: String?) {
                ToastProvider.getManager().showText(AppInitializer.getInstance().application,AppInitializer.getInstance().application.getString(R.string.mi_net_error))
            }
        })
    }

    /**
     *  加载用户信息
     */
    fun loadUser() {
        addDisposable(environment.currentUserType()
                .observe().filter { it.isNotNull() }
                .map { it as User}.subscribe{
                    // Users with a null or empty userId are skipped, which keeps the previous
                    // userId and userLiveData value.
                    if(!it.userId.isNullOrEmpty()){
                        userId = it.userId
                        userLiveData.value = it
                    }

                })
    }

    /**
     *  更新用户信息
     */
    fun updatePerson(portrait: Portrait?, username: String?, birthday: String?, sex: Int, schoolName: String?, gradeName: String?, className: String?){
        // The current user is obtained by subscribing and then reading the reference at once. It
        // holds a user only if the subscription delivers one during subscribe; otherwise a new
        // User() is used. The subscription is kept through addDisposable, so later emissions keep
        // overwriting the reference.
        val reference = AtomicReference<User>()
        addDisposable(environment.currentUserType()
                .observe().filter { it.isNotNull() }
                .map { it as User}.subscribe{
                    reference.set(it)
                })
        val u = reference.get() ?: User()
        val person = u.person
        // A null or empty string and a sex of -1 mean keep the current value, and a null person
        // means nothing is changed or saved. For example, updatePerson(null, "abc", "", 2, "", "",
        // "") sets only username and sex.
        if(person != null){
            if(portrait != null){
                person?.headPic = portrait.headPic
                person.picPrefix = portrait.basePrefix
            }
            if(!username.isNullOrEmpty()){
                person.username = username!!
            }

            // Any exception thrown while setting birthdayFormat is swallowed, so the remaining
            // fields are still applied and the user is still saved.
            try {
                if(!birthday.isNullOrEmpty()){
                    person?.birthdayFormat = birthday!!
                }
            } catch (e: Exception) {
            }

            if(-1 != sex){
                person?.sex = sex
            }

            if(!schoolName.isNullOrEmpty()){
                person?.schoolName = schoolName!!
            }

            if(!gradeName.isNullOrEmpty()){
                person?.gradeName = gradeName!!
            }

            if(!className.isNullOrEmpty()){
                person?.className = className!!
            }

            // Saves the same User object that was read, now carrying the changed person fields.
            environment.currentUserType().update(u)
        }
    }

    /**
     *  更新孩子信息
     */
    fun updateChild(childId: String, portrait: Portrait?, username: String?, schoolName: String?,
                    gradeName: String?, className: String?) {
        val reference = AtomicReference<User>()
        addDisposable(environment.currentUserType()
                .observe().filter { it.isNotNull() }
                .map { it as User}.subscribe{
                    reference.set(it)
                })
        val u = reference.get() ?: User()

        val person = u.person
        // Nothing happens when person is null or childId is empty. A non-numeric childId makes
        // toInt throw inside the loop.
        if(person != null && childId.isNotEmpty()){
            person.childList?.forEach { child ->
                if(child.childId == childId.toInt()){
                    if(portrait != null){
                        child.headPic = portrait.headPic
                    }
                    if(!username.isNullOrEmpty()){
                        child.username = username!!
                    }

                    if(!schoolName.isNullOrEmpty()){
                        child.schoolName = schoolName!!
                    }

                    if(!gradeName.isNullOrEmpty()){
                        child.gradeName = gradeName!!
                    }

                    if(!className.isNullOrEmpty()){
                        child.className = className!!
                    }
                }

            }

            // The user is saved even when no child matched.
            environment.currentUserType().update(u)
        }
    }

    /**
     *  退出登录
     */
    fun logout() {
        repository.getProfileInfo().observeForever(object : ResultObserver<BaseResponse<Any>>() {
            override fun onSuccess(model: BaseResponse<Any>?) {
                if (200 == model!!.state) {
                    // The stored user is deleted (and the login screen opened) only when state is
                    // 200; API and network errors post 0 and keep it.
                    environment.currentUserType().navigateToLogin()
                    // Posts 200, the only non-zero value this LiveData receives.
                    stateLiveData.value = model.state
                }
            }

            // API errors post 0 without a toast, while network errors also show mi_net_error.
            override fun onApiError(message: String?) {
               stateLiveData.value = 0
            }

            override fun onNetError(message: String?) {
                stateLiveData.value = 0
                ToastProvider.getManager().showText(AppInitializer.getInstance().application,AppInitializer.getInstance().application.getString(R.string.mi_net_error))
            }
        })
    }
}
