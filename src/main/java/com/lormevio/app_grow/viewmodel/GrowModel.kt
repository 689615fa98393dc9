/*
 * Loads a user's growth info, weekly and monthly rankings, a province list and a tips text from
 * GrowthRepository, and publishes each through its own LiveData for the screen. refreshGrowData is
 * the entry point: it reads the current user state once, shows any grow data cached on that user
 * at once, and requests only the parts that are missing or whose stored expiry time has passed.
 * Every successful load copies its result into the shared growData object, then calls
 * saveGrowData, which attaches growData to the user and updates the user state. Failed requests
 * set the matching LiveData to null, except provinces, which keep their last value.
 */
package com.lormevio.app_grow.viewmodel

import android.arch.lifecycle.MutableLiveData
import com.blankj.utilcode.util.NetworkUtils
import com.lormevio.app_grow.repository.GrowthRepository
import com.lormevio.app_grow.tip.BottomTipBean
import com.lormevio.app_grow.other.CalendarUtil
import com.lormevio.lib_core.basic.BasicViewModel
import com.lormevio.lib_core.bean.GrowBaseBean
import com.lormevio.lib_core.bean.GrowBean
import com.lormevio.lib_core.bean.Province
import com.lormevio.lib_core.bean.ProvinceData
import com.lormevio.lib_core.bean.RankBean
import com.lormevio.lib_core.bean.BaseResponse
import com.lormevio.lib_core.model.User
import com.lormevio.lib_core.model.UserState
import com.lormevio.lib_core.n.schedulers.SchedulersTransformerProvider
import com.lormevio.lib_core.resource.ResultObserver
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import java.util.concurrent.atomic.AtomicReference

class GrowModel : BasicViewModel() {

    /**
     * Built once, on first use, from environment.fudaoRetrofit(); getGrowApi returns this same
     * instance for every request.
     */
    private val repositoryLazy: GrowthRepository by lazy {
        GrowthRepository(environment.fudaoRetrofit())
    }

    /**
     * One GrowBean fills up across all loads and is written to the user whole, so each part must
     * be copied in here before the next save, or that save leaves it out.
     */
    private val growData = GrowBean()

    val userIdLive = MutableLiveData<Int>()
    /**
     * Stays -1 until refreshGrowData finds a user with a non-empty userId; then it holds
     * user.userType.
     */
    var selectedIndex: Int = -1
    var schoolName = ""

    val growBaseLive = MutableLiveData<GrowBaseBean>()
    val tipsLive = MutableLiveData<String>()
    val provinceLive = MutableLiveData<List<Province>>()
    val weekRankLive = MutableLiveData<RankBean>()
    val monthRankLive = MutableLiveData<RankBean>()

    /**
     * Set to 0 by loadGrowInfo when the device has no connection; no other value is set in this
     * class.
     */
    val networkState = MutableLiveData<Int>()

    /**
     * 获取成长数据
     */
    fun loadGrowBase(userId: Int) {
        getGrowApi().getUserGrowthBaseInfo(userId).observeForever(object : ResultObserver<BaseResponse<GrowBaseBean>>() {
            override fun onSuccess(model: BaseResponse<GrowBaseBean>?) {
                // The value is published before state is checked, so a non-200 reply still shows
                // its data, but only a 200 reply with data is cached and saved.
                growBaseLive.value = model!!.data
                if (200 == model.state && model.data != null) {
                    growData.setGrowBase(model.data)
                    println("saveGrowData==========getUserGrowthBaseInfo()")
                    saveGrowData()
                }
            }

            override fun onApiError(msg: String?) {
                super.onApiError(msg)
                growBaseLive.value = null
            }

            override fun onNetError(msg: String?) {
                growBaseLive.value = null
            }
        })
    }


    fun loadWeekRank(userId: Int, growId: Int) {
        // The third argument picks the ranking period: 0 here for weekly, 1 in loadMonthRank for
        // monthly.
        getGrowApi().getGrowthRank(userId, growId, 0).observeForever(object : ResultObserver<BaseResponse<RankBean>>() {
            override fun onSuccess(model: BaseResponse<RankBean>?) {
                if (200 == model!!.state && model.data != null) {
                    // Only the growId 0 ranking is cached with an expiry and saved; other ids are
                    // published to weekRankLive only.
                    if (growId == 0) {
                        // needRequestTime becomes an absolute time: now plus the span from
                        // calculateNextRequestTime, which refreshGrowData later compares with the
                        // clock.
                        model.data.needRequestTime = System.currentTimeMillis() + calculateNextRequestTime(0)
                        growData.setWeekRank(model.data)
                        println("saveGrowData==========growthWeekRank()")
                        saveGrowData()
                    }
                    weekRankLive.value = model.data
                }
            }

            override fun onApiError(msg: String?) {
                super.onApiError(msg)
                weekRankLive.value = null
            }

            override fun onNetError(msg: String?) {
                weekRankLive.value = null
            }
        })
    }

    fun loadMonthRank(userId: Int, growId: Int) {
        getGrowApi().getGrowthRank(userId, growId, 1).observeForever(object : ResultObserver<BaseResponse<RankBean>>() {
            override fun onSuccess(model: BaseResponse<RankBean>?) {
                if (200 == model!!.state && model.data != null) {
                    if (growId == 0) {
                        model.data.needRequestTime = System.currentTimeMillis() + calculateNextRequestTime(1)
                        growData.setMonthRank(model.data)
                        println("saveGrowData==========growthMonthRank()")
                        saveGrowData()
                    }
                    monthRankLive.value = model.data
                }
            }

            override fun onApiError(msg: String?) {
                super.onApiError(msg)
                monthRankLive.value = null
            }

            override fun onNetError(msg: String?) {
                monthRankLive.value = null
            }
        })
    }

    fun loadProvinces() {
        getGrowApi().getProvinceList().observeForever(object : ResultObserver<BaseResponse<ProvinceData>>() {
            override fun onSuccess(model: BaseResponse<ProvinceData>?) {
                // Failure callbacks are not overridden here, so a failed request leaves
                // provinceLive unchanged.
                if (200 == model!!.state && model.data != null && model.data.provinceList != null) {
                    model.data.provinceList?.let {
                        // The "全国" entry with id "0" always comes first, ahead of the provinces
                        // from the server.
                        val allChina = Province("0", 0, "全国")
                        val p = ArrayList<Province>()
                        p.add(allChina)
                        p.addAll(it)
                        growData.setProvince(p)
                        println("saveGrowData========== $p")
                        saveGrowData()
                        provinceLive.value = p
                    }
                }
            }
        })
    }

    fun loadTipsInfo() {
        getGrowApi().getTipsInfo().observeForever(object : ResultObserver<BaseResponse<BottomTipBean>>() {
            override fun onSuccess(model: BaseResponse<BottomTipBean>?) {
                if (200 == model!!.state && model.data != null) {
                    tipsLive.value = model.data.tipsInfo
                    growData.tipsInfo = model.data.tipsInfo
                    println("saveGrowData==========getBottomTipsInfo()")
                    saveGrowData()
                }
            }

            override fun onApiError(msg: String?) {
                super.onApiError(msg)
                tipsLive.value = null
            }

            override fun onNetError(msg: String?) {
                tipsLive.value = null
            }
        })
    }

    // Attaches the collected grow data to the current user (or a new one) and stores it back.
    private fun saveGrowData() {
        // The user is read from reference right after subscribing, so it is set only if the stream
        // emits during subscribe; otherwise a new User is created.
        val reference = AtomicReference<User>()
        addDisposable(environment.currentUserType()
                .observe()
                .filter(NotNullFilter)
                .map(GrowUnwrap)
                .subscribe(ReferenceSetter(reference))
        )
        var user = reference.get()
        if (user == null) {
            user = User()
        }
        // The user's whole grow object is replaced by growData, so parts not yet copied into
        // growData are not kept.
        user.grow = growData
        environment.currentUserType().update(user)
    }

    fun refreshGrowData() {

        // With no valid user type, the cache is skipped: growth info is cleared and every part is
        // requested for user id 0.
        if (!hasValidUserType()) {
            growBaseLive.value = null
            loadGrowInfo(0)
            return
        }
        // Only the first user state is taken, so later user updates are not observed by this call.
        addDisposable(environment.currentUserType()
            .observe()
            .take(1)
            .compose(SchedulersTransformerProvider.create<UserState>())
            .map(GrowCast)
            .subscribe(Consumer<User> { user ->
                println("createImageView==========provinces:0")
                // A null user follows the same path as an invalid user type: clear growth info and
                // request all parts for id 0.
                if (user == null) {
                    println("createImageView==========provinces:1")
                    growBaseLive.value = null
                    loadGrowInfo(0)
                } else {
                    if (user.person != null) {
                        schoolName = user.person.schoolName
                    }
                    val userId: String? = user.userId
                    // A missing userId publishes 0 and clears growth info; loadGrowBase is called
                    // only for a non-empty id, and toInt assumes the id is numeric.
                    if (userId.isNullOrEmpty()) {
                        userIdLive.value = 0
                        growBaseLive.value = null
                    } else {
                        userIdLive.value = userId!!.toInt()
                        selectedIndex = user.userType
                        loadGrowBase(userId.toInt())
                    }
                    // With cached grow data, each part is published from the cache at once and
                    // then either requested again or copied into growData.
                    if (user.grow != null) {
                        println("createImageView==========grow: ${user.grow.toString()}")
                        growBaseLive.value = user.grow.getGrowBase()
                        weekRankLive.value = user.grow.getWeekRank()
                        // Expired means now minus needRequestTime is zero or more. For example, a
                        // needRequestTime one hour in the past gives a positive difference, so the
                        // week ranking is requested again.
                        if (user.grow.getWeekRank() == null || System.currentTimeMillis() - user.grow.getWeekRank()!!.needRequestTime >= 0) {
                            val uid = if (userId.isNullOrEmpty()) 0 else userId.toInt()
                            loadWeekRank(uid, 0)
                        } else {
                            // Copying the still-valid cached ranking into growData keeps it in the
                            // user when another load's save replaces user.grow.
                            growData.setWeekRank(user.grow.getWeekRank()!!)
                        }
                        monthRankLive.value = user.grow.getMonthRank()
                        if (user.grow.getMonthRank() == null || System.currentTimeMillis() - user.grow.getMonthRank()!!.needRequestTime >= 0) {
                            val uid = if (userId.isNullOrEmpty()) 0 else userId.toInt()
                            loadMonthRank(uid, 0)
                        } else {
                            growData.setMonthRank(user.grow.getMonthRank()!!)
                        }
                        // An empty or null cached province list triggers a fresh load; a non-empty
                        // one is only copied into growData.
                        provinceLive.value = user.grow.getProvince() as List<Province>?
                        if (user.grow.getProvince().isNullOrEmpty()) {
                            println("createImageView==========provinces:3")
                            loadProvinces()
                        } else {
                            growData.setProvince(user.grow.getProvince())
                        }
                        tipsLive.value = user.grow.tipsInfo
                        // An empty tips text counts as missing, the same as null, so the tips are
                        // requested again.
                        if (user.grow.tipsInfo.isNullOrEmpty()) {
                            loadTipsInfo()
                        } else {
                            growData.tipsInfo = user.grow.tipsInfo
                        }
                    } else {
                        println("createImageView==========provinces:2")
                        val uid = if (userId.isNullOrEmpty()) 0 else userId.toInt()
                        loadGrowInfo(uid)
                    }

                }

            }, ErrorIgnorer)
        )

    }


    /**
     * 计算下次请求
     *
     * @param type 0 weekRank; 1 monthRank
     * @return nextTime
     */
    private fun calculateNextRequestTime(type: Int): Long {
        // Returns milliseconds from now, not an absolute time: the rest of today plus (days -
        // rankDay) whole days.
        var days: Int
        var rankDay: Int
        val tomorrowStartMillis = CalendarUtil.getTomorrowStartMillis()
        var nextTime: Long
        if (type == 0) {
            rankDay = CalendarUtil.getWeekDay()
            println("calculateNextRequestTime==========rankDay: $rankDay")
            days = 7
            // Example: 5 hours left today and getWeekDay returning 3 give 18,000,000 + (7 - 3) *
            // 86,400,000 = 363,600,000 ms.
            nextTime = tomorrowStartMillis - System.currentTimeMillis() + (days - rankDay) * 24 * 60 * 60 * 1000L
        } else {
            rankDay = CalendarUtil.getDayOfMonth()
            days = CalendarUtil.getMaxDayOfMonth()
            println("calculateNextRequestTime==========rankDay: $rankDay  --->days: $days")
            // Example: day 10 of a 30-day month with 5 hours left gives 18,000,000 + 20 *
            // 86,400,000 = 1,746,000,000 ms, which ends at the start of the next month.
            nextTime = tomorrowStartMillis - System.currentTimeMillis() + (days - rankDay) * 24 * 60 * 60 * 1000L
        }
        println("calculateNextRequestTime==========nextTime: $nextTime")
        return nextTime
    }

    private fun loadGrowInfo(userId: Int) {
        // When there is no network, only networkState gets 0 and none of the four requests is made.
        if (!NetworkUtils.isConnected()) {
            networkState.value = 0
        } else {
            // The four requests run separately, and each one saves growData when it succeeds, so
            // the user may be updated up to four times.
            loadWeekRank(userId, 0)
            loadMonthRank(userId, 0)
            loadProvinces()
            loadTipsInfo()
        }
    }

    private fun getGrowApi(): GrowthRepository {
        return repositoryLazy
    }

    /**
     * Stores each emitted user into the shared reference, which saveGrowData reads right after
     * subscribing.
     */
    private class ReferenceSetter internal constructor(private val reference: AtomicReference<User>) : Consumer<User> {

        override fun accept(user: User) {
            reference.set(user)
        }
    }

    /**
     * Lets only user states that report isNotNull through to the cast in GrowUnwrap.
     */
    private object NotNullFilter : Predicate<UserState> {

        override fun test(userState: UserState): Boolean {
            return userState.isNotNull()
        }
    }

    /**
     * A plain cast, so any UserState that is not a User throws ClassCastException.
     */
    private object GrowUnwrap : Function<UserState, User> {

        override fun apply(userState: UserState): User {
            return userState as User
        }

    }

    /**
     * Swallows errors so that a failure in the user-state stream does nothing.
     */
    private object ErrorIgnorer : Consumer<Throwable> {
        override fun accept(throwable: Throwable?) {

        }
    }

    /**
     * Same cast as GrowUnwrap, used by refreshGrowData; the result is checked for null only after
     * this step.
     */
    private object GrowCast : Function<UserState, User> {
        override fun apply(userState: UserState): User {
            return userState as User
        }
    }


}
