/*
 * Runs a three-step province, city and district picker, followed by a school list, and collects
 * the choices into one SchoolInfo. That SchoolInfo is then submitted or updated through
 * SchoolViewModel, or handed back to the caller. A ViewPager holds three SchoolFragment pages
 * whose callbacks fill schoolInfo, pass a code to the next page through setCode and move the pager
 * forward. A fourth SchoolFragment in a separate container slides in from the right edge to pick
 * the school. titles and tabViews mirror the tab strip: titles holds each step's text, and the
 * visibility of tabViews marks how far the user has gone.
 */
package com.lormevio.app_mine.ui

import android.app.Activity
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.ScreenUtils
import com.lormevio.app_mine.R
import com.lormevio.app_mine.bean.SchoolInfo
import com.lormevio.app_mine.other.OnItemActionListener
import com.lormevio.app_mine.other.SchoolPagerAdapter
import com.lormevio.app_mine.viewmodel.SchoolViewModel
import com.lormevio.lib_core.AppInitializer
import com.lormevio.lib_core.basic.BasicArchActivity
import com.lormevio.lib_core.bean.City
import com.lormevio.lib_core.bean.Province
import com.lormevio.lib_core.bean.Region
import com.lormevio.lib_core.bean.School
import com.ui.toast.ToastProvider
import com.ui.wheelview.DensityUtils
import kotlinx.android.synthetic.main.mi_activity_school.*
import java.io.Serializable

class SchoolActivity : BasicArchActivity<SchoolViewModel>() {
    /**
     * One entry per step, indexed like the tabs and fragments, so it must keep three entries;
     * initTitles rebuilds it.
     */
    private val titles = ArrayList<String>()
    private lateinit var pagerAdapter: SchoolPagerAdapter
    private val fragments = ArrayList<SchoolFragment>()
    /**
     * Mode 3 page shown in fl_content_school instead of the pager; it gets a code through
     * openSchoolPage and reports the chosen School.
     */
    private val rootFragment = SchoolFragment.newInstance(3)
    /**
     * Fields are overwritten step by step, so going back and re-picking a later step keeps the
     * earlier values.
     */
    private var schoolInfo = SchoolInfo()
    /**
     * Parent views of the custom tab items, added in tab order by initTabs.
     */
    private val tabViews = ArrayList<View>()

    override fun getLayoutId2(savedInstanceState: Bundle?): Int {
        return R.layout.mi_activity_school

    }

    override fun initViewModel() {
        viewModel = ViewModelProviders.of(this).get(SchoolViewModel::class.java)
        ct_toolbar_school.setLeftImageListener({
            finish()
        })
        // Any emission, whatever its value, toasts success, returns schoolInfo under BABY_GRADE
        // and closes the screen.
        viewModel.submitResult.observe(this, {
            ToastProvider.getManager().showText(AppInitializer.getInstance().application, AppInitializer.getInstance().application.getString(R.string.mi_username_upload_success))
            val intent = Intent()
            intent.putExtra("BABY_GRADE", schoolInfo as Serializable)
            setResult(Activity.RESULT_OK, intent)
            finish()
        })
    }

    override fun initData() {
        // init tabs
        initTitles()
        // A limit of 4 is above the three pages, so every page stays attached. This matters
        // because setCode() is called on fragments[1] and fragments[2] while another page is shown.
        vp_content_school.offscreenPageLimit = 4
        // initPager fills fragments, which the callbacks below index, and builds the tabs.
        initPager()
        // The root fragment stays attached; it is parked off screen by the posted shift below
        // rather than removed.
        supportFragmentManager.beginTransaction().replace(R.id.fl_content_school, rootFragment).commit()
        rootFragment.setCallBack(object : OnItemActionListener {
            override fun onAction(position: Int, data: Any) {
                // Only School payloads are handled; other data is ignored.
                if (data is School) {
                    schoolInfo.run {
                        schoolId = data.id
                        school = data.name
                    }
                    // 模式 2 直接提交学校；模式 1 且带有 childId 时更新该孩子的学校；否则把结果返回给调用方
                    if (2 == intent.getIntExtra("BABY_GRADE", 0)) {
                        schoolInfo.run {
                            viewModel.submitSchool(provinceId, province, cityId, city, districtId, district, schoolId, school)
                        }
                    } else if (1 == intent.getIntExtra("BABY_GRADE", 0) && !intent.getStringExtra("childId").isNullOrEmpty()) {
                        schoolInfo.run {
                            viewModel.updateSchool(provinceId, province, cityId, city, districtId, district, schoolId, school,
                                    intent.getStringExtra("childId").toInt())
                        }
                    } else {
                        val intent = Intent()
                        intent.putExtra("BABY_GRADE", schoolInfo as Serializable)
                        setResult(Activity.RESULT_OK, intent)
                        finish()
                    }
                }
            }
        })
        // Queued with post so the container is shifted one screen width to the right, just off the
        // right edge, until openSchoolPage animates it back to 0.
        fl_content_school.post(object : Runnable {
            override fun run() {
                fl_content_school.translationX = ScreenUtils.getScreenWidth().toFloat()
            }

        })
    }

    /**
     * Start state: hint on step 0, blank for steps 1 and 2; also reused when tab 0 is tapped.
     */
    private fun initTitles() {
        titles.clear()
        titles.add(getString(R.string.mi_personal_grade_input_hint))
        titles.add("")
        titles.add("")
    }

    private fun initPager() {
        tl_title_school.setPageTitleVisible(false)
        // Pages get modes 0, 1 and 2. Each callback treats position as the step index: it updates
        // titles and tabs at position and advances the pager to position + 1.
        for (i in 0..2) {
            val fragment = SchoolFragment.newInstance(i)
            fragment.setCallBack(object : OnItemActionListener {
                override fun onAction(position: Int, data: Any) {
                    if (data is Province) {
                        schoolInfo.province = data.name
                        schoolInfo.provinceId = data.id
                        updateTabTitles(position, data.name, position + 1, getString(R.string.mi_personal_grade_input_hint))
                        // Page 1 loads with this province's code; the school list is slid away in
                        // case it was open.
                        fragments[1].setCode(data.code)
                        hideSchoolPage()
                        vp_content_school.setCurrentItem(position + 1, true)
                    } else if (data is City) {
                        updateTabTitles(position, data.name, position + 1, getString(R.string.mi_personal_grade_input_hint))
                        // 非普通城市：省即作为市，该项作为区，直接进入学校选择
                        if (1 != data.type) {
                            schoolInfo.city = schoolInfo.province
                            schoolInfo.cityId = schoolInfo.provinceId
                            schoolInfo.district = data.name
                            schoolInfo.districtId = data.id
                            // Skips the district page: the pager moves without animation and the
                            // school list opens with the city's code. For example, a City with
                            // type 2 stores the province as the city and itself as the district.
                            vp_content_school.setCurrentItem(position + 1, false)
                            openSchoolPage(data.code)
                        } else {
                            schoolInfo.city = data.name
                            schoolInfo.cityId = data.id
                            // Ordinary city (type 1): page 2 receives the code and the district
                            // step follows.
                            fragments[2].setCode(data.code)
                            hideSchoolPage()
                            vp_content_school.setCurrentItem(position + 1, true)
                        }
                    } else if (data is Region) {
                        schoolInfo.district = data.name
                        schoolInfo.districtId = data.id
                        updateTabTitles(position, data.name, position + 1, getString(R.string.mi_personal_grade_input_hint))
                        // A district ends the step pages, so the school list opens with its code.
                        openSchoolPage(data.code)
                        vp_content_school.setCurrentItem(position + 1, true)
                    }
                    // After any branch, the current tab shows its possibly shortened title and is
                    // deselected, while the next tab shows the hint and is selected.
                    val title1 = tl_title_school.getTabAt(position)!!.customView!!.findViewById<TextView>(R.id.tv_tab_title_school)
                    title1.run {
                        text = titles[position]
                        isSelected = false
                    }
                    if (position + 1 < 3) {
                        val title2 = tl_title_school.getTabAt(position + 1)!!.customView!!.findViewById<TextView>(R.id.tv_tab_title_school)
                        title2.run {
                            text = titles[position + 1]
                            isSelected = true
                        }
                    }
                    // The last step has no next tab, so the tab cleared above is selected again.
                    if (2 == position) {
                        val title2 = tl_title_school.getTabAt(position)!!.customView!!.findViewById<TextView>(R.id.tv_tab_title_school)
                        title2.run {
                            isSelected = true
                        }
                    }
                    // Shows tabs 0 through position + 1, capped at index 2, and hides the rest;
                    // for example, position 0 shows tabs 0 and 1.
                    for (index in 0 until tabViews.size) {
                        if (index <= (position + 1) && index < 3) {
                            tabViews[index].visibility = View.VISIBLE
                        } else {
                            tabViews[index].visibility = View.GONE
                        }
                    }
                }
            })
            fragments.add(fragment)
        }
        // setupWithViewPager creates the tabs from the adapter, so initTabs must come after it or
        // getTabAt returns null and the !! throws.
        pagerAdapter = SchoolPagerAdapter(this, supportFragmentManager, fragments)
        vp_content_school.adapter = pagerAdapter
        tl_title_school.setupWithViewPager(vp_content_school)
        initTabs()
    }

    private fun initTabs() {
        tl_title_school.run {
            setNeedSwitchAnimation(true)
            setSelectedTabIndicatorWidth(DensityUtils.dp2px(this@SchoolActivity, 25f))
            setSelectedTabIndicatorHeight(DensityUtils.dp2px(this@SchoolActivity, 3f))
            for (i in 0 until fragments.size) {
                val tabItem = getTabAt(i)!!.apply {
                    setCustomView(R.layout.mi_tab_item_school)
                }
                val title = tabItem.customView!!.findViewById<TextView>(R.id.tv_tab_title_school)
                // Tag, visibility and click handling go on the custom view's parent, so the whole
                // tab cell reacts and hides as a unit.
                val parent = tabItem.customView!!.parent as View
                parent.setTag(i)
                parent.visibility = View.GONE
                tabViews.add(parent)
                // Tapping a tab resets that step's title and clears later ones, shows only tabs up
                // to it, hides the school list and returns the pager to that page.
                parent.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        title.run {
                            isSelected = true
                        }
                        // The tag holds the loop index i, which is the tab's position.
                        val index = v.tag as Int
                        when (index) {
                            // Full reset: all three titles go back to the start state.
                            0 -> {
                                initTitles()
                                tl_title_school.getTabAt(0)!!.customView!!.findViewById<TextView>(R.id.tv_tab_title_school).run {
                                    text = titles[0]
                                }
                                tl_title_school.getTabAt(1)!!.customView!!.findViewById<TextView>(R.id.tv_tab_title_school).run {
                                    text = titles[1]
                                }
                                tl_title_school.getTabAt(2)!!.customView!!.findViewById<TextView>(R.id.tv_tab_title_school).run {
                                    text = titles[2]
                                }
                            }
                            // Step 1 returns to the hint and step 2 is blanked; tab 0 keeps the
                            // picked province.
                            1 -> {
                                titles[1] = getString(R.string.mi_personal_grade_input_hint)
                                titles[2] = ""
                                tl_title_school.getTabAt(1)!!.customView!!.findViewById<TextView>(R.id.tv_tab_title_school).run {
                                    text = titles[1]
                                }
                                tl_title_school.getTabAt(2)!!.customView!!.findViewById<TextView>(R.id.tv_tab_title_school).run {
                                    text = titles[2]
                                }
                            }
                            2 -> {
                                titles[2] = getString(R.string.mi_personal_grade_input_hint)
                                tl_title_school.getTabAt(2)!!.customView!!.findViewById<TextView>(R.id.tv_tab_title_school).run {
                                    text = titles[2]
                                }
                            }
                        }
                        // Unlike the pick callback, this keeps only tabs up to the tapped one; for
                        // example, tapping tab 1 after reaching step 2 hides tab 2.
                        for (tab in 0 until tabViews.size) {
                            if (tab <= index) {
                                tabViews[tab].visibility = View.VISIBLE
                            } else {
                                tabViews[tab].visibility = View.GONE
                            }
                        }
                        hideSchoolPage()
                        vp_content_school.setCurrentItem(index, true)
                    }
                })
                // At start only tab 0 is selected and shows the hint; the other custom views are
                // disabled and blank, and only tab 0's parent is made visible below.
                if (0 == i) {
                    title.isSelected = true
                    title.text = getString(R.string.mi_personal_grade_input_hint)
                } else {
                    tabItem.customView!!.isEnabled = false
                    title.isSelected = false
                    title.text = ""
                }
            }
            tabViews[0].visibility = View.VISIBLE
        }
    }

    /**
     * Stores title at index, cutting names over 5 characters to their first 5 plus an ellipsis (a
     * 7-character name becomes 6 characters). It puts nextTitle at nextIndex if that step exists.
     * An out-of-range index changes nothing, and only the list is updated: callers push the text
     * into the TextViews.
     */
    fun updateTabTitles(index: Int, title: String, nextIndex: Int, nextTitle: String) {
        if (0 <= index && index < fragments.size) {
            var content = title
            if (title.length > 5) {
                content = "${title.substring(0, 5)}…"
            }
            titles[index] = content
            if (nextIndex < fragments.size) {
                titles[nextIndex] = nextTitle
            }
        }
    }

    /**
     * Passes the code to the root fragment first, then slides its container from off screen to x =
     * 0 over 200 ms.
     */
    fun openSchoolPage(code: String) {
        rootFragment.setCode(code)
        fl_content_school.animate().setDuration(200).translationX(0f).start()
    }

    /**
     * Reverse of openSchoolPage: slides the container one screen width right over 200 ms, leaving
     * the root fragment's code in place.
     */
    fun hideSchoolPage() {
        fl_content_school.animate().setDuration(200).translationX(ScreenUtils.getScreenWidth().toFloat()).start()
    }
}
