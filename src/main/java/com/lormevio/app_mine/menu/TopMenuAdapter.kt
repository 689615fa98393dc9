/*
 * Binds the type-1 PersonMenuBean header row into the mi_top_menu_person layout. userType and
 * childId choose between a prompt block, a full profile with avatar, name and school, or a
 * school-only line. A class-and-grade label is then derived from gradeName, needAddNumber and
 * gradeUpdateTime, and a dismissible tips strip is shown when PersonFragment.mFirstTime is set.
 * Clicks on the prompt block and on the tips close button reach the listener's onItemAction as
 * actions 1 and 2.
 */
package com.lormevio.app_mine.menu

import android.support.constraint.ConstraintLayout
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.lormevio.app_mine.PersonFragment
import com.lormevio.app_mine.R
import com.lormevio.app_mine.other.PersonPortraitCacheKey
import com.lormevio.app_mine.other.TextCache
import com.lormevio.lib_core.bean.PersonMenuBean
import com.lormevio.lib_core.utils.GlideImageLoader
import com.jakewharton.rxbinding2.view.RxView
import com.ui.adapter.ItemDelegate
import com.ui.adapter.ItemViewHolder
import com.ui.adapter.MultiItemAdapter
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

class TopMenuAdapter(private val userId: String, private val listener: MultiItemAdapter.OnItemClickListener) : ItemDelegate<PersonMenuBean> {
    /**
     * A fixed pattern lets the year and month be read back by splitting the formatted text on the
     * hyphen.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
    override fun getLayoutId(): Int {
        return R.layout.mi_top_menu_person
    }

    override fun isForViewType(item: PersonMenuBean, position: Int): Boolean {
        return 1 == item.type
    }

    override fun convert(holder: ItemViewHolder, bean: PersonMenuBean, position: Int) {
        val baby = holder.getView<LinearLayout>(R.id.ll_baby_top_menu)
        val user = holder.getView<ConstraintLayout>(R.id.cl_baby_top_menu)
        val divider = holder.getView<View>(R.id.view_divider_top_menu)
        val tips = holder.getView<View>(R.id.fl_contain_top_menu)
        val name = holder.getView<TextView>(R.id.tv_name_top_menu)
        val headerSchool = holder.getView<TextView>(R.id.tv_school_header_person)
        val avatar = holder.getView<ImageView>(R.id.iv_icon_top_menu)
        val notCompleteSchool = holder.getView<TextView>(R.id.tv_school_top_menu)
        val classAndGrade = holder.getView<TextView>(R.id.tv_grade_top_menu)
        // userType 1 with childId 0 shows only the prompt block, and any other childId shows the
        // profile. userType 0 shows the school-only line. Any other userType leaves these views as
        // the recycled holder last had them.
        if (1 == bean.userType) {
            if (0 == bean.childId) {
                baby.visibility = View.VISIBLE
                user.visibility = View.GONE
                RxView.clicks(baby)
                        .throttleFirst(2, TimeUnit.SECONDS)
                        .subscribe {
                            listener.onItemAction(baby, 1, holder.adapterPosition)
                        }
            } else {
                baby.visibility = View.GONE
                user.visibility = View.VISIBLE
                avatar.visibility = View.VISIBLE
                name.visibility = View.VISIBLE
                headerSchool.visibility = View.VISIBLE
                notCompleteSchool.visibility = View.GONE
                name.text = bean.username
                if (bean.schoolName.isEmpty()) {
                    headerSchool.text = headerSchool.context.getString(R.string.mi_personal_school_null)
                } else {
                    headerSchool.text = bean.schoolName
                }
                // The key is portraitCacheKey followed by userId and childId. A cached local file
                // is preferred; picPrefix plus headPic is loaded when no path is cached or the
                // file no longer exists.
                val cachePath = TextCache.getInstance().getText("${PersonPortraitCacheKey.portraitCacheKey}" + userId + bean.childId)
                if (!cachePath.isNullOrEmpty()) {
                    val cachedPhoto = File(cachePath)
                    if (cachedPhoto.exists())
                        GlideImageLoader.loadImage(avatar, cachedPhoto)
                    else{
                        GlideImageLoader.loadPortrait(avatar, bean.picPrefix + bean.headPic)
                    }
                } else {
                    GlideImageLoader.loadPortrait(avatar, bean.picPrefix + bean.headPic)
                }
            }
        } else if (bean.userType == 0) {
            user.visibility = View.VISIBLE
            baby.visibility = View.GONE
            avatar.visibility = View.GONE
            name.visibility = View.GONE
            headerSchool.visibility = View.GONE
            notCompleteSchool.visibility = View.VISIBLE
            notCompleteSchool.text = if (bean.schoolName.isEmpty()) notCompleteSchool.context.getString(R.string.mi_personal_school_null) else bean.schoolName
        }
        if (bean.className.isNotEmpty() && bean.gradeName.isNotEmpty()) {
            classAndGrade.visibility = View.VISIBLE
            // gradeName must parse as an integer or parseInt throws. needAddNumber shifts it, so
            // gradeName 1 with needAddNumber 2 gives 3 and the graduate string.
            val grade = Integer.parseInt(bean.gradeName) + bean.needAddNumber
            val gradeStr =
                    if (grade >= 3)
                        classAndGrade.context.getString(R.string.mi_person_study_graduate)
                    else
                        if ("2" == bean.gradeName) {
                            val updateTime = dateFormat.format(Date(bean.gradeUpdateTime)).split("-")
                            val updateYear = Integer.parseInt(updateTime[0])
                            // The zero is stripped before parsing, so 01 becomes 1; months 10 to
                            // 12 do not start with 0 and are parsed as they are.
                            val updateMonth = if (updateTime[1].startsWith("0")) Integer.parseInt(updateTime[1].replace("0", "")) else Integer.parseInt(updateTime[1])
                            val currentTime = dateFormat.format(Date(System.currentTimeMillis())).split("-")
                            val currentYear = Integer.parseInt(currentTime[0])
                            // A zero gradeUpdateTime never counts as graduated. Otherwise, an
                            // update in an earlier year, or in the current year before month 9,
                            // gives the graduate string. For example, month 5 of this year
                            // graduates, while month 9 of this year keeps the class label.
                            if (0L != bean.gradeUpdateTime && (updateYear < currentYear || updateYear == currentYear && updateMonth < 9))
                                classAndGrade.context.getString(R.string.mi_person_study_graduate)
                            else
                                String.format(classAndGrade.context.getString(R.string.mi_personal_child_class), "三", bean.className)
                        } else {
                            String.format(classAndGrade.context.getString(R.string.mi_personal_child_class),
                                    when (grade) {
                                        0 -> "一"
                                        1 -> "二"
                                        else -> "三"
                                    }
                                    , bean.className)
                        }
            classAndGrade.text = gradeStr
        } else
            classAndGrade.text = classAndGrade.context.getString(R.string.mi_personal_class_null)
        // The tips strip appears only on the first visit, on a row flagged isLastedOrFirst with
        // non-empty tips, and it replaces the divider while visible.
        if (PersonFragment.mFirstTime && bean.isLastedOrFirst && bean.tips.isNotEmpty()) {
            tips.visibility = View.VISIBLE
            holder.setText(R.id.tv_count_top_menu, bean.tips)
            divider.visibility = View.GONE
            RxView.clicks(holder.getView<View>(R.id.iv_close_top_menu))
                    .throttleFirst(2, TimeUnit.SECONDS)
                    .subscribe {
                        // Closing swaps the divider back in on this holder before reporting action
                        // 2 to the listener.
                        divider.visibility = View.VISIBLE
                        tips.visibility = View.GONE
                        listener.onItemAction(tips, 2, holder.adapterPosition)
                    }
        } else {
            tips.visibility = View.GONE
            divider.visibility = View.VISIBLE
        }
    }
}
