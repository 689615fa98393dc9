/*
 * Shows the user's growth figures (an accuracy ring, an answer count and a study time) and a
 * two-page week/month ranking pager, all fed by data observed from GrowModel. initViewModel builds
 * the pager and subscribes to the model. initData then sets up fonts, dialogs and listeners, and
 * asks the model to refresh one second later. Each rank observer refills its slot in rankData and
 * notifies that page. It then either binds the user's own rank row at the bottom or hides the row
 * and may pop the rank dialog; mCurPosition (0 week, 1 month) decides which page's result may
 * touch that shared row. A StringCache flag of "1", keyed by user, rank type, period and dateId,
 * stops the dialog popping twice for the same period and area, and going offline turns every
 * figure into a gray placeholder block.
 */
package com.lormevio.app_grow

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.DialogInterface
import android.graphics.Typeface
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.design.widget.AppBarLayout
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.NetworkUtils
import com.evdanix.video.utils.DensityUtils
import com.lormevio.app_grow.other.CalendarUtil
import com.lormevio.app_grow.other.ElasticInterpolator
import com.lormevio.app_grow.other.JustifyTextView
import com.lormevio.app_grow.other.StringCache
import com.lormevio.app_grow.rank.RankPagerAdapter
import com.lormevio.app_grow.viewmodel.GrowModel
import com.lormevio.lib_core.bean.GrowBaseBean
import com.lormevio.lib_core.bean.Province
import com.lormevio.lib_core.bean.UserGrowthDto
import com.lormevio.lib_core.basic.BasicArchFragment
import com.lormevio.lib_core.utils.GlideImageLoader
import com.jakewharton.rxbinding2.view.RxView
import com.ui.adapter.CommonAdapter
import com.ui.adapter.ViewHolder
import com.ui.dialog.JAlertDialog
import com.ui.dialog.OnButtonClickListener
import com.ui.toast.ToastProvider
import com.ui.wheelview.DisplayUtil
import com.ui.wheelview.WheelView
import kotlinx.android.synthetic.main.gw_fragment_grow.*
import java.math.BigDecimal
import java.util.concurrent.TimeUnit

class GrowFragment : BasicArchFragment<GrowModel>() {
    /**
     * Lists the province names in the address dialog; picking an item only records selectedArea,
     * which takes effect when the dialog's button with ids 1 is pressed.
     */
    private lateinit var addressWheelView: WheelView
    /**
     * Pending province choice; cleared each time the locate dialog opens or is dismissed with the
     * other button, so a confirm with nothing picked leaves dateId unchanged.
     */
    private var selectedArea: Province? = null

    private lateinit var rankAdapter: RankPagerAdapter

    private lateinit var rankRuleDialog: JAlertDialog
    private lateinit var addressDialog: JAlertDialog

    /**
     * Id of the confirmed Province, 0 until one is chosen; it is passed to both rank loads and
     * ends every pop-flag key, so a new area makes the dialog eligible again.
     */
    private var dateId: Int = 0
    /**
     * Stays 0 until userIdLive delivers a non-zero id; while it is 0, scanSelfInRankList never
     * matches and every inFirstUtilThird is false.
     */
    private var userId = 0
    /**
     * Kept in the same order as the wheel items, so a wheel index maps straight to an entry here.
     */
    private val areaList: ArrayList<Province> = ArrayList()
    private lateinit var rankDialog: JAlertDialog
    /**
     * Scaled from 0 to 1 each time the rank dialog shows, and set back to 0 on dismiss so the next
     * show starts invisible.
     */
    private lateinit var rankIconView: ImageView

    //缓存每个排行榜的自身数据
    private val selfRankInfos = HashMap<Int, UserGrowthDto>()

    //周、月榜数据
    private val rankData = ArrayList<List<UserGrowthDto>>(2)
    /**
     * Starts as the default label and is replaced by the confirmed province name, which is then
     * written to tv_locate_grow.
     */
    private var areaName = "全国"

    override fun getLayoutId3(): Int = R.layout.gw_fragment_grow

    /**
     * setupViewPager runs before any observer is registered, so rankData already holds both lists
     * and rankAdapter exists when the first rank result arrives.
     */
    override fun initViewModel() {
        viewModel = ViewModelProviders.of(this).get(GrowModel::class.java)

        setupViewPager()

        // A zero id hides the self rank row; a non-zero id is kept for matching rank entries and
        // for later loads.
        viewModel.userIdLive.observe(this, Observer {
            if (it != 0) {
                userId = it!!
            } else {
                cl_self_rank_grow.visibility = View.GONE
            }
        })
        viewModel.weekRankLive.observe(this, Observer {
            if (it != null) {
                System.out.println("createImageView==========周榜刷新适配器")
                val basePrefix = it.basePrefix
                // The pager adapter was built from these same list objects, so the list is cleared
                // and refilled in place rather than replaced.
                val cufData = rankData[0] as ArrayList
                cufData.clear()
                for (user in it.userGrowthDtos) {
                    user.basePrefix = basePrefix
                    // Marks only the entry whose userId equals the current user.
                    user.inFirstUtilThird = (userId == user.userId)
                    cufData.add(user)
                }

                //通知周榜更新数据
                val adapterList = rankAdapter.adapters
                // Page 0 is notified only if the adapter's page list actually has an entry for it.
                if (adapterList.size >= 1) {
                    adapterList[0].notifyDataSetChanged()
                }


                val weekOfYear = CalendarUtil.getWeekOfYear()
                // The key for user 42 in week 15 with dateId 0 is "42_0_15_0"; isNeedRankPop, the
                // page listener and showRankDialogWithAnimation build the same format, so all four
                // must stay identical for the shown flag to be found.
                val saveKey = userId.toString() + "_0_" + weekOfYear + "_" + dateId
                val hasValue = StringCache.getInstance().getValue(saveKey)
                //是否应该展示排行榜弹窗
                val isNeedPopRank = scanSelfInRankList(it.userGrowthDtos, 0)
                // The dialog pops now only if the list is non-empty, this period and area are not
                // yet flagged "1", and the user appears in the list.
                val switched = if (it.userGrowthDtos.isEmpty()) {
                    false
                } else "1" != hasValue && isNeedPopRank

                //如果排行榜数据为空或不需要展示排行弹窗，则底部为用户自身数据
                if ((!switched && !isNeedPopRank || it.userGrowthDtos.isEmpty()) && it.userRankInfo != null) {
                    it.userRankInfo?.let { selfInfo ->
                        selfInfo.basePrefix = basePrefix
                        selfInfo.showSelfRankInfo = true
                        selfRankInfos[0] = selfInfo
                        // The bottom row is shared by both pages, so it is bound only while the
                        // week page is selected; otherwise the cached entry is bound later by the
                        // page-change listener.
                        if (mCurPosition == 0) {
                            bindSelfRankInfo(selfInfo)
                        }
                    }
                } else {
                    if (mCurPosition == 0) {
                        cl_self_rank_grow.visibility = View.GONE
                    }
                }
                if (switched && mCurPosition == 0 && userVisibleHint) {
                    showRankDialogWithAnimation()
                }
            }
            // Runs whether or not data arrived, so the pull-to-refresh spinner always stops 500 ms
            // later.
            srl_refresh_grow.finishRefresh(500, true)
        })

        // Mirrors the week observer using slot 1 and a month-based key; for example, user 42 in
        // month 4 with dateId 0 gives "42_1_4_0".
        viewModel.monthRankLive.observe(this, Observer {
            if (it != null) {
                System.out.println("createImageView==========月榜刷新适配器")
                val basePrefix = it.basePrefix
                val cufData = rankData[1] as ArrayList
                cufData.clear()
                for (user in it.userGrowthDtos) {
                    user.basePrefix = basePrefix
                    user.inFirstUtilThird = (userId == user.userId)
                    cufData.add(user)
                }

                //通知月榜更新数据
                val adapterList = rankAdapter.adapters
                if (adapterList.size >= 2) {
                    adapterList[1].notifyDataSetChanged()
                }

                val saveKey = userId.toString() + "_1_" + CalendarUtil.getMonth() + "_" + dateId
                val hasValue = StringCache.getInstance().getValue(saveKey)
                val isNeedPopRank = scanSelfInRankList(it.userGrowthDtos, 1)
                val switched = !it.userGrowthDtos.isEmpty() && "1" != hasValue && isNeedPopRank

                //如果排行榜数据为空或不需要展示排行弹窗，则底部为用户自身数据
                if ((!switched && !isNeedPopRank || it.userGrowthDtos.isEmpty()) && it.userRankInfo != null) {
                    it.userRankInfo?.let { selfInfo ->
                        selfInfo.basePrefix = basePrefix
                        selfInfo.showSelfRankInfo = true
                        selfRankInfos[1] = selfInfo
                        if (1 == mCurPosition) {
                            bindSelfRankInfo(selfInfo)
                        }
                    }

                } else {
                    if (1 == mCurPosition) {
                        cl_self_rank_grow.visibility = View.GONE
                    }
                }
                if (switched && 1 == mCurPosition && userVisibleHint) {
                    showRankDialogWithAnimation()
                }
            }
            srl_refresh_grow.finishRefresh(500, true)
        })

        // A null result binds a default GrowBaseBean, so the figures still leave their gray
        // placeholder state.
        viewModel.growBaseLive.observe(this, Observer {
            if (it != null) {
                System.out.println("onResume===============" + userId + "   --->3")
                bindRateStats(it)
            } else {
                bindRateStats(GrowBaseBean())
            }
            srl_refresh_grow.finishRefresh(500, true)
        })

        viewModel.provinceLive.observe(this, Observer {
            if (it != null) {
                areaList.clear()
                val areaNames = ArrayList<String>()
                for (province in it) {
                    areaList.add(province)
                    areaNames.add(province.name)

                }
                // The wheel restarts at index 0 here, and the locate button later moves it to the
                // current dateId.
                addressWheelView.setItems(areaNames, 0)
            }
        })

        viewModel.tipsLive.observe(this, Observer {
            // A null or empty tip keeps the previous text but still stops the spinner.
            if (!it.isNullOrEmpty()) {
                tv_wisdom_grow.text = it
            }
            srl_refresh_grow.finishRefresh(500, true)
        })
        viewModel.networkState.observe(this, Observer {
            // Shows the placeholder state when the state is 0 and there is no network.
            if (it == 0 && !NetworkUtils.isConnected()) {
                // With no school name in the model, the school text becomes an empty gray block
                // 145×16 dp in size; otherwise it shows the model's school name.
                tv_school_grow.text = if (viewModel.schoolName.isEmpty()) {
                    tv_school_grow.setBackgroundResource(R.drawable.gw_deep_gray_solid)
                    tv_school_grow.setBackgroundResource(R.drawable.gw_deep_gray_solid)
                    val params = tv_school_grow.layoutParams as ConstraintLayout.LayoutParams
                    params.width = DensityUtils.dpToPx(tv_count_grow.getContext(), 145f)
                    params.height = DensityUtils.dpToPx(tv_count_grow.getContext(), 16f)
                    tv_school_grow.layoutParams = params
                    ""
                } else {
                    viewModel.schoolName
                }

                resetViews()
            }
        })
    }

    /**
     * Returns false when this user, type, period and area are already flagged "1"; otherwise it
     * returns whether the user is in the list. It is used when the fragment becomes visible.
     */
    private fun isNeedRankPop(list: List<UserGrowthDto>, rankType: Int): Boolean {
        val showRankPop = false
        val weekOfYear = if (rankType == 0) {
            CalendarUtil.getWeekOfYear()
        } else CalendarUtil.getMonth()
        val key = userId.toString() + "_" + rankType + "_" + weekOfYear + "_" + dateId

        return if ("1" == StringCache.getInstance().getValue(key)) {
            System.out.println("createImageView==========calculateIsNeedRankPop: $showRankPop")
            showRankPop
        } else {
            //判断榜单中是否有自己
            scanSelfInRankList(list, rankType)
        }
    }

    /**
     * True when any entry's userId equals a non-zero userId while viewModel.selectedIndex is 0; an
     * empty list gives false, and the whole list is scanned without stopping early.
     */
    private fun scanSelfInRankList(list: List<UserGrowthDto>, rankType: Int): Boolean {
        var isExist = false
        for (user in list) {
            if (userId == user.userId && userId != 0 && viewModel.selectedIndex == 0) {
                isExist = true
            }
        }
        return isExist
    }


    /**
     * The dialogs are built before bindListeners, because the click handlers show them; the first
     * data refresh is posted on the pager 1000 ms later.
     */
    override fun initData() {
        setupFonts()
        initRankDialog()
        initRuleDialog()
        initAddressDialog()
        vp_switch_grow.postDelayed({
            viewModel.refreshGrowData()
        }, 1000)

        bindListeners()
    }

    /**
     * Each tab gets a custom view titled from gw_rank_type by index, so the array must have at
     * least as many entries as there are tabs; tab 0 starts selected with the darker shadow.
     */
    private fun setupTabs() {
        tb_switch_grow.setNeedSwitchAnimation(true)
        tb_switch_grow.setSelectedTabIndicatorWidth(DisplayUtil.dip2px(activity, 14f))
        tb_switch_grow.setSelectedTabIndicatorHeight(DisplayUtil.dip2px(activity, 3f))

        val rankTitles = resources.getStringArray(R.array.gw_rank_type)

        for (index in 0 until tb_switch_grow.tabCount) {
            val tab = tb_switch_grow.getTabAt(index)!!
            tab.setCustomView(R.layout.gw_tab_item_rank)
            val customView = tab.customView!!
            val textRank = customView.findViewById<TextView>(R.id.tv_tab_title_rank)
            textRank.text = rankTitles[index]
            if (index == 0) {
                textRank.isSelected = true
                textRank.setShadowLayer(0.15f, 0.2f, 0.2f, ContextCompat.getColor(tb_switch_grow.context, R.color.color_111111))

            } else {
                textRank.setShadowLayer(0.15f, 0.2f, 0.2f, ContextCompat.getColor(tb_switch_grow.context, R.color.color_999999))
            }

        }

        vp_switch_grow.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                //滚动过程中记录当前出现的榜单类型
                mCurPosition = position
                System.out.println("createImageView==========mCurPosition: $mCurPosition")
                //更新底部自身排名
                if (rankData.size > mCurPosition) {
                    val rankList = rankData[mCurPosition]
                    val selfInfo = selfRankInfos[position]
                    // When the user is absent from this page's list, the cached self entry is
                    // bound; a missing entry is null, and bindSelfRankInfo then hides the row.
                    if (!scanSelfInRankList(rankList, mCurPosition)) {
                        bindSelfRankInfo(selfInfo)
                    } else {
                        //滑动需要通过动画强制显示排行弹窗，底部隐藏
                        cl_self_rank_grow.visibility = View.GONE
                        val weekOfYear = if (mCurPosition == 0) CalendarUtil.getWeekOfYear() else CalendarUtil.getMonth()
                        val key = userId.toString() + "_" + mCurPosition + "_" + weekOfYear + "_" + dateId
                        // Swiping to a page the user ranks on pops the dialog once per period and
                        // area, and only while selectedIndex is 0.
                        if ("1" != StringCache.getInstance().getValue(key) && viewModel.selectedIndex == 0) {
                            showRankDialogWithAnimation()
                        }
                    }
                }
            }
        })
    }

    private fun setupFonts() {
        //圆环字体设置
        tv_rate_count_grow.typeface = Typeface.createFromAsset(tv_rate_count_grow.context.assets, "font/DINPro-Bold.otf")

        //字体设置顶部显示
        val typeface = Typeface.createFromAsset(tv_count_grow.context.assets, "font/DINCOND-BLACK_0.OTF")
        tv_count_grow.typeface = typeface
        tv_time_grow.typeface = typeface
        tv_rank_state_grow.typeface = typeface

        cbv_rate_grow.setTxtView(tv_rate_count_grow)

    }

    /**
     * Two empty lists are created, slot 0 for the first tab and slot 1 for the second, and handed
     * to the adapter by reference. setupTabs runs after setupWithViewPager, so the tabs already
     * exist when their custom views are set.
     */
    private fun setupViewPager() {
        for (j in 0..1) {
            val list = ArrayList<UserGrowthDto>()
            rankData.add(list)
        }

        val rankAdapters = rankData

        val tabTitles = resources.getStringArray(R.array.gw_rank_type)
        rankAdapter = RankPagerAdapter(rankAdapters, tabTitles)
        vp_switch_grow.adapter = rankAdapter
        tb_switch_grow.setupWithViewPager(vp_switch_grow)
        System.out.println("createImageView==========setAdapter --> " + System.currentTimeMillis())
        setupTabs()
    }

    /**
     * Accuracy becomes a whole percent: 0.005 gives 1 (so a small non-zero value never shows 0),
     * 0.873 gives 87 and 0 gives 0. The ring animates over 30 ms per percent, so 87 takes 2610 ms.
     * Each text then goes back to wrap_content with no background, undoing the fixed gray blocks
     * set by resetViews.
     */
    private fun bindRateStats(growBaseBean: GrowBaseBean) {
        view_point_grow.visibility = View.VISIBLE

        //正确率
        val accuracy = growBaseBean.accuracy.toFloat()
        //正整数显示
        val rate = if (accuracy > 0 && accuracy < 0.01) {
            1
        } else {
            //进度百分比取整数
            (accuracy * 100).toInt()
        }
        //根据进度条控件绘制到指定进度
        cbv_rate_grow.startProgressAnimation(rate, 30 * rate.toLong())
        tv_rate_count_grow.background = null
        val rateLayoutParams = tv_rate_count_grow.layoutParams as ConstraintLayout.LayoutParams
        rateLayoutParams.width = ConstraintLayout.LayoutParams.WRAP_CONTENT
        rateLayoutParams.height = ConstraintLayout.LayoutParams.WRAP_CONTENT
        tv_rate_count_grow.minWidth = DensityUtils.dpToPx(tv_rate_count_grow.getContext(), 50f)
        tv_rate_count_grow.layoutParams = rateLayoutParams


        //答题数
        tv_count_grow.text = growBaseBean.answerNumber.toString() + ""
        tv_count_grow.background = null
        val countLayoutParams = tv_count_grow.layoutParams as ConstraintLayout.LayoutParams
        countLayoutParams.width = ConstraintLayout.LayoutParams.WRAP_CONTENT
        countLayoutParams.height = ConstraintLayout.LayoutParams.WRAP_CONTENT
        countLayoutParams.topMargin = DensityUtils.dpToPx(tv_count_grow.getContext(), 24f)
        tv_count_grow.layoutParams = countLayoutParams

        //学习时长

        val learnTime = growBaseBean.studyTime * 1.0 / 60

        val learnTv = tv_time_grow

        // Examples: 0 gives "0h"; 300 gives 5, which is at most 6, so "0.1h"; 3000 gives 50, then
        // 0.833 rounded half-up to "0.8h"; 9000 gives 150, then 2.5 truncated to "2h".
        if (growBaseBean.studyTime == 0) {
            learnTv.text = "0h"
        } else if (learnTime <= 6) { //6分钟
            learnTv.text = "0.1h"
        } else if (learnTime < 60) {
            val b = BigDecimal(learnTime / 60)
            learnTv.text = b.setScale(1, BigDecimal.ROUND_HALF_UP).toString() + "h"
        } else {
            learnTv.text = ((learnTime / 60).toInt()).toString() + "h"
        }
        learnTv.background = null
        val layoutParams = learnTv.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.width = ConstraintLayout.LayoutParams.WRAP_CONTENT
        layoutParams.height = ConstraintLayout.LayoutParams.WRAP_CONTENT
        layoutParams.topMargin = DensityUtils.dpToPx(tv_time_grow.getContext(), 24f)
        learnTv.layoutParams = layoutParams

    }

    /**
     * Binds only while viewModel.selectedIndex is 0 and an entry exists; otherwise the row is
     * hidden. An entry with userId 0 also hides it, and one with showSelfRankInfo false leaves the
     * row's visibility as it was.
     */
    private fun bindSelfRankInfo(selfInfo: UserGrowthDto?) {
        val cur = viewModel.selectedIndex
        if (cur == 0 && selfInfo != null) {

            val rankingTv = tv_rank_state_grow
            rankingTv.background = null
            val paramRank = rankingTv.layoutParams as ConstraintLayout.LayoutParams
            paramRank.height = ConstraintLayout.LayoutParams.WRAP_CONTENT
            paramRank.width = ConstraintLayout.LayoutParams.WRAP_CONTENT
            paramRank.rightMargin = DensityUtils.dpToPx(rankingTv.getContext(), 38f)
            rankingTv.layoutParams = paramRank
            if (selfInfo.userId == 0)
                cl_self_rank_grow.visibility = View.GONE
            else if (selfInfo.showSelfRankInfo) {
                cl_self_rank_grow.visibility = View.VISIBLE
                iv_state_grow.visibility = View.VISIBLE
                GlideImageLoader.loadPortrait(iv_portrait_grow, selfInfo.basePrefix + selfInfo.userPic)

                tv_school_grow.text = if (selfInfo.schoolName.isEmpty()) getString(R.string.gw_school_null) else selfInfo.schoolName

                // Any nowRank of -1 lands here and shows "--" with no arrow.
                if (-1 == selfInfo.lastRank && -1 == selfInfo.nowRank || -1 == selfInfo.nowRank) {
                    iv_state_grow.visibility = View.GONE
                    tv_rank_state_grow.text = "--"
                    paramRank.rightMargin = DensityUtils.dpToPx(iv_state_grow.getContext(), 39f)
                    tv_rank_state_grow.layoutParams = paramRank
                } else {
                    // A lastRank of -1 with a positive nowRank counts as a rise. Otherwise a drop
                    // in rank number is a rise, e.g. last 10 and now 7 gives 3 and the up arrow;
                    // an equal rank gets the flat icon and a wider margin.
                    if (-1 == selfInfo.lastRank && selfInfo.nowRank > 0) {
                        iv_state_grow.setImageResource(R.mipmap.gw_ic_up_state)
                    } else if (selfInfo.lastRank - selfInfo.nowRank > 0) {
                        iv_state_grow.setImageResource(R.mipmap.gw_ic_up_state)
                    } else if (selfInfo.lastRank - selfInfo.nowRank < 0) {
                        iv_state_grow.setImageResource(R.mipmap.gw_ic_down_state)
                    } else {
                        iv_state_grow.setImageResource(R.mipmap.gw_ic_normal_state)
                        paramRank.rightMargin = DensityUtils.dpToPx(iv_state_grow.context, 43f)
                        tv_rank_state_grow.layoutParams = paramRank
                    }

                    // Ranks of 1000 and above show a badge image in place of digits, with the
                    // height fixed at 20 dp.
                    if (selfInfo.nowRank >= 1000) {
                        tv_rank_state_grow.text = ""
                        tv_rank_state_grow.setBackgroundResource(R.mipmap.gw_ic_max_num)
                        paramRank.height = DensityUtils.dpToPx(tv_rank_state_grow.getContext(), 20f)
                        tv_rank_state_grow.layoutParams = paramRank
                    } else {
                        tv_rank_state_grow.text = selfInfo.nowRank.toString() + ""
                    }
                }
            }
        } else {
            cl_self_rank_grow.visibility = View.GONE
        }
    }

    /**
     * Offline placeholder state: the ring animates to 0 over 3000 ms, each figure is emptied and
     * given a fixed-size gray block, the arrow is hidden and both rank lists are filled with dummy
     * rows.
     */
    private fun resetViews() {
        view_point_grow.visibility = View.GONE
        //重置 圆环图、下方正确率字样
        cbv_rate_grow.startProgressAnimation(0, 3000, true)
        tv_rate_count_grow.text = ""
        tv_rate_count_grow.setBackgroundResource(R.drawable.gw_gray_solid)
        val rateLayoutParams = tv_rate_count_grow.layoutParams as ConstraintLayout.LayoutParams
        rateLayoutParams.width = DensityUtils.dpToPx(tv_rate_count_grow.getContext(), 69f)
        rateLayoutParams.height = DensityUtils.dpToPx(tv_rate_count_grow.getContext(), 29f)
        rateLayoutParams.bottomMargin = DensityUtils.dpToPx(tv_rate_count_grow.getContext(), 15f)
        tv_rate_count_grow.layoutParams = rateLayoutParams


        //重置答题数
        tv_count_grow.text = ""
        tv_count_grow.setBackgroundResource(R.drawable.gw_deep_gray_solid)
        val countLayoutParams = tv_count_grow.layoutParams as ConstraintLayout.LayoutParams
        countLayoutParams.width = DensityUtils.dpToPx(tv_count_grow.getContext(), 30f)
        countLayoutParams.height = DensityUtils.dpToPx(tv_count_grow.getContext(), 15f)
        countLayoutParams.topMargin = DensityUtils.dpToPx(tv_rank_state_grow.getContext(), 30f)
        tv_count_grow.layoutParams = countLayoutParams

        //重置学习时长
        tv_time_grow.text = ""
        tv_time_grow.setBackgroundResource(R.drawable.gw_deep_gray_solid)
        val layoutParams = tv_time_grow.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.width = DensityUtils.dpToPx(tv_time_grow.getContext(), 30f)
        layoutParams.height = DensityUtils.dpToPx(tv_time_grow.getContext(), 15f)
        layoutParams.topMargin = DensityUtils.dpToPx(tv_rank_state_grow.getContext(), 30f)
        tv_time_grow.layoutParams = layoutParams

        //重置排名
        tv_rank_state_grow.text = ""
        tv_rank_state_grow.setBackgroundResource(R.drawable.gw_gray_solid)
        val paramRank = tv_rank_state_grow.layoutParams as ConstraintLayout.LayoutParams
        paramRank.width = DensityUtils.dpToPx(tv_rank_state_grow.getContext(), 66f)
        paramRank.height = DensityUtils.dpToPx(tv_rank_state_grow.getContext(), 23f)
        paramRank.rightMargin = DensityUtils.dpToPx(tv_rank_state_grow.getContext(), 20f)
        tv_rank_state_grow.layoutParams = paramRank

        //重置箭头
        iv_state_grow.visibility = View.GONE

        //重置排行榜数据
        clearRankLists()
    }

    /**
     * Each list gets three dummy entries built from empty strings, -1, 0 and false, and then every
     * page adapter is notified. selfRankInfos is left as it was.
     */
    private fun clearRankLists() {
        for (i in 0..1) {
            val cufData = rankData[i] as ArrayList
            cufData.clear()
            for (j in 0..2) {
                cufData.add(UserGrowthDto("", -1, "", -1, "-1", "", "", 0, 0, false, false, false))
            }
        }
        for (adapter in rankAdapter.adapters) {
            adapter.notifyDataSetChanged()
        }
    }

    @SuppressLint("CheckResult")
    private fun bindListeners() {
        cbv_rate_grow.setOnOperateListener(RankProgressStyle())

        // Within the first 25 dp of collapse the small header fades in linearly (offset/25 dp),
        // and within the first 20 dp the large header fades out. Past those limits alpha is no
        // longer updated, so each header keeps the last value set.
        appBar_layout.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {


                if (DisplayUtil.dip2px(activity, 25f) >= Math.abs(verticalOffset)) {
                    rl_container_min_person.alpha = Math.abs(verticalOffset) * 1.0f / DisplayUtil.dip2px(activity, 25f)
                }
                if (DisplayUtil.dip2px(activity, 20f) >= Math.abs(verticalOffset)) {
                    rl_container_person.alpha = 1 - Math.abs(verticalOffset) * 1.0f / DisplayUtil.dip2px(activity, 20f)

                }
            }
        })

        // Both share buttons are throttled to one click per 2 s and passed to consumers that
        // ignore them.
        RxView.clicks(iv_share_grow)
                .throttleFirst(2, TimeUnit.SECONDS)
                .subscribe(ShareClickConsumer)

        RxView.clicks(iv_share_min_grow)
                .throttleFirst(2, TimeUnit.SECONDS)
                .subscribe(ShareMinClickConsumer)

        RxView.clicks(iv_rank_grow)
                .throttleFirst(2, TimeUnit.SECONDS)
                .subscribe {
                    rankRuleDialog.show()
                }
        // Opens the area picker only when online and provinces are loaded. The wheel is
        // preselected on the province whose id equals dateId, or index 0 when none matches.
        RxView.clicks(tv_locate_grow).throttleFirst(2, TimeUnit.SECONDS).subscribe {

            if (NetworkUtils.isConnected()) {
                selectedArea = null

                if (areaList.isNotEmpty()) {
                    var selectedPos = 0

                    val grades = ArrayList<String>()
                    var i = 0
                    for (province in areaList) {
                        if (province.id == dateId) {
                            selectedPos = i
                        }
                        System.out.println("saveGrowData=========name: ${province.name}")
                        grades.add(province.name)
                        i++
                    }
                    System.out.println("saveGrowData=========selectedPos: ${selectedPos} --->grades: ${grades.toString()}")
                    addressWheelView.setItems(grades, selectedPos)
                    addressDialog.show()
                }

            } else {
                ToastProvider.manager.showText(srl_refresh_grow.context.applicationContext, getString(R.string.net_closed_error))
            }

        }

        // Online, a refresh reloads the growth figures, both ranks and tips, and loads provinces
        // only if none are loaded yet. Offline, it stops the spinner at once and shows a toast.
        srl_refresh_grow.setOnRefreshListener {
            if (NetworkUtils.isConnected()) {
                viewModel.loadGrowBase(userId)
                viewModel.loadWeekRank(userId, dateId)
                viewModel.loadMonthRank(userId, dateId)
                viewModel.loadTipsInfo()
                if (areaList.isEmpty()) {
                    viewModel.loadProvinces()
                }
            } else {
                srl_refresh_grow.finishRefresh(500, true)
                ToastProvider.manager.showText(srl_refresh_grow.context.applicationContext, getString(R.string.gw_net_error))
            }
        }
    }


    /**
     * The rank dialog is full screen and cannot be cancelled by the user; it closes through its
     * click target or the 4000 ms timer in showRankDialogWithAnimation.
     */
    private fun initRankDialog() {
        val rankView = LayoutInflater.from(activity).inflate(R.layout.gw_dialog_rank, null)
        rankIconView = rankView.findViewById(R.id.iv_rank_icon_grow)
        rankDialog = JAlertDialog.Builder(activity, R.style.JDialogStyle_GW)
                .setContentView(rankView)
                .setCanceledOnTouchOutside(false)
                .setCancelable(false)
                .setWidthAndHeight(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT)
                .setOnClick(R.id.gw_cl_dialog_rank)
                .setOnDismissListener(DialogInterface.OnDismissListener {
                    rankIconView.scaleX = 0f
                    rankIconView.scaleY = 0f
                })
                .create()

    }

    private fun initRuleDialog() {
        val ruleView = LayoutInflater.from(activity).inflate(R.layout.gw_dialog_rule, null)
        val ruleRv = ruleView.findViewById<RecyclerView>(R.id.rv_detail_rule_grow)
        ruleRv.layoutManager = LinearLayoutManager(activity)
        // This local shadows the fragment's resources; it holds the rule strings, one per list
        // row.
        val resources = resources.getStringArray(R.array.gw_rule_contents)

        ruleRv.adapter = object : CommonAdapter<String>(activity, R.layout.gw_item_rule, listOf(*resources)) {
            override fun convert(holder: ViewHolder, bean: String, position: Int) {
                (holder.getView(R.id.tv_content_rule_grow) as JustifyTextView).text = bean
            }
        }
        rankRuleDialog = JAlertDialog.Builder(activity, R.style.JDialogStyle_GW)
                .setContentView(ruleView)
                .setAnimation(R.style.JDialogAnimation_GW)
                .setCanceledOnTouchOutside(true)
                .setFullWidth()
                .setOnClick(R.id.tv_close_rule_grow)
                .setOnButtonClickListener(object : OnButtonClickListener {
                    override fun onClick(view: View, ids: Int) {
                        if (rankRuleDialog.isShowing()) {
                            rankRuleDialog.dismiss()
                        }
                    }
                })
                .create()
    }

    /**
     * The listener dismisses the dialog first. For ids 1 with an area picked, it switches dateId
     * and the label and reloads only the two rank lists, not the growth figures; any other button
     * clears selectedArea.
     */
    private fun initAddressDialog() {
        val addressView = LayoutInflater.from(activity).inflate(R.layout.gw_dialog_address, null)
        addressWheelView = addressView.findViewById(R.id.wv_address_dialog_grow)
        addressWheelView.setOnItemSelectedListener(object : WheelView.OnItemSelectedListener {
            override fun onItemSelected(selectedIndex: Int, item: String) {
                // Ignores wheel indexes beyond areaList, in case the wheel items and the list fall
                // out of step.
                if (selectedIndex < areaList.size) {
                    selectedArea = areaList[selectedIndex]
                }
            }
        })
        addressDialog = JAlertDialog.Builder(activity)
                .setCancelable(false)
                .setContentView(addressView)
                .setCanceledOnTouchOutside(true)
                .setFromBottom()
                .setFullWidth()
                .setOnClick(R.id.iv_cancel_address_grow)
                .setOnClick(R.id.iv_sure_address_grow)
                .setOnButtonClickListener(object : OnButtonClickListener {
                    override fun onClick(view: View, ids: Int) {
                        if (addressDialog.isShowing()) {
                            addressDialog.dismiss()
                        }
                        if (ids == 1) {
                            if (selectedArea != null) {
                                dateId = selectedArea!!.id
                                areaName = selectedArea!!.name
                                viewModel.loadWeekRank(userId, dateId)
                                viewModel.loadMonthRank(userId, dateId)
                                tv_locate_grow.text = areaName
                            }

                        } else {
                            selectedArea = null
                        }

                    }
                })
                .create()
    }

    //周榜，月榜弹窗动画绘制
    private fun showRankDialogWithAnimation() {
        // Shows the dialog and scales the icon from 0 to 1 with an elastic curve, starting after
        // 200 ms and lasting 1300 ms. The dialog closes itself after 4000 ms, and the "1" flag for
        // the current page's period and area is written so later checks skip it.
        rankDialog.show()

        val animator = ObjectAnimator.ofFloat(rankIconView, "scaleX", 0f, 1f)
        val animator1 = ObjectAnimator.ofFloat(rankIconView, "scaleY", 0f, 1f)
        val animatorSet = AnimatorSet()
        animatorSet.startDelay = 200
        animatorSet.duration = 1300
        animatorSet.interpolator = ElasticInterpolator(0.4f)
        animatorSet.playTogether(animator, animator1)
        animatorSet.start()

        vp_switch_grow.postDelayed({
            if (rankDialog.isShowing()) {
                rankDialog.dismiss()
            }
        }, 4000)
        val weekOfYear = if (mCurPosition == 0) CalendarUtil.getWeekOfYear() else CalendarUtil.getMonth()
        val saveKey = userId.toString() + "_" + mCurPosition + "_" + weekOfYear + "_" + dateId
        if (mCurPosition == mCurPosition && userVisibleHint) {
            StringCache.getInstance().putValue(saveKey, "1")
        }
    }

    //当前展示的周、月榜类型的位置
    private var mCurPosition: Int = 0

    /**
     * Before setupViewPager runs, rankData is empty, so the size check skips the pop check.
     */
    override fun setUserVisibleHint(visible: Boolean) {
        super.setUserVisibleHint(visible)
        if (rankData.size > mCurPosition && visible) {
            val rankList = rankData[mCurPosition]
            if (isNeedRankPop(rankList, mCurPosition)) {
                showRankDialogWithAnimation()
            }
        }

        //假设没有userId的话且当前被显示后才调用接口重新加载信息
        if (userVisibleHint) {
            // With no user id yet but a valid user type, a full refresh is requested and the
            // growth-figure reload below is skipped.
            if (viewModel.hasValidUserType() && userId == 0) {
                viewModel.refreshGrowData()
                return
            }
        }
        if (userVisibleHint && userId != 0) {
            viewModel.loadGrowBase(userId)
        }
    }

    companion object {
        val tag: String = GrowFragment::class.java.simpleName

        /**
         * Stores param in the arguments under the class's simple name.
         */
        fun newInstance(param: String): GrowFragment {
            val args = Bundle()
            val fragment = GrowFragment()
            args.putString(tag, param)
            fragment.arguments = args
            return fragment
        }
    }
}
