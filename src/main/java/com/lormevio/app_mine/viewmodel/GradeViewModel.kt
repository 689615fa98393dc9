/*
 * Uploads grade and class names for the current user or for a child through ClassRepository, and
 * on a 200 state posts the server message to gradeState and shows a success toast. Only the
 * current-user upload also copies the names into the cached user through saveGradeInfo. Any other
 * state does nothing: no toast and no gradeState change. Network errors show a fixed error toast.
 * saveGradeInfo is public and reads the user by subscribing to currentUserType().observe().
 */
package com.lormevio.app_mine.viewmodel

import android.arch.lifecycle.MutableLiveData
import com.lormevio.app_mine.R
import com.lormevio.app_mine.repository.ClassRepository
import com.lormevio.lib_core.AppInitializer
import com.lormevio.lib_core.basic.BasicViewModel
import com.lormevio.lib_core.model.User
import com.lormevio.lib_core.resource.ResultObserver
import com.lormevio.lib_core.bean.BaseResponse
import com.ui.toast.ToastProvider
import java.util.concurrent.atomic.AtomicReference

class GradeViewModel : BasicViewModel() {

    /**
     * Carries the response message rather than the state code and is set only on success, so
     * observers get nullable text.
     */
    private val gradeState: MutableLiveData<Any?> = MutableLiveData()

    /**
     * 获取年级档案上传的结果
     * */
    fun getGradeState(): MutableLiveData<Any?> = gradeState

    private val repository by lazy {
        ClassRepository(environment.fudaoRetrofit())
    }

    /**
     * 上传年级信息
     * @param gradeName，年级
     * @param className，班级
     * */
    fun uploadGrade(gradeName: String, className: String) {
        // The observer is attached with observeForever and is not removed in this class.
        repository.modifyUserClass(gradeName, className).observeForever(object :
            ResultObserver<BaseResponse<Any>>() {
            override fun onSuccess(model: BaseResponse<Any>?) {
                when (model!!.state) {
                    200 -> {
                        // setValue notifies active observers immediately, so they run before
                        // saveGradeInfo has stored the new names on the cached user.
                        gradeState.value = model.message
                        saveGradeInfo(gradeName, className)
                        ToastProvider.getManager().showText(
                            AppInitializer.getInstance().application,
                            AppInitializer.getInstance().application.getString(
                                R.string.mi_username_upload_success
                            )
                        )
                    }
                    else -> {
                    }
                }
            }

            override fun onNetError(message: String?) {
                ToastProvider.getManager().showText(
                    AppInitializer.getInstance().application,
                    AppInitializer.getInstance().application.getString(R.string.mi_net_error)
                )
            }
        })
    }
    /**
     * Sends childId as the third argument to modifyChildClass; it shares gradeState with
     * uploadGrade, so an observer cannot tell which upload a posted message came from.
     */
    fun uploadGradeForChild(gradeName: String, className: String,childId:String) {
        repository.modifyChildClass(gradeName, className,childId).observeForever(object :
            ResultObserver<BaseResponse<Any>>() {
            override fun onSuccess(model: BaseResponse<Any>?) {
                when (model!!.state) {
                    200 -> {
                        gradeState.value = model.message
                        ToastProvider.getManager().showText(
                            AppInitializer.getInstance().application,
                            AppInitializer.getInstance().application.getString(
                                R.string.mi_username_upload_success
                            )
                        )
                    }
                    else -> {
                    }
                }
            }

            override fun onNetError(message: String?) {
                ToastProvider.getManager().showText(
                    AppInitializer.getInstance().application,
                    AppInitializer.getInstance().application.getString(R.string.mi_net_error)
                )
            }
        })
    }

    /**
     * Both parameters are nullable but force-unwrapped inside the person block, so a null name
     * throws only when the user has a person.
     */
    fun saveGradeInfo(gradeName: String?, className: String?) {
        var user: User?
        AtomicReference<User>().also {
            addDisposable(environment.currentUserType().observe().filter {
                return@filter it.isNotNull()
            }.map {
                it as User
            }.subscribe({ user -> it.set(user) }))
            // Non-null only if observe() emitted during subscribe; otherwise a new User is used.
            user = it.get()
        }
        if (null == user) {
            user = User()
        }
        // When person is null, nothing is updated and update() is not called, unlike the WeChat and
        // phone saves.
        user?.person?.let {
            it.gradeName = gradeName!!
            it.className = className!!
            environment.currentUserType().update(user!!)
        }
    }
}
