/*
 * Sends a username update to the server through ChildInfoRepository, and on a reply whose state is
 * 200 it publishes the name in usernameLiveData and shows a success toast. Both upload methods
 * follow the same path. They differ only in whether a child id is sent. A network error shows a
 * toast and leaves the LiveData untouched.
 */
package com.lormevio.app_mine.viewmodel

import android.arch.lifecycle.MutableLiveData
import com.lormevio.app_mine.R
import com.lormevio.app_mine.repository.ChildInfoRepository
import com.lormevio.lib_core.AppInitializer
import com.lormevio.lib_core.basic.BasicViewModel
import com.lormevio.lib_core.bean.BaseResponse
import com.lormevio.lib_core.resource.ResultObserver
import com.ui.toast.ToastProvider

class WriteViewModel : BasicViewModel(){

    val usernameLiveData = MutableLiveData<String>()

    /**
     * The repository is created on the first upload, so the Retrofit instance from environment is
     * only requested once a method here is called.
     */
    private val writeRepository by lazy { ChildInfoRepository(environment.fudaoRetrofit()) }

    fun uploadUsername(username:String){

        writeRepository.getByUsername(username).observeForever(object : ResultObserver<BaseResponse<Any>>(){
            override fun onSuccess(model: BaseResponse<Any>?) {
                // Any state other than 200 leaves usernameLiveData as it was and shows no toast.
                if (200 == model!!.state ){
                    usernameLiveData.value = username
                    ToastProvider.manager.showText(AppInitializer.getInstance().application,AppInitializer.getInstance().application.getString(R.string.mi_username_upload_success))
                }
            }

            // The error text s is not shown; the toast always uses the fixed network-error string.
            override fun onNetError(s: String?) {
                ToastProvider.manager.showText(AppInitializer.getInstance().application,AppInitializer.getInstance().application.getString(R.string.mi_net_error))
            }
        })
    }

    /**
     * Same flow as uploadUsername, but the request also carries childId.
     */
    fun uploadUsernameForChild(username:String,childId:String){

        writeRepository.getByUsernameAndChildId(username,childId).observeForever(object : ResultObserver<BaseResponse<Any>>(){
            override fun onSuccess(model: BaseResponse<Any>?) {
                if (200 == model!!.state ){
                    usernameLiveData.value = username
                    ToastProvider.manager.showText(AppInitializer.getInstance().application,AppInitializer.getInstance().application.getString(R.string.mi_username_upload_success))
                }
            }

            override fun onNetError(s: String?) {
                ToastProvider.manager.showText(AppInitializer.getInstance().application,AppInitializer.getInstance().application.getString(R.string.mi_net_error))
            }
        })

    }
}
