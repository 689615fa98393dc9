package com.lormevio.app_mine.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import com.lormevio.app_mine.R
import com.lormevio.app_mine.bean.QuestionnaireBean
import com.lormevio.app_mine.db.PersonMenuDatabase
import com.lormevio.app_mine.repository.MineRepository2
import com.lormevio.lib_core.AppInitializer
import com.lormevio.lib_core.basic.BasicViewModel
import com.lormevio.lib_core.bean.BaseResponse
import com.lormevio.lib_core.bean.PersonInfo
import com.lormevio.lib_core.bean.PersonMenuBean
import com.lormevio.lib_core.bean.UnreadCount
import com.lormevio.lib_core.model.AppConfig
import com.lormevio.lib_core.model.ConfigState
import com.lormevio.lib_core.model.User
import com.lormevio.lib_core.model.UserAccount
import com.lormevio.lib_core.model.UserState
import com.lormevio.lib_core.resource.ResultObserver
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.atomic.AtomicReference

/**
 * 我的
 *
 * Feeds the Mine tab's two zipped streams. The menu pair (the stored user, the menu saved in
 * PersonMenuDatabase) is rebuilt from the stores; the six answers (tips, user info, grid, list, list messages, wisdom)
 * come from the server. Every load puts exactly one item on each stream it feeds, a failed or
 * skipped request included (as NOTHING, which the tab's type checks pass over), so the zips keep
 * pairing answers of the same load.
 */
class PersonViewModel : BasicViewModel() {

    companion object {
        /**
         * Position codes of the tab's three server-configured blocks (positionType 0, as the main
         * screen's tab icons).
         */
        private const val CENTER_CODE = "APPMINECENTER"
        private const val BOTTOM_CODE = "APPMINEBOTTOM"
        private const val MESSAGE_CODE = "APPMINEMESSAGE"

        private val NOTHING = Any()
    }

    private val repository: MineRepository2 by lazy {
        MineRepository2(environment.fudaoRetrofit(), environment.tikuRetrofit())
    }

    private val menuDatabase: PersonMenuDatabase by lazy {
        PersonMenuDatabase.getInstance(AppInitializer.getInstance().application)
    }

    private val menuConfig = PublishSubject.create<UserState>()
    private val menuList = PublishSubject.create<List<PersonMenuBean>>()

    private val tips = PublishSubject.create<Any>()
    private val userInfo = PublishSubject.create<Any>()
    private val centerConfig = PublishSubject.create<Any>()
    private val bottomConfig = PublishSubject.create<Any>()
    private val messageConfig = PublishSubject.create<Any>()
    private val wisdom = PublishSubject.create<Any>()

    private val toolbarName = MutableLiveData<String>()
    private val unreadCount = MutableLiveData<Int>()
    private val voiceUrl = MutableLiveData<String>()

    fun menuConfigObservable(): Observable<UserState> = menuConfig

    fun menuListObservable(): Observable<List<PersonMenuBean>> = menuList

    fun tipsObservable(): Observable<Any> = tips

    fun userInfoObservable(): Observable<Any> = userInfo

    fun centerConfigObservable(): Observable<Any> = centerConfig

    fun bottomConfigObservable(): Observable<Any> = bottomConfig

    fun messageConfigObservable(): Observable<Any> = messageConfig

    fun wisdomObservable(): Observable<Any> = wisdom

    fun toolbarNameLiveData(): LiveData<String> = toolbarName

    /**
     * Null when the count could not be fetched.
     */
    fun unreadCountLiveData(): LiveData<Int> = unreadCount

    /**
     * The questionnaire code, which the web entries carry as their code parameter.
     */
    fun voiceUrlLiveData(): LiveData<String> = voiceUrl

    fun isLoggedIn(): Boolean = UserAccount.isLoggedIn()

    fun checkLogin(): Boolean = hasValidUserType()

    fun currentUserId(): String = currentUser()?.userId ?: ""

    /**
     * The phone number, offered to the feedback screen as the contact.
     */
    fun contactInfo(): String = UserAccount.getPhone() ?: ""

    /**
     * The textbook version chosen on the practice tab, which the error record is opened with;
     * 0 before one is chosen.
     */
    fun exerciseId(): Long = (currentConfig()?.getmVersionInfo()?.versionId ?: 0).toLong()

    /**
     * "userId_millis" of the last closed grade bubble, empty before the first.
     */
    fun gradeRecord(): String = currentConfig()?.clickTime ?: ""

    fun closePop() {
        val config = currentConfig() ?: AppConfig()
        config.clickTime = currentUserId() + "_" + System.currentTimeMillis()
        environment.currentConfigType().update(config)
    }

    /**
     * Replaces the menu saved in PersonMenuDatabase with a copy of this one (the tab clears its
     * list when the next answer arrives). Saves and loads run in turn on one thread.
     */
    fun saveMenu(menu: List<PersonMenuBean>) {
        val copy = ArrayList(menu)
        addDisposable(Completable.fromAction {
            menuDatabase.runInTransaction { menuDatabase.personMenuDao().deleteAll(); menuDatabase.personMenuDao().insertAll(copy) }
        }.subscribeOn(Schedulers.single()).subscribe({}, { it.printStackTrace() }))
    }

    fun saveUserInfo(info: PersonInfo) {
        val user = currentUser() ?: User()
        user.person = info
        environment.currentUserType().update(user)
        toolbarName.value = displayName(user)
    }

    /**
     * The menu pair from the stores: the current user (with its error count) and the menu saved
     * in PersonMenuDatabase, empty before one is saved.
     */
    fun loadMenuData() {
        menuConfig.onNext(currentUserState())
        addDisposable(Single.fromCallable { menuDatabase.personMenuDao().all }.subscribeOn(Schedulers.single())
                .subscribe({ menuList.onNext(it) }, { menuList.onNext(emptyList()) }))
    }

    fun loadLocalMenu() {
        loadMenuData()
    }

    /**
     * The toolbar name and the unread count as stored.
     */
    fun loadUserData() {
        val user = currentUser()
        toolbarName.value = displayName(user)
        unreadCount.value = user?.unReadMessage ?: 0
    }

    /**
     * Rebuilds the tab from the stores after a load, so the saved menu gets its counts back.
     */
    fun reload() {
        loadMenuData()
        loadUserData()
    }

    fun loadAll() {
        refresh(!isLoggedIn())
    }

    /**
     * Only what changes between two visits close together: the unread count.
     */
    fun loadPart() {
        if (isLoggedIn()) loadUnreadCount()
    }

    /**
     * The six answers; a guest is not asked for the user info, the tips on it or the unread count.
     */
    fun refresh(guest: Boolean) {
        if (guest) {
            tips.onNext(NOTHING)
            userInfo.onNext(NOTHING)
        } else {
            repository.getFirstPage().observeForever(Forward(tips))
            repository.getMineInfo().observeForever(Forward(userInfo))
        }
        repository.getPositionVersionList(0, CENTER_CODE).observeForever(Forward(centerConfig))
        repository.getPositionVersionList(0, BOTTOM_CODE).observeForever(Forward(bottomConfig))
        repository.getPositionVersionDetail(0, MESSAGE_CODE).observeForever(Forward(messageConfig))
        repository.getSecondPage().observeForever(Forward(wisdom))
        if (!guest) loadUnreadCount()
    }

    fun loadSuggestData() {
        if (!isLoggedIn()) return
        repository.getQuestionnaire().observeForever(object : ResultObserver<BaseResponse<QuestionnaireBean>>() {
            override fun onSuccess(model: BaseResponse<QuestionnaireBean>?) {
                if (model != null && 200 == model.state && model.data != null) {
                    voiceUrl.value = model.data.questionnaireCode
                }
            }

            override fun onApiError(message: String?) {
            }
        })
    }

    private fun loadUnreadCount() {
        repository.getCityList().observeForever(object : ResultObserver<BaseResponse<UnreadCount>>() {
            override fun onSuccess(model: BaseResponse<UnreadCount>?) {
                if (model != null && 200 == model.state && model.data != null) {
                    val user = currentUser() ?: User()
                    user.unReadMessage = model.data.unread
                    environment.currentUserType().update(user)
                    unreadCount.value = model.data.unread
                } else {
                    unreadCount.value = null
                }
            }

            override fun onApiError(message: String?) {
                unreadCount.value = null
            }

            override fun onNetError(message: String?) {
                unreadCount.value = null
            }
        })
    }

    private fun displayName(user: User?): String {
        val name = user?.person?.username
        return if (name.isNullOrEmpty()) AppInitializer.getInstance().application.getString(R.string.mi_person_login) else name
    }

    private fun currentUserState(): UserState {
        val reference = AtomicReference<UserState>()
        addDisposable(environment.currentUserType().observe().take(1).subscribe { reference.set(it) })
        return reference.get()
    }

    private fun currentUser(): User? = currentUserState() as? User

    private fun currentConfig(): AppConfig? {
        val reference = AtomicReference<ConfigState>()
        addDisposable(environment.currentConfigType().observe().take(1).subscribe { reference.set(it) })
        return reference.get() as? AppConfig
    }

    /**
     * Puts one answer on its stream: the data of a 200 answer, otherwise NOTHING. Errors are not
     * shown here; the tab falls back on what it has.
     */
    private class Forward<T>(private val stream: PublishSubject<Any>) : ResultObserver<BaseResponse<T>>() {
        override fun onSuccess(model: BaseResponse<T>?) {
            val data = model?.data
            stream.onNext(if (model != null && 200 == model.state && data != null) data else NOTHING)
        }

        override fun onApiError(message: String?) {
            stream.onNext(NOTHING)
        }

        override fun onNetError(message: String?) {
            stream.onNext(NOTHING)
        }

        override fun onDataInvalid() {
            stream.onNext(NOTHING)
        }

        override fun onTimeout() {
            stream.onNext(NOTHING)
        }
    }
}
