package com.lormevio.app_mine

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.lormevio.app_mine.bean.BindMobile
import com.lormevio.app_mine.bean.MergeBean
import com.lormevio.app_mine.bean.MergeCacheBean
import com.lormevio.app_mine.bean.PersonEntranceBean
import com.lormevio.app_mine.bean.PersonMsg
import com.lormevio.app_mine.bean.Portrait
import com.lormevio.lib_core.bean.PersonMenuBean
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function
import io.reactivex.functions.Function6
import kotlin.jvm.internal.Ref
import org.simple.eventbus.EventBus
import org.simple.eventbus.Subscriber

/**
 * 功能描述:个人信息分为三层,最上层是用户头像昵称等信息(不可配)
 *
 *
 * 底层是固定功能item,例如卡券等(不可配)
 *
 */
class PersonFragment : BaseRefreshFragment<PersonPresenter?, PersonMenuBean>() {
    private val countObserver = CountObserver()

    /**
     * 获取用户当前是否订阅状态、未读优惠数
     */
    protected override fun getLoadData(): Observable<APIResponse<MergeBean?>?> {
        // zip waits until all six sources emit, then SixCombiner packs them in argument order, so
        // o1 is the getUserInfo response and o6 the mineInfoBean response.
        return Observable.zip<APIResponse<Portrait?>, APIResponse<MineAccount?>, APIResponse<BindMobile>, APIResponse<Int>, APIResponse<PersonMsg?>, APIResponse<PersonEntranceBean?>, MergeBean>(
                RetrofitEngine.instance.getBaseApiService(MineService::class.java).getUserInfo(),
                if (LoginUtil.isLogin()) RetrofitEngine.instance.getBaseApiService(MineService::class.java).mineAccount else null,
                if (LoginUtil.isLogin()) RetrofitEngine.instance.getBaseApiService(MineService::class.java).fastLoginStatus else null,
                if (LoginUtil.isLogin()) RetrofitEngine.instance.getBaseApiService(MineService::class.java).unreadCouponCount else null,
                if (LoginUtil.isLogin()) RetrofitEngine.instance.getBaseApiService(MineService::class.java).personMsg else null,
                if (LoginUtil.isLogin()) RetrofitEngine.instance.getBaseApiService(MineService::class.java).mineInfoBean else null,
                SixCombiner
        ).map(Function<MergeBean, APIResponse<MergeBean?>?> { mergeBean ->
                    APIErrorDeal.handle_result(mergeBean)
                    val portraitResponse = mergeBean.o1
                    val personMsgResponse = mergeBean.o2 as APIResponse<*>
                    val personMsg = personMsgResponse.data as String?
                    portrait = (portraitResponse as APIResponse<Portrait?>).data
                    mineAccount = mergeBean.o4 as MineAccount
                    mineInfoBean = mergeBean.o6 as MineInfoBean
                    val baseArrayList = Gson().fromJson<ArrayList<PersonMenuBean>>(mergeBean.o5 as String, object : TypeToken<ArrayList<PersonMenuBean>?>() {}.type)
                    val personMsgTipBean = Gson().fromJson<PersonMsgTipBean>(personMsg, object : TypeToken<PersonMsgTipBean?>() {}.type)
                    // The menu rules run only when the parsed list has entries, but the list is
                    // returned either way.
                    if (baseArrayList.isNotEmpty()) {
                        YLog(baseArrayList.size.toString() + "===")
                        //数据解析
                        val childId = mInfoBean.headerPage
                        // isHide becomes true only when mergedewuopen reads "0" and openModel is
                        // anything other than "5".
                        var isHide = false
                        if (StringUtils.getText(personMsgTipBean.mergedewuopen) == "0" && personMsgTipBean.openModel != "5") {
                            isHide = true
                        }
                        for (baseBean in baseArrayList) {
                            YLog(baseBean.url + "====")
                            // Entries with a non-zero urltype keep their parsed display state;
                            // only urltype 0 entries are matched against the Const menu URLs.
                            if (baseBean.urltype != 0) {
                                baseBean.isDisplay()
                            } else {
                                if (baseBean.url == Const.PERSON_MENU_DEWU) {
                                    //这个地方要处理是否显示德悟入口
                                    YLog(mInfoBean.headerPage.toString() + "+++++" + isHide + "++++" + BuildConfig.FLAVOR)
                                    YLog("错误数:" + StringUtils.getText(personMsgTipBean.errtar))
                                    YLog("订阅内容" + StringUtils.getText(personMsgTipBean.dewuBookedContent))
                                    // Shown when childId is 1 or isHide is true; the tip text
                                    // below depends on this result.
                                    baseBean.setDisplay(childId == 1 || isHide)
                                    if (baseBean.isDisplay) {
                                        // For example, errRecordCount "3" gives "未整理错题3道", and an
                                        // empty count gives "去订阅".
                                        baseBean.tipContent = if (StringUtils.getText(personMsgTipBean.errRecordCount).isEmpty()) "去订阅" else "未整理错题" + personMsgTipBean.errRecordCount + "道"
                                    } else {
                                        baseBean.tipContent = StringUtils.getText(personMsgTipBean.DEWU_OPEN_MODEL_HINT)
                                    }
                                } else if (baseBean.url == Const.PERSON_MENU_ERROR) {
                                    //错题
                                    YLog(mInfoBean.headerPage.toString())
                                    YLog("错误数:" + StringUtils.getText(personMsgTipBean.errtar))
                                    // Hidden by default; shown only when flavorCourse exists and
                                    // has at least one step.
                                    baseBean.setDisplay(false)
                                    val flavorCourse = mInfoBean.flavorCourse
                                    if (flavorCourse != null && flavorCourse.steps.size != 0) {
                                        baseBean.setDisplay(true)
                                    }
                                    baseBean.tipContent = personMsgTipBean.errtar
                                } else if (baseBean.url == Const.PERSON_MENU_COUPON) {
                                    //卡券
                                } else if (baseBean.url == Const.PERSON_MENU_TASK) {
                                    //我的任务
                                    YLog(mInfoBean.headerPage.toString())
                                    // The task entry stays in the list; when disabled, onItemClick
                                    // opens TaskDialog instead of jumping.
                                    baseBean.isEnable = childId == 1
                                } else if (baseBean.url == Const.PERSON_MENU_ZEBRA) {
                                    //斑马语文错题本
                                    YLog(mInfoBean.getLanguage() + "-----------" + isHide)
                                    // Shown only when getLanguage() equals 1 and isHide is true.
                                    baseBean.setDisplay(mInfoBean.getLanguage() == 1 && isHide)
                                } else if (baseBean.url == Const.PERSON_MENU_EXPERIENCE) {
                                    //我的体验课
                                    if (mInfoBean != null) {
                                        baseBean.setDisplay(mInfoBean.isExperience)
                                    }
                                }
                            }
                        }
                    }
                    // The response carries the menu list, not the MergeBean.
                    return@Function APIResponse<MergeBean?>().setData(baseArrayList)
                }
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setAdapter(PersonMenuAdapter())
        super.onViewCreated(view, savedInstanceState)
        // Registered here and unregistered in onDestroyView, so refreshPerson only fires while the
        // view exists.
        EventBus.getDefault().register(this)
        // The presenter follows the view lifecycle, not the fragment's, and is removed in
        // onDestroyView.
        viewLifecycleOwner.lifecycle.addObserver(presenter)
        // Bound to viewLifecycleOwner and also removed explicitly in onDestroyView.
        MsgViewModel.getMsgCountInstance().getMsgCount().observe(viewLifecycleOwner, countObserver)
    }

    override fun onDestroyView() {
        MsgViewModel.getMsgCountInstance().getMsgCount().removeObserver(countObserver)
        // The count is reset after the observer is removed, so the reset is not delivered to this
        // list.
        MsgViewModel.getMsgCountInstance().resetMsgCount()
        viewLifecycleOwner.lifecycle.removeObserver(presenter)
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    override fun createPresenter(): PersonPresenter {
        return PersonPresenter(this)
    }

    protected override val layoutId: Int
        protected get() = R.layout.mine_fragment_person

    protected override fun initUI() {
        fetchData()
    }

    override fun onRefresh() {
        super.onRefresh()
        fetchData()
    }

    override val datas: ArrayList<*>?
        get() = null

    override val items: MutableList<MultiItemEntity?>
        get() {
            val items: MutableList<MultiItemEntity?> = ArrayList()
            // A new list each call, so changing it does not add or remove entries in pages.
            items.addAll(pages as List<MultiItemEntity?>)
            return items
        }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        // Clicks on entries that are not MultiItemEntity do nothing.
        if (adapter!!.data[position] is MultiItemEntity) {
            val baseBean = adapter.data[position] as PersonMenuBean
            if (baseBean.itemType == PersonMenuBean.TYPE_TASK && !baseBean.isEnable) {
                TaskDialog.newInstance().show(childFragmentManager, "task_dialog")
                return
            }
            PageJump.Jump(requireActivity(), baseBean.asModel())
        }
    }

    /**
     * 登录过期 强制退出 登出事件通知
     */
    @Subscriber
    fun refreshPerson(event: RefreshPersonEvent) {
        // LOGIN_EXPIRED refetches, LOGOUT swaps in quitLoginData without a request, and other
        // events are ignored.
        if (RefreshPersonEvent.LOGIN_EXPIRED == event.mEvent) {
//登录过期并提示后，再请求一次个人信息
            fetchData()
        } else if (RefreshPersonEvent.LOGOUT == event.mEvent) {
//登出 退出登录
            adapter.setNewData(quitLoginData as MutableList<PersonMenuBean?>?)
        }
    }

    /**
     * Writes the unread count into the first menu entry with url "1002" and urltype 0, then
     * refreshes that row.
     */
    private inner class CountObserver : Observer<Int?> {
        override fun onChanged(integer: Int?) {
            updateCount(integer)
        }

        fun updateCount(integer: Int?) {
            println("errTar=============count: $integer")
            // A null count changes nothing.
            if (integer != null) {
                val intRef = Ref.IntRef()
                intRef.element = -1
                var i = 0
                for (menuBean in pages as ArrayList<PersonMenuBean>) {
                    if ("1002" == menuBean.url && menuBean.urltype == 0) {
                        menuBean.count = integer
                        // The stored position is index plus one; an entry at index 2 triggers
                        // notifyItemChanged(3).
                        intRef.element = i + 1
                        break
                    }
                    i++
                }
                // -1 means no matching entry was found, so nothing is posted.
                if (-1 != intRef.element) {
                    // The adapter notification runs on the main thread after the current call
                    // returns.
                    Handler(Looper.getMainLooper()).post(CountNotifyRunnable(intRef))
                }
            }
        }

    }

    private inner class CountNotifyRunnable internal constructor(ref: Ref.IntRef) : Runnable {
        private val ref = ref
        override fun run() {
            adapter.notifyItemChanged(ref.element)
        }
    }

    /**
     * Packs two results in order: t1 becomes o1 and t2 becomes o2.
     */
    internal object PairCombiner : BiFunction<Any, Any, MergeCacheBean> {
        override fun apply(t1: Any, t2: Any): MergeCacheBean {
            return combine(t1, t2)
        }

        fun combine(t1: Any, t2: Any): MergeCacheBean {
            return MergeCacheBean(t1, t2)
        }
    }

    /**
     * Keeps argument order: t1 through t6 become o1 through o6.
     */
    private object SixCombiner : Function6<Any, Any, Any, Any, Any, Any, MergeBean> {
        override fun apply(t1: Any, t2: Any, t3: Any, t4: Any, t5: Any, t6: Any): MergeBean {

            return combine(t1,  t2,  t3,  t4,  t5,  t6)
        }

        fun combine(t1: Any, t2: Any, t3: Any,
                    t4: Any, t5: Any, t6: Any): MergeBean {
            return MergeBean(t1, t2, t3, t4, t5, t6)
        }
    }

}
