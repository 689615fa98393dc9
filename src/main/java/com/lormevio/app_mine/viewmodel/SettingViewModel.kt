/*
 * Reads and writes two preference flags, download-any and push, on the user held by
 * environment.currentUserType(). Each setter takes a snapshot of the user through a filter, cast
 * and capture chain, sets one flag and passes the user to update(). Each loader subscribes and
 * copies its flag into its LiveData on every emission.
 */
package com.lormevio.app_mine.viewmodel

import android.arch.lifecycle.MutableLiveData
import com.lormevio.lib_core.basic.BasicViewModel
import com.lormevio.lib_core.model.User
import io.reactivex.functions.Consumer
import java.util.concurrent.atomic.AtomicReference

/**
 * 设置里的个人偏好配置
 */
class SettingViewModel : BasicViewModel() {

    val downloadAnyState = MutableLiveData<Boolean>()

    val pushState = MutableLiveData<Boolean>()

    /**
     * The snapshot holds a user only if observe() emits during subscribe. Otherwise a fresh User()
     * gets the flag and is passed to update().
     */
    fun setDownloadAny(downAny: Boolean) {
        val reference = AtomicReference<User>()

        val disposable = environment.currentUserType().observe()
                .filter(SetDownloadFilter)
                .map(SetDownloadMapper)
                .subscribe(SetDownloadCapture(reference))
        addDisposable(disposable)

        val user = reference.get() ?: User()
        user.isHasDownAny = downAny
        environment.currentUserType().update(user)
    }

    /**
     * Sets downloadAnyState from isHasDownAny for every user emitted while subscribed. Assigning
     * value needs the emission to arrive on the main thread.
     */
    fun loadDownloadAny() {

        val disposable = environment.currentUserType().observe()
                .filter(DownloadStateFilter)
                .map(DownloadStateMapper)
                .subscribe(object : Consumer<User> {
                    override fun accept(t: User) {
                        downloadAnyState.value = t.isHasDownAny
                    }
                })
        addDisposable(disposable)
    }

    /**
     * Same snapshot-and-update sequence as setDownloadAny, changing only isHasOpenedPush.
     */
    fun setPush(push: Boolean) {
        val reference = AtomicReference<User>()

        val disposable = environment.currentUserType().observe()
                .filter(SetPushFilter)
                .map(SetPushMapper)
                .subscribe(SetPushCapture(reference))
        addDisposable(disposable)

        val user = reference.get() ?: User()
        user.isHasOpenedPush = push
        environment.currentUserType().update(user)
    }

    /**
     * Copies isHasOpenedPush into pushState for every user emitted while subscribed; this too
     * needs main-thread emissions.
     */
    fun loadPush() {
        val disposable = environment.currentUserType().observe()
                .filter(PushStateFilter)
                .map(PushStateMapper)
                .subscribe(object : Consumer<User> {
                    override fun accept(t: User) {
                        pushState.value = t.isHasOpenedPush
                    }
                })
        addDisposable(disposable)
    }
}
