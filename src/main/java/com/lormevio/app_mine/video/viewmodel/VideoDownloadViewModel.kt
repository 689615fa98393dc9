/*
 * Holds LiveData state for a download screen. checkDownloadState subscribes to the current user
 * state and publishes whether that user has downloaded anything into hasDownloaded.
 */
package com.lormevio.app_mine.video.viewmodel

import android.annotation.SuppressLint
import android.arch.lifecycle.MutableLiveData
import com.lormevio.lib_core.basic.BasicViewModel
import com.lormevio.lib_core.model.User
import com.lormevio.lib_core.model.UserState
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate

class VideoDownloadViewModel : BasicViewModel() {

    companion object {

    }

    val downloadCount: MutableLiveData<Int> = MutableLiveData()
    val selectCount: MutableLiveData<Int> = MutableLiveData()
    val title: MutableLiveData<String> = MutableLiveData()
    val selectAll: MutableLiveData<Boolean> = MutableLiveData()
    val loading: MutableLiveData<Boolean> = MutableLiveData()
    val hasDownloaded: MutableLiveData<Boolean> = MutableLiveData()

    @SuppressLint("CheckResult")
    fun checkDownloadState() {
        // The subscription is registered through addDisposable. States for which isNotNull() is
        // false are dropped before CastToNetInfo turns each remaining state into a User.
        addDisposable(environment.currentUserType().observe()
                .filter(NotNullPredicate)
                .map(CastToNetInfo)
                .subscribe {
                    hasDownloaded.value = it.isHasDownAny
                })
    }

    private object NotNullPredicate : Predicate<UserState> {
        override fun test(it: UserState): Boolean {
            return it.isNotNull()
        }
    }


    /**
     * The unchecked cast throws ClassCastException if a UserState that passes the filter is not a
     * User.
     */
    private object CastToNetInfo : Function<UserState, User> {
        override fun apply(t: UserState): User {
            return t as User
        }
    }
}
