/*
 * Shows the personal page: a scrolling list with a profile header, profile cards, configurable
 * center and bottom menu entries, a notice entry and a footer text, all fed by RxJava streams from
 * PersonViewModel. Two zipped streams rebuild the shared mData list. One pairs menu config with
 * the menu list; the other combines six sources. The HeaderAndFooterAdapter shifts every adapter
 * position by one for its header. Scrolling fades the toolbar and status bar colors, item clicks
 * route by url code through ARouter or Intents, and a delayed bubble hint is placed over the grade
 * card it concerns. mRequestTime and the two view tags throttle and trigger reloads across
 * onResume, visibility changes and pull-to-refresh.
 */
package com.lormevio.app_mine

import android.Manifest
import android.animation.ArgbEvaluator
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SimpleItemAnimator
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.sdk.android.feedback.impl.FeedbackAPI
import com.evdanix.notice.ui.AdNotifyActivity
import com.lormevio.app_mine.bean.MergeBean
import com.lormevio.app_mine.bean.MergeCacheBean
import com.lormevio.app_mine.bean.PersonEntranceBean
import com.lormevio.app_mine.bean.PersonMsg
import com.lormevio.app_mine.menu.BottomMenuAdapter
import com.lormevio.app_mine.menu.CenterMenuAdapter
import com.lormevio.app_mine.menu.TopMenuAdapter
import com.lormevio.app_mine.other.CustomGridLayoutManager
import com.lormevio.app_mine.other.PersonPortraitCacheKey
import com.lormevio.app_mine.other.TextCache
import com.lormevio.app_mine.ui.BabyInfoActivity
import com.lormevio.app_mine.ui.FocusActivity
import com.lormevio.app_mine.ui.PersonalActivity
import com.lormevio.app_mine.ui.SettingActivity
import com.lormevio.app_mine.video.ui.VideoDownloadActivity
import com.lormevio.app_mine.viewmodel.PersonViewModel
import com.lormevio.lib_core.AppInitializer
import com.lormevio.lib_core.analytics.Analytics
import com.lormevio.lib_core.basic.BasicArchFragment
import com.lormevio.lib_core.bean.CacheManager
import com.lormevio.lib_core.bean.PersonInfo
import com.lormevio.lib_core.bean.PersonMenuBean
import com.lormevio.lib_core.dialog.LoginDialogManager
import com.lormevio.lib_core.http.observer.HttpObserver
import com.lormevio.lib_core.bean.BaseResponse
import com.lormevio.lib_core.model.User
import com.lormevio.lib_core.n.schedulers.SchedulersTransformerProvider
import com.lormevio.lib_core.share.ShareRepository
import com.lormevio.lib_core.utils.FeedbackUtils
import com.lormevio.lib_core.utils.GlideImageLoader
import com.lormevio.lib_core.utils.StatusBarUtil
import com.lormevio.lib_core.utils.UserUrlBuilder
import com.google.gson.Gson
import com.jakewharton.rxbinding2.view.RxView
import com.listener.ShareListener
import com.model.ShareInfo
import com.model.ShareModels
import com.share.ShareUtils
import com.tbruyelle.rxpermissions2.RxPermissions
import com.ui.adapter.HeaderAndFooterAdapter
import com.ui.adapter.MultiItemAdapter
import com.ui.adapter.MultiTypeAdapter
import com.ui.toast.ToastUtil
import com.ui.wheelview.DensityUtils
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function6
import kotlinx.android.synthetic.main.mi_fragment_person.*
import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern

/**
 * 我的
 */
@Suppress("UNCHECKED_CAST")
class PersonFragment : BasicArchFragment<PersonViewModel>(), MultiItemAdapter.OnItemClickListener {

    /**
     * Set by the unread-count observer; each badge is shown only while this is true and the user
     * is logged in.
     */
    private var hasUnreadMessage: Boolean = false

    private lateinit var mTvNamePerson: TextView

    /**
     * Header message icon; its badge mIvCount is updated by the observer only while this icon is
     * visible.
     */
    private lateinit var mIvMessage: ImageView

    private lateinit var mIvCount: ImageView


    /**
     * Header row that opens PersonalActivity for logged-in users.
     */
    private lateinit var mRlHeaderMenu: RelativeLayout

    /**
     * Shows a stub portrait until setUserInfo loads a cached local file or the remote picture.
     */
    private lateinit var mIvPortraitHeaderMenu: ImageView

    private lateinit var mTvNameHeaderMenu: TextView

    /**
     * Empty for userType 0; for userType 1 it holds the parent role text chosen by sex.
     */
    private lateinit var mTvRoleHeaderMenu: TextView

    /**
     * Shown only for userType 0 with sex 0 or 1.
     */
    private lateinit var mIvGenderHeaderMenu: ImageView

    private lateinit var mRlPersonContainer: RelativeLayout

    //头部透明颜色渐变
    private val mArgbEvaluator: ArgbEvaluator = ArgbEvaluator()

    /**
     * Separate evaluator for the status bar, which fades from the theme color rather than from
     * transparent.
     */
    private val mArgbEvaluatorBottom: ArgbEvaluator = ArgbEvaluator()

    /**
     * Wraps the multi-type adapter with one header and one footer, so adapter position p maps to
     * mData[p - 1].
     */
    private lateinit var mAdapter: HeaderAndFooterAdapter<PersonMenuBean>

    /**
     * Footer view holding mTvWisdom.
     */
    private lateinit var mFooter: View


    //功能列表数据
    private val mData: ArrayList<PersonMenuBean> = ArrayList()

    /**
     * Menu entries built from the latest six-source emission; appended to mData and persisted
     * through saveMenu when not empty.
     */
    private val mReturnData: ArrayList<PersonMenuBean> = ArrayList()

    /**
     * Created in initViewModel and used only for the feedback entry's permission request.
     */
    private lateinit var mRxPermissions: RxPermissions


    /**
     * Last toolbar and status bar color set by scrolling; 0 means no scroll has set it yet, so
     * setUserVisibleHint falls back to the theme color.
     */
    private var headerColor: Int = 0

    /**
     * Formats millis as yyyy-MM-dd so setPopText can split out the year and the month.
     */
    private val mFormat: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
    /**
     * Footer text filled from the sixth zipped source; cleared when that source has no text.
     */
    private lateinit var mTvWisdom: TextView


    /**
     * Time of the last full load: onResume reloads everything after 5 s and setUserVisibleHint
     * after 20 s. A value of 0 forces the next onResume to do a full load.
     */
    private var mRequestTime: Long = 0L

    //视频大小
    private var mVideoSizes: Long = 0L

    //答疑声音地址
    private var ansVioceUrl = ""

    private val mNumberPattern: Pattern = Pattern.compile("[0-9]*")

    /**
     * True while a share request started by requestShareData is in flight; the dialog's failure
     * callback refetches only when it is false.
     */
    var isPersonalShare: Boolean = false

    /**
     * Taken from the User in the first stream and written as the count of menu items with url 1002
     * and urltype 0.
     */
    var mErrorQuestionCount: Int = 0

    /**
     * Set at the end of initData; until then setUserVisibleHint skips its 20 s reload.
     */
    private var openPerson: Boolean = false

    companion object {
        /**
         * Shared by every instance; onItemAction type 2 clears it and onDestroyView sets it back
         * to true.
         */
        var mFirstTime = true
            private set

        val TAG: String = PersonFragment::class.java.simpleName

        /**
         * Stores param in the arguments bundle under the TAG key.
         */
        fun newInstance(param: String): PersonFragment {
            val fragment = PersonFragment()
            val bundle = Bundle()
            bundle.putString(TAG, param)
            fragment.arguments = bundle
            return fragment
        }
    }


    /**
     * Starts a background share-data fetch, then wires the view-model streams and LiveData to the
     * views. The subscribers write to mAdapter and mTvWisdom, which initRecyclerView must have
     * created before anything is emitted.
     */
    override fun initViewModel() {
        requestShareData(false)
        mRxPermissions = RxPermissions(this)
        //ViewModel 监听
        viewModel = ViewModelProviders.of(this).get(PersonViewModel::class.java)
        // zip pairs each menu-config emission with the menu-list emission of the same index, so
        // this fires only after both have emitted.
        addDisposable(Observable.zip(viewModel.menuConfigObservable(), viewModel.menuListObservable(),
                BiFunction { t1: Any, t2: Any ->
                    MergeCacheBean(t1, t2)
                })
                .compose(SchedulersTransformerProvider.create())
                .subscribe {
                    // The list is cleared first because setUserInfo appends profile cards to
                    // mData, and those cards lead the list ahead of the menu entries.
                    mData.clear()
                    it.o1?.let {
                        if (it is User && it.person != null) {
                            // Stored before the menu items are added so the loop below can copy it
                            // onto them.
                            mErrorQuestionCount = it.errorCount
                            setUserInfo(it.person)
                        }
                    }
                    it.o2?.let {
                        // The rows are cast unchecked to PersonMenuBean, so this list must hold
                        // only those.
                        if (it is List<*>) {
                            mData.addAll(it as List<PersonMenuBean>)
                            // Items with url 1002 and urltype 0, which onItemClick sends to the
                            // fault-record screen, show the error count.
                            mData.forEach { p: PersonMenuBean ->
                                if ("1002" == p.url && p.urltype == 0) {
                                    p.count = mErrorQuestionCount
                                }
                            }
                        }
                    }
                    // The notice entry always ends the list; when there are neither profile cards
                    // nor menu items, the default arrays are shown instead.
                    if (mData.size > 0) {
                        mData.add(createNoticeItem())
                        mAdapter.notifyDataSetChanged()
                    } else {
                        setDefaultData()
                    }
                })
        // Held outside the lambda, so a later PersonMsg without tipsInfo keeps the previous tip
        // text.
        var tips = ""
        // Fires only once all six sources have emitted, combining the nth value of each.
        addDisposable(Observable.zip(viewModel.tipsObservable(), viewModel.userInfoObservable(),
                viewModel.centerConfigObservable(), viewModel.bottomConfigObservable(),
                viewModel.messageConfigObservable(), viewModel.wisdomObservable(),
                Function6 { s1: Any, s2: Any, s3: Any, s4: Any, s5: Any, s6: Any ->
                    MergeBean(s1, s2, s3, s4, s5, s6)
                })
                .compose(SchedulersTransformerProvider.create())
                .subscribe({
                    // Both lists are rebuilt from scratch on each emission; setUserInfo adds its
                    // cards before the menu entries are appended.
                    mData.clear()
                    mReturnData.clear()
                    it.o1?.let { itData ->
                        if (itData is PersonMsg) {
                            itData.tipsInfo?.let { tips = it }
                        }
                    }
                    it.o2?.let { itData ->
                        if (itData is PersonInfo) {
                            // Tips from the first source must be set before setUserInfo, which
                            // copies them onto the last profile card.
                            itData.tips = tips
                            setUserInfo(itData)
                            viewModel.saveUserInfo(itData)
                        }
                    }
                    it.o3?.let { itData ->
                        if (itData is PersonEntranceBean) {
                            // Center entries become type 2 items, which the span lookup lays out
                            // three to a row.
                            itData.positionConfigureList?.let { it1 ->
                                if (it1.isNotEmpty()) {
                                    it1.forEach {
                                        val p = PersonMenuBean()
                                        p.type = 2
                                        p.name = it.name
                                        p.port = it.port
                                        p.appType = it.appType
                                        p.urltype = it.urlType
                                        // An orderNumber of 1 is not copied, leaving the bean's
                                        // own value.
                                        if (1 != it.orderNumber) {
                                            p.orderNumber = it.orderNumber
                                        }
                                        // A null url, pic or server path leaves the bean's value
                                        // in place.
                                        it.url?.let { p.url = it }
                                        it.pic?.let { p.pic = it }
                                        it.imageServerPath?.let { p.imageServerPath = it }
                                        p.color = it.color
                                        mReturnData.add(p)
                                    }
                                }
                            }
                        }
                    }
                    // Bottom entries become full-width type 3 items.
                    it.o4?.let { itData ->
                        if (itData is PersonEntranceBean) {
                            itData.positionConfigureList?.let { it1 ->
                                if (it1.isNotEmpty()) {
                                    it1.forEachIndexed { index, positionMode ->
                                        val p = PersonMenuBean()
                                        // Only the first bottom-position entry is flagged
                                        // isLastedOrFirst.
                                        if (index == 0) {
                                            p.isLastedOrFirst = true
                                        }
                                        p.type = 3
                                        p.name = positionMode.name
                                        p.port = positionMode.port
                                        p.appType = positionMode.appType
                                        p.urltype = positionMode.urlType
                                        if (1 != positionMode.orderNumber) {
                                            p.orderNumber = positionMode.orderNumber
                                        }
                                        positionMode.url?.let { p.url = it }
                                        positionMode.pic?.let { p.pic = it }
                                        positionMode.imageServerPath?.let { p.imageServerPath = it }
                                        p.color = positionMode.color
                                        mReturnData.add(p)
                                    }
                                }
                            }
                        }
                    }
                    // Message entries add no items; each one sets the message of every bottom item
                    // with a matching orderNumber. For example, an entry with orderNumber 3 and
                    // name X gives the bottom item numbered 3 the message X. This only works
                    // because o4 has already filled mReturnData.
                    it.o5?.let { itData ->
                        if (itData is PersonEntranceBean) {
                            itData.positionConfigureList?.let { it1 ->
                                if (it1.isNotEmpty()) {
                                    it1.forEach {
                                        mReturnData.forEach { itMenu ->
                                            if (3 == itMenu.type && it.orderNumber == itMenu.orderNumber) {
                                                itMenu.message = it.name
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Fills the footer text; a null or empty tip clears it.
                    it.o6?.let { itData ->
                        if (itData is PersonMsg) {
                            if (itData.tipsInfo != null && itData.tipsInfo?.isNotEmpty()!!) {
                                mTvWisdom.text = itData.tipsInfo
                            } else {
                                mTvWisdom.text = ""
                            }
                        }
                    }
                    // Server entries follow the profile cards, and the notice entry closes the
                    // list.
                    mData.addAll(mReturnData)
                    mData.add(createNoticeItem())
                    // Only a non-empty menu is passed to saveMenu, so an empty reply is not saved.
                    if (mReturnData.isNotEmpty()) {
                        viewModel.saveMenu(mReturnData)
                    }
                    // With no entries, the list is not redrawn here; loadLocalMenu is asked for
                    // the stored menu instead.
                    if (mReturnData.size > 0) {
                        mAdapter.notifyDataSetChanged()
                    } else {
                        viewModel.loadLocalMenu()
                    }
                    // Tag 1 marks a load started by pull-to-refresh or a full onResume load, so
                    // reload is called once more; the tag is then reset to 0.
                    srl_refresh_person.finishRefresh(500, true)
                    if (srl_refresh_person.tag is Int && 1 == srl_refresh_person.tag) {
                        viewModel.reload()
                    }
                    srl_refresh_person.tag = 0
                }, {
                    // On error, the spinner stops and the tag is cleared so that a later emission
                    // does not trigger a reload.
                    srl_refresh_person.finishRefresh(500, true)
                    srl_refresh_person.tag = 0
                }))
        viewModel.toolbarNameLiveData().observe(this, Observer { tv_name_toolbar_person.text = it })

        //获取未读消息数量
        viewModel.unreadCountLiveData().observe(this, Observer {
            // A null count keeps the previous value.
            if (it != null) {
                hasUnreadMessage = it > 0
            }
            // Each badge changes only while its own message icon is visible; the scroll listener
            // shows the toolbar badge when that icon appears.
            if (iv_message_toolbar_person.visibility == View.VISIBLE) {
                iv_count_toolbar_person.visibility = if (hasUnreadMessage && viewModel.isLoggedIn()) View.VISIBLE else View.GONE
            }
            if (mIvMessage.visibility == View.VISIBLE) {
                mIvCount.visibility = if (hasUnreadMessage && viewModel.isLoggedIn()) View.VISIBLE else View.GONE
            }
        })
        viewModel.voiceUrlLiveData().observe(this, Observer {
            // A null value keeps the previous url, which onItemClick passes into web entries.
            if (it != null) ansVioceUrl = it
        })

        //列表刷新
        srl_refresh_person.setOnRefreshListener(com.scwang.smartrefresh.layout.listener.OnRefreshListener { _ ->
            if (com.blankj.utilcode.util.NetworkUtils.isConnected()) {
                // Tag 1 makes the next successful emission call reload; the refresh flag is true
                // when the user is logged out.
                srl_refresh_person.tag = 1
                viewModel.refresh(!viewModel.isLoggedIn())
            } else {
                // When offline, the spinner stops at once and an error toast is shown.
                srl_refresh_person.finishRefresh(500, true)
                srl_refresh_person.tag = 0
                ToastUtil.getInstance().show(srl_refresh_person.context.applicationContext, getString(R.string.mi_net_error))
            }
        })

    }

    override fun getLayoutId3(): Int = R.layout.mi_fragment_person


    /**
     * Sets up the grid, the adapters, the header and footer views and the scroll-driven toolbar
     * fade.
     */
    private fun initRecyclerView() {

        // Animations are turned off so the frequent notifyDataSetChanged calls redraw the list
        // without item animations.
        rv_menu_person.itemAnimator!!.addDuration = 0
        rv_menu_person.itemAnimator!!.changeDuration = 0
        rv_menu_person.itemAnimator!!.moveDuration = 0
        rv_menu_person.itemAnimator!!.removeDuration = 0
        (rv_menu_person.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false


        // Three columns: each type 2 center entry takes one column and every other item takes the
        // full row; position - 1 skips the header.
        val layoutManager = CustomGridLayoutManager(rv_menu_person.context, 3)
        layoutManager.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return if (2 == mData[position - 1].type) 1 else 3
            }
        })
        rv_menu_person.layoutManager = layoutManager

        // All three delegates use this fragment as their listener, so taps arrive in onItemClick
        // and onItemAction.
        val easyAdapter = MultiTypeAdapter<PersonMenuBean>(rv_menu_person.context, mData)
        easyAdapter.addItemDelegate(TopMenuAdapter(viewModel.currentUserId(), this))
        easyAdapter.addItemDelegate(CenterMenuAdapter(this))
        easyAdapter.addItemDelegate(BottomMenuAdapter(this))
        mAdapter = HeaderAndFooterAdapter(easyAdapter)

        val headerView = LayoutInflater.from(rv_menu_person.context).inflate(R.layout.mi_header_person, rv_menu_person, false)
        // Binds the header fields that setUserInfo later fills, plus their click handlers.
        initHeaderView(headerView)

        mRlPersonContainer = headerView.findViewById<View>(R.id.rl_container_person) as RelativeLayout

        mFooter = LayoutInflater.from(rv_menu_person.context).inflate(R.layout.mi_footer_person, rv_menu_person, false)
        mTvWisdom = mFooter.findViewById<View>(R.id.tv_wisdom_footer_person) as TextView

        mAdapter.addHeaderView(headerView)
        mAdapter.addFootView(mFooter)
        rv_menu_person.adapter = mAdapter

        // Fade distance of 20 dp, in pixels.
        val temp = DensityUtils.dp2px(context, 20f)
        // Example with temp at 60 px: scrollY 30 gives a fraction of 0.5, so the toolbar is
        // halfway between transparent and F9F9F9 and the status bar halfway from the theme color.
        // From 60 px on, both are solid F9F9F9 and the toolbar title and message icon appear.
        nsv_container_person.setOnScrollChangeListener { view: NestedScrollView, _: Int, scrollY: Int, _: Int, _: Int ->
            if (scrollY >= 0 && temp >= scrollY) {
                rl_toolbar_person.setBackgroundColor((mArgbEvaluator.evaluate(scrollY * 1.0f / temp,
                        ContextCompat.getColor(view.context, android.R.color.transparent),
                        ContextCompat.getColor(view.context, R.color.color_F9F9F9)) as Int))
                if (scrollY == 0) {
                    tv_name_toolbar_person.visibility = View.GONE
                    iv_message_toolbar_person.visibility = View.GONE
                    iv_count_toolbar_person.visibility = View.GONE
                }
                // At exactly temp, the toolbar views are shown here and again by the block below.
                if (temp == scrollY) {
                    tv_name_toolbar_person.visibility = View.VISIBLE
                    iv_message_toolbar_person.visibility = View.VISIBLE
                    if (hasUnreadMessage && viewModel.isLoggedIn()) {
                        iv_count_toolbar_person.visibility = View.VISIBLE
                    }
                }
                // The status bar is only tinted inside the fade range while an activity is
                // attached.
                if (activity != null) {
                    headerColor = mArgbEvaluatorBottom.evaluate(scrollY * 1.0f / temp, ContextCompat.getColor(view.context, R.color.main_theme_color), ContextCompat.getColor(view.context, R.color.color_F9F9F9)) as Int
                    StatusBarUtil.setStatusBarColor(activity!!, headerColor)
                }
            }
            // Below temp, the toolbar title, icon and badge stay hidden.
            if (scrollY >= temp) {
                headerColor = ContextCompat.getColor(view.context, R.color.color_F9F9F9)
                rl_toolbar_person.setBackgroundColor(headerColor)
                StatusBarUtil.setStatusBarColor(activity!!, headerColor)
                tv_name_toolbar_person.visibility = View.VISIBLE
                iv_message_toolbar_person.visibility = View.VISIBLE
                if (hasUnreadMessage && viewModel.isLoggedIn()) {
                    iv_count_toolbar_person.visibility = View.VISIBLE
                }
            } else {
                tv_name_toolbar_person.visibility = View.GONE
                iv_message_toolbar_person.visibility = View.GONE
                iv_count_toolbar_person.visibility = View.GONE
            }
            // At the top (0 or 1 px), the toolbar becomes transparent again and the status bar
            // returns to the theme color.
            if (scrollY <= 1) {
                headerColor = ContextCompat.getColor(view.context, R.color.main_theme_color)
                rl_toolbar_person.setBackgroundColor(ContextCompat.getColor(view.context, android.R.color.transparent))
                StatusBarUtil.setStatusBarColor(activity!!, headerColor)
            }
        }
    }


    /**
     * Position of the card the bubble points at; setPopText sets it to an mData index and showPop
     * adds one for the header.
     */
    private var index = -1
    /**
     * 展示气泡上下文提示
     */
    private fun showPop() {
        // The increment turns the mData index into an adapter position, since the header sits at
        // 0. For example, the card at mData[2] is at adapter position 3.
        index += 1
        val businessViewHolder: RecyclerView.ViewHolder? = rv_menu_person.findViewHolderForAdapterPosition(index)
        // If that card is not laid out, the bubble keeps its previous position.
        if (businessViewHolder != null) {
            val tvReturnBusiness = businessViewHolder.itemView
            setPopTop(tvReturnBusiness.top)
        }
        // Closing the bubble also reports it to the view model through closePop.
        RxView.clicks(btn_pop_window_person).throttleFirst(2L, TimeUnit.SECONDS).subscribe {
            bll_pop_person.visibility = View.GONE
            viewModel.closePop()
        }
    }

    /**
     * 设置气泡顶部高度
     */
    private fun setPopTop(y: Int) {
        if (View.GONE == bll_pop_person.visibility) {
            bll_pop_person.visibility = View.VISIBLE
        }
        // The top margin is 62 dp plus the card's top. For example, a card top of 300 px at 3x
        // density gives 186 + 300 = 486 px.
        val params = bll_pop_person.layoutParams as ConstraintLayout.LayoutParams
        params.topMargin = DensityUtils.dp2px(activity, 62f) + y
        bll_pop_person.layoutParams = params
    }


    /**
     * Binds the header fields and limits each header click to one per 2 s.
     */
    private fun initHeaderView(mHeaderView: View) {
        mTvNamePerson = mHeaderView.findViewById<View>(R.id.tv_name_person) as TextView
        mIvMessage = mHeaderView.findViewById<View>(R.id.iv_message_person) as ImageView
        mIvCount = mHeaderView.findViewById<View>(R.id.iv_count_person) as ImageView
        mRlHeaderMenu = mHeaderView.findViewById<View>(R.id.rl_container_header_menu) as RelativeLayout

        mIvPortraitHeaderMenu = mHeaderView.findViewById<View>(R.id.iv_portrait_header_menu) as ImageView
        mTvNameHeaderMenu = mHeaderView.findViewById<View>(R.id.tv_name_header_menu) as TextView
        mTvRoleHeaderMenu = mHeaderView.findViewById<View>(R.id.tv_role_header_menu) as TextView
        mIvGenderHeaderMenu = mHeaderView.findViewById<View>(R.id.iv_gender_header_menu) as ImageView
        // Stub portrait shown until setUserInfo loads the real one.
        GlideImageLoader.loadPortrait(mIvPortraitHeaderMenu, ContextCompat.getDrawable(context!!, R.mipmap.ic_person_stub_portrait)!!)

        // Both message icons open the message center when checkLogin passes or the activity is
        // finishing; otherwise they show the login dialog.
        RxView.clicks(iv_message_toolbar_person).throttleFirst(2L, TimeUnit.SECONDS).subscribe {
            if (viewModel.checkLogin() || activity!!.isFinishing) {
                ARouter.getInstance().build("/math/MessageCenterActivity").navigation()
            } else {
                LoginDialogManager.showDialog(iv_message_toolbar_person.context)
            }
        }

        RxView.clicks(mIvMessage).throttleFirst(2L, TimeUnit.SECONDS).subscribe {
            if (viewModel.checkLogin() || activity!!.isFinishing) {
                ARouter.getInstance().build("/math/MessageCenterActivity").navigation()
            } else {
                LoginDialogManager.showDialog(mIvMessage.context)
            }
        }
        // A logged-in tap logs an analytics event and opens PersonalActivity.
        RxView.clicks(mRlHeaderMenu).throttleFirst(2L, TimeUnit.SECONDS).subscribe {
            if (viewModel.checkLogin() || activity!!.isFinishing) {
                Analytics.logEvent("mine_clicktimes")
                startActivity(Intent(activity, PersonalActivity::class.java))
            } else {
                LoginDialogManager.showDialog(mRlHeaderMenu.context)
            }
        }
    }


    /**
     * i is the adapter position, so the item is mData[i - 1]; positions outside mData, such as the
     * header and footer, are ignored.
     */
    override fun onItemClick(view: View, holder: RecyclerView.ViewHolder, i: Int) {
        // A logged-out user only gets the login dialog, unless the activity is finishing.
        if (!viewModel.checkLogin() && !activity!!.isFinishing) {
            LoginDialogManager.showDialog(view.context)
            return
        }
        if (i - 1 >= mData.size || i - 1 < 0) {
            return
        }
        val itMenuModel = mData[i - 1]
        // urltype 1 opens a web page whose URL UserUrlBuilder builds from the user id, the stored
        // voice url and the item url; any other urltype is routed by url code.
        if (1 == itMenuModel.urltype) {
            ARouter.getInstance().build("/web/normal/WebViewActivity")
                    .withString("URL", UserUrlBuilder.buildUrlWithCode(viewModel.currentUserId(), ansVioceUrl, itMenuModel.url)).navigation()
        } else {
            when (itMenuModel.url) {
                "1001" -> {
                    Analytics.logEvent("practice_record_clicktimes")
                    ARouter.getInstance().build("/exercises/ExercisesRecordActivity").navigation()
                }
                "1002" -> {
                    // Zeroing mRequestTime makes the next onResume do a full loadAll, because the
                    // elapsed time then exceeds 5 s.
                    mRequestTime = 0
                    Analytics.logEvent("error_record_mine_clicktimes")
                    val bundle = Bundle()
                    bundle.putString("exercise_type", "SW")
                    bundle.putLong("exercise_id", viewModel.exerciseId())
                    bundle.putString("exercise_point", "V")
                    bundle.putInt("exercise_module_type", 1)
                    ARouter.getInstance().build("/exercises/FaultRecordActivity").with(bundle).navigation()

                }
                "1003" -> {
                    Analytics.logEvent("mine_collect_clicktimes")
                    ARouter.getInstance().build("/exercises/CollectActviity").navigation()
                }
                "1004" -> {
                    // Opens the download screen on tab 1, passing mVideoSizes as an extra.
                    VideoDownloadActivity.setTab(1)
                    val intent = Intent(activity, VideoDownloadActivity::class.java)
                    intent.putExtra("videoSize", mVideoSizes)
                    startActivity(intent)
                }
                "2001" -> {
                    startActivity(Intent(activity, SettingActivity::class.java))
                }
                "2002" -> {
                    // Fetches share data and shows the share dialog that receives it.
                    requestShareData(true)
                }
                "2003" -> {
                    // Feedback opens only when all four permissions are granted and the device is
                    // online; otherwise a toast is shown.
                    mRxPermissions
                            .request(Manifest.permission.CAMERA,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.RECORD_AUDIO)
                            .subscribe {
                                if (it) {
                                    if (!com.blankj.utilcode.util.NetworkUtils.isConnected()) {
                                        ToastUtil.getInstance().show(AppInitializer.getInstance().application, getString(R.string.not_net_work))
                                    } else {
                                        FeedbackAPI.openFeedbackActivity()
                                        FeedbackUtils.afterOpen()
                                    }
                                } else {
                                    ToastUtil.getInstance().show(AppInitializer.getInstance().application, getString(R.string.mi_feedback_permission_tip))
                                }
                            }
                }
                "2005" -> {
                    // Opens this app's store page; a failure is caught inside goToMarket.
                    goToMarket(view.context.packageName)
                }
                "2006" -> {
                    startActivity(Intent(activity, FocusActivity::class.java))
                }
                "2007" -> {
                    // Target of the notice entry built by createNoticeItem.
                    startActivity(Intent(activity, AdNotifyActivity::class.java))
                }
                else -> {
                }
            }
        }
    }

    /**
     * Secondary actions on list items use the same login gate: type 1 opens the baby info screen
     * for the current user, and type 2 clears the shared mFirstTime flag.
     */
    override fun onItemAction(view: View, type: Int, position: Int) {
        if (!viewModel.checkLogin() && !activity!!.isFinishing) {
            LoginDialogManager.showDialog(view.context)
            return
        }
        when (type) {
            //宝宝信息
            1 -> {
                startActivity(Intent(activity, BabyInfoActivity::class.java).putExtra("ID", viewModel.currentUserId()))
            }
            2 -> {
                mFirstTime = false
            }
        }
    }

    /**
     * Long clicks are not consumed.
     */
    override fun onItemLongClick(view: View?, holder: RecyclerView.ViewHolder?, i: Int): Boolean {
        return false
    }

    /**
     * initRecyclerView creates mAdapter and the footer before the load calls start.
     */
    override fun initData() {
        // Tag 0 lets the first setUserVisibleHint(true) call reload once and then set the tag to
        // 1.
        rv_menu_person.tag = 0
        viewModel.loadSuggestData()
        initRecyclerView()
        viewModel.loadMenuData()
        viewModel.loadAll()
        // A logged-out user keeps mRequestTime at 0, so the first onResume runs loadAll.
        if (viewModel.isLoggedIn()) mRequestTime = System.currentTimeMillis()
        viewModel.loadUserData()
        //反馈初始化
        FeedbackAPI.setBackIcon(R.mipmap.mi_ic_feedback_back)
        FeedbackAPI.setTitleBarHeight(DensityUtils.dp2px(activity, 50f))
        FeedbackAPI.setTranslucent(false)
        FeedbackAPI.setDefaultUserContactInfo(viewModel.contactInfo())
        // From here on, setUserVisibleHint may reload after 20 s.
        openPerson = true
    }

    /**
     * 默认列表数据
     */
    private fun setDefaultData() {
        // Fallback list from string resources: study-center names become type 2 items and bottom
        // names become type 3 items, all with empty pictures.
        mData.clear()
        val wheistring = activity!!.resources.getStringArray(R.array.mi_person_study_center)
        for (name in wheistring) {
            val p = PersonMenuBean()
            p.type = 2
            p.pic = ""
            p.imageServerPath = ""
            p.name = name
            mData.add(p)
        }
        val bottomstring = activity!!.resources.getStringArray(R.array.mi_person_study_bottom)
        for (name in bottomstring) {
            val p = PersonMenuBean()
            p.type = 3
            p.pic = ""
            p.imageServerPath = ""
            p.name = name
            mData.add(p)
        }
        // The notice entry closes the fallback list as well.
        mData.add(createNoticeItem())
        mAdapter.notifyDataSetChanged()
    }


    /**
     * 通知入口
     */
    private fun createNoticeItem(): PersonMenuBean {
        // Bottom-style item whose url code 2007 makes onItemClick open AdNotifyActivity.
        val m = PersonMenuBean()
        m.url = "2007"
        m.type = 3
        m.pic = ""
        m.imageServerPath = ""
        m.name = activity!!.resources.getString(R.string.mi_person_notify)
        return m
    }

    /**
     * 设置用户信息
     *
     * @param info    用户信息实体类
     */
    private fun setUserInfo(info: PersonInfo) {
        // Updates the header and appends type 1 profile cards to mData; callers clear mData before
        // calling.
        val picPrefix = info.picPrefix
        // An empty username keeps the current header name.
        if (info.username.isNotEmpty()) {
            mTvNameHeaderMenu.text = info.username
        }
        // A locally cached portrait path for this user is used when its file exists; otherwise the
        // remote picture at picPrefix + headPic is loaded.
        val fileHeadPortraitName = TextCache.getInstance().getText(PersonPortraitCacheKey.portraitCacheKey + viewModel.currentUserId())
        if (fileHeadPortraitName != null && fileHeadPortraitName.isNotEmpty()) {
            val file = File(fileHeadPortraitName)
            if (file.exists()) {
                GlideImageLoader.loadImage(mIvPortraitHeaderMenu, file)
            } else {
                GlideImageLoader.loadPortrait(mIvPortraitHeaderMenu, info.picPrefix + info.headPic)
            }
        } else {
            GlideImageLoader.loadPortrait(mIvPortraitHeaderMenu, info.picPrefix + info.headPic)
        }

        // userType 0 shows a gender icon and one grade card when gradeName is set; userType 1
        // shows a parent role and one card per child.
        if (info.userType == 0) {
            mTvRoleHeaderMenu.text = ""
            if (info.sex == 0) {
                mIvGenderHeaderMenu.visibility = View.VISIBLE
                mIvGenderHeaderMenu.setImageDrawable(ContextCompat.getDrawable(mIvGenderHeaderMenu.context, R.mipmap.mi_ic_person_body))
            } else if (1 == info.sex) {
                mIvGenderHeaderMenu.setImageDrawable(ContextCompat.getDrawable(mIvGenderHeaderMenu.context, R.mipmap.mi_ic_person_girl))
                mIvGenderHeaderMenu.visibility = View.VISIBLE
            } else {
                mIvGenderHeaderMenu.visibility = View.GONE
            }
            // The single card is flagged isLastedOrFirst and carries the tips.
            if (info.gradeName.isNotEmpty()) {
                val p = PersonMenuBean()
                p.type = 1
                p.gradeUpdateTime = info.gradeUpdateTime
                p.userType = 0
                p.schoolName = info.schoolName
                p.className = info.className
                p.gradeName = info.gradeName
                p.needAddNumber = info.needAddNumber
                p.isLastedOrFirst = true
                p.tips = info.tips
                mData.add(p)
            }
        } else if (1 == info.userType) {
            if (info.sex == 0) {
                mTvRoleHeaderMenu.text = mTvRoleHeaderMenu.context.getString(R.string.mi_personal_father)
            } else if (1 == info.sex) {
                mTvRoleHeaderMenu.text = mTvRoleHeaderMenu.context.getString(R.string.mi_personal_mather)
            }
            mIvGenderHeaderMenu.visibility = View.GONE
            // Only the last child card gets the flag and the tips.
            if (info.childList != null && info.childList!!.isNotEmpty()) {
                info.childList!!.forEach {
                    val p = PersonMenuBean()
                    p.type = 1
                    p.childId = it.childId
                    p.gradeUpdateTime = it.gradeUpdateTime
                    it.childBirthday?.let { p.childBirthday = it }
                    p.userType = 1
                    picPrefix?.let { p.picPrefix = it }
                    it.headPic?.let { p.headPic = it }
                    p.username = it.username
                    p.age = it.age
                    p.sex = it.sex
                    it.namePrefix?.let { p.namePrefix = it }
                    it.className?.let { p.className = it }
                    it.schoolName?.let { p.schoolName = it }
                    it.gradeName?.let { p.gradeName = it }
                    p.needAddNumber = it.needAddNumber
                    mData.add(p)
                }
                mData[mData.size - 1].isLastedOrFirst = true
                mData[mData.size - 1].tips = info.tips
            } else if (1 == info.userType) {
                val p = PersonMenuBean()
                p.type = 1
                p.isLastedOrFirst = true
                p.userType = 1
                mData.add(p)
            }
        }
        // After 1 s, and only if the fragment is still added and mData has items, the bubble text
        // and position are worked out.
        rv_menu_person.postDelayed({
            if (mData.isNotEmpty() && isAdded) {
                setPopText(info.userType)
            }
        }, 1000)
    }


    /**
     * 设置气泡中显示文本
     */
    private fun setPopText(who: Int) {
        // Decides whether to show the bubble over a grade card and sets its text; index is reset
        // so showPop starts from the header offset.
        index = -1
        var gradeName = ""
        var isFirstPop = false
        // Stays 0 unless a record exists for the current user, and 0 is below any current year.
        var type = "0"
        var boolean = false
        //记录格式为 用户id_时间
        if (viewModel.gradeRecord().isNotEmpty() && viewModel.gradeRecord().split("_").size >= 2 && viewModel.gradeRecord().split("_")[0] == viewModel.currentUserId()) {
            // gradeRecord has the form userId_millis; only a record of the current user counts,
            // and type then holds that record's year.
            boolean = true
            val data = mFormat.format(viewModel.gradeRecord().split("_")[1].toLong())
            type = data.split("-")[0]
            data.split("-")[1].replace("0", "")
        }
        // Current year and month, from the same formatter, for comparison with each card's update
        // time.
        val currentTime = mFormat.format(System.currentTimeMillis())
        val currentTimeYear = currentTime.split("-")[0].toInt()
        val currentTimeMonth = currentTime.split("-")[1].toInt()
        // A gradeName that is not a number ends the search through the NumberFormatException
        // handler, keeping whatever text was chosen so far.
        try {
            // Walks mData from the end and stops at the first qualifying type 1 card; cards with
            // an empty or -1 grade are skipped.
            for (i in mData.size - 1 downTo 0) {
                if (mData[i].gradeName.isEmpty()) {
                    continue
                }
                if ("-1" == mData[i].gradeName) {
                    continue
                }
                if (1 == mData[i].type) {
                    val gradeTime = mData[i].gradeUpdateTime
                    val date = mFormat.format(gradeTime)
                    val dateYear = date.split("-")[0].toInt()
                    val dateMonth = date.split("-")[1].removePrefix("0").toInt()
                    val calendar = Calendar.getInstance()
                    val month = calendar[Calendar.MONTH] + 1
                    // In July and August, the graduation text (parent or child wording, chosen by
                    // who) is used when the card was updated in an earlier year and has grade 2,
                    // or grade 1 updated before September. A card updated this year needs grade 2
                    // updated before September. It pops unless this user already has a record from
                    // this year.
                    if (7 <= month && 8 >= month) {
                        if (dateYear < currentTimeYear) {
                            if (mData[i].gradeName.toInt() == 2 || mData[i].gradeName.toInt() == 1 && dateMonth < 9) {
                                gradeName = if (1 == who) getString(R.string.mi_person_parent_pop_graduation) else getString(R.string.mi_person_child_pop_graduation)
                                isFirstPop = !(boolean && type.toInt() == currentTimeYear)
                            }
                        } else if (mData[i].gradeName.toInt() == 2 && dateMonth < 9) {
                            gradeName = if (1 == who) getString(R.string.mi_person_parent_pop_graduation) else getString(R.string.mi_person_child_pop_graduation)
                            isFirstPop = !(boolean && type.toInt() == currentTimeYear)
                        }
                    }
                    val calendars = Calendar.getInstance()
                    // From September on, the new-term text replaces it; with no record or an older
                    // one, the bubble pops when the grade plus needAddNumber is 0, 1 or 2. For
                    // example, grade 1 with needAddNumber 1 gives 2 and pops.
                    if (calendars[Calendar.MONTH] + 1 >= 9) {
                        gradeName = getString(R.string.mi_person_pop_new_term)
                        val normalIncrease = mData[i].gradeName.toInt() + mData[i].needAddNumber
                        if (type.toInt() < currentTimeYear) {
                            if (normalIncrease == 2 || (normalIncrease == 1) || normalIncrease == 0) {
                                isFirstPop = true
                            }
                        } else {
                            if (normalIncrease == 2 && !boolean) {
                                isFirstPop = true
                            } else if (normalIncrease == 1 && !boolean) {
                                isFirstPop = true
                            } else if (normalIncrease == 0 && !boolean) {
                                isFirstPop = true
                            }
                        }
                    }
                    // index holds the mData index here; showPop adds one for the header.
                    if (isFirstPop) {
                        index = i
                        showPop()
                        break
                    }
                }
            }
        } catch (e: NumberFormatException) {
            //年级无法解析时停止查找
        }
        // Text containing | is split into two lines, the first at 15 dp and the second at 12 dp;
        // for example, A|B becomes A, a newline and B.
        val spNeed = gradeName.split("|")
        val str: SpannableString
        if (spNeed.size > 1) {
            str = SpannableString(spNeed[0] + "\n" + spNeed[1])
            //设置第一行字体大小
            str.setSpan(AbsoluteSizeSpan(DensityUtils.dp2px(activity, 15f)), 0, spNeed[0].length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            //设置第二行字体大小
            str.setSpan(AbsoluteSizeSpan(DensityUtils.dp2px(activity, 12f)), spNeed[0].length, str.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        } else {
            str = SpannableString(gradeName)
        }
        val mTvTitlePopWindow = tv_title_pop_window_person
        mTvTitlePopWindow.text = str
    }

    override fun onResume() {
        super.onResume()
        //获取数据
        if (System.currentTimeMillis() - mRequestTime >= 5 * 1000) {
            // If more than 5 s have passed since the last full load, everything is reloaded and
            // tag 1 is set so the finished emission calls reload too. For example, resuming 3 s
            // after a load only runs loadPart.
            mRequestTime = System.currentTimeMillis()
            viewModel.loadAll()
            srl_refresh_person.tag = 1
        } else {
            viewModel.loadPart()
        }
    }

    /**
     * 网络请求获取分享数据，及普通分享点击处理
     * */
    fun requestShareData(isLive: Boolean) {
        // Used by the background fetch at start-up (isLive false) and by the share menu entry
        // (isLive true), which also builds a share dialog to receive the data.
        val mHomeRequest = ShareRepository(AppInitializer.getInstance().component.environment().fudaoRetrofit())
        val mLiveShareView = if (isLive) ShareUtils.createShareDialog(activity, null, object : ShareListener() {
            override fun onSuccess(message: String?) {
                super.onSuccess(message)
                ToastUtil.getInstance().show(activity,
                        message)
            }

            override fun onFailure(message: String?) {
                super.onFailure(message)
                ToastUtil.getInstance().show(activity,
                        message)
                // A failed share retries the fetch in the background, but not while a request is
                // already in flight.
                if (!isPersonalShare) {
                    requestShareData(false)
                }
            }
        }) else null
        // Marks a request as in flight; every outcome below clears it.
        isPersonalShare = true
        // observeForever is not tied to the fragment's lifecycle.
        mHomeRequest.loadShareInfo(1).observeForever(object : HttpObserver<BaseResponse<ShareInfo>>() {
            override fun onSuccess(mShareBean: BaseResponse<ShareInfo>) {
                // Only state 200 with data counts: the share url is replaced by the host's
                // wap/sharePage address, and the data is cached as JSON for the failure paths.
                if (mShareBean.state == 200 && mShareBean.data != null) {
                    val mShareData = mShareBean.data.shareData
                    mShareData.shareUrl = AppInitializer.getInstance().component.environment().hostEnv().fudao + "wap/sharePage"
                    CacheManager.getInstance().putString(CacheManager.mainShareUrl, Gson().toJson(mShareData))
                    if (isLive && mLiveShareView != null) mLiveShareView.setShareData(mShareData)
                    ShareUtils.saveShareData(mShareData)
                }
                isPersonalShare = false
            }

            override fun onComplete() {}

            // On failure, the cached JSON from the last success is used instead and the message is
            // shown as a toast.
            override fun onFailure(msg: String) {
                isPersonalShare = false
                val mData = CacheManager.getInstance().getString(CacheManager.mainShareUrl)
                val mShareBean = Gson().fromJson(mData, ShareModels.ShareData::class.java)
                ShareUtils.saveShareData(mShareBean)
                if (isLive && mLiveShareView != null) mLiveShareView.setShareData(mShareBean)
                ToastUtil.getInstance().show(AppInitializer.getInstance().application, msg)
            }

            // Errors take the same cached fallback as failures.
            override fun onError(msg: String) {
                isPersonalShare = false
                val mData = CacheManager.getInstance().getString(CacheManager.mainShareUrl)
                val mShareBean = Gson().fromJson(mData, ShareModels.ShareData::class.java)
                ShareUtils.saveShareData(mShareBean)
                if (isLive && mLiveShareView != null) mLiveShareView.setShareData(mShareBean)
                ToastUtil.getInstance().show(AppInitializer.getInstance().application, msg)
            }
        })
    }


    /**
     * Fragment 与 Activity 可见状态切换
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        // When visible, restores the scroll color (or the theme color while headerColor is 0) and
        // reloads after 20 s once initData has run; when hidden, tints the status bar F9F9F9.
        super.setUserVisibleHint(isVisibleToUser)
        if (activity != null) {
            if (isVisibleToUser) {
                StatusBarUtil.setStatusBarColor(activity!!, if (headerColor == 0) ContextCompat.getColor(activity!!, R.color.main_theme_color) else headerColor)
                if (viewModel != null && System.currentTimeMillis() - mRequestTime >= 20 * 1000 && openPerson) {
                    mRequestTime = System.currentTimeMillis()
                    viewModel.reload()
                }

                // Tag 0, set by initData, allows one extra reload on the first visible call.
                if (rv_menu_person.tag is Int && rv_menu_person.tag as Int == 0) {
                    viewModel.reload()
                    rv_menu_person.tag = 1
                }
            } else {
                StatusBarUtil.setStatusBarColor(activity!!, ContextCompat.getColor(activity!!, R.color.color_F9F9F9))
            }
        }
    }


    /**
     * 跳转到应用商店页面
     */
    private fun goToMarket(appPkg: String): Boolean {
        // If no app handles market links, startActivity throws; the exception is caught and false
        // is returned.
        val uri = Uri.parse("market://details?id=$appPkg")
        val intent = Intent(Intent.ACTION_VIEW, uri)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            startActivity(intent)
            return true
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Resets the shared flag for the next view.
        mFirstTime = true
    }

    override fun onPause() {
        // Closes any open login dialog before the page pauses.
        LoginDialogManager.dismissDialog()
        super.onPause()
    }
}
