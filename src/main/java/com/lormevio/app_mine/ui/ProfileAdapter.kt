/*
 * Binds a PersonMenuBean to five menu rows: portrait, name, age, school and class. Each row's
 * label is built from namePrefix, and a value is shown only when the bean has one. The portrait
 * prefers a local image file whose path TextCache stores under a key built from the account and
 * child, and falls back to the remote headPic. The class text comes from gradeName and
 * needAddNumber, and for gradeName "2" also from gradeUpdateTime formatted by the activity's
 * dateFormat. Row clicks go to onItemClickListener with a fixed item index and the row's adapter
 * position.
 */
package com.lormevio.app_mine.ui

import android.content.Context
import android.text.TextUtils
import android.view.View
import com.lormevio.app_mine.R
import com.lormevio.app_mine.other.PersonPortraitCacheKey
import com.lormevio.app_mine.other.TextCache
import com.lormevio.lib_core.bean.PersonMenuBean
import com.lormevio.lib_core.utils.GlideImageLoader
import com.ui.adapter.RecyclerAdapter
import com.ui.adapter.ViewHolder
import com.ui.define.CustomMenu
import java.io.File

class ProfileAdapter(private val activity: PersonalActivity, context: Context, layoutId: Int, list: List<PersonMenuBean>?) :
        RecyclerAdapter<PersonMenuBean>(context, layoutId, list) {

    /**
     * Binds one PersonMenuBean into five menu rows. Only the age row gets no click listener, so item
     * index 2 is never sent.
     */
    override fun convert(holder: ViewHolder, bean: PersonMenuBean, position: Int) {
                // All five views come from one holder, so one list item draws every menu row for a
                // single bean.
                val portraitItem: CustomMenu = holder.getView(R.id.cm_portrait_item_personal) as CustomMenu
                val nameItem: CustomMenu = holder.getView(R.id.cm_name_item_personal) as CustomMenu
                val ageItem: CustomMenu = holder.getView(R.id.cm_age_item_personal) as CustomMenu
                val schoolItem: CustomMenu = holder.getView(R.id.cm_school_item_personal) as CustomMenu
                val classItem: CustomMenu = holder.getView(R.id.cm_grade_item_personal) as CustomMenu

                // reset a recycled row before binding
                portraitItem.setRightNearImageViewVisible(false)
                portraitItem.setRightTextVisible(true)
                nameItem.setRightText("")
                ageItem.setRightText("")
                schoolItem.setRightText("")
                classItem.setRightText("")


                // portrait
                println("convert==============" + bean.toString())
                portraitItem.setLeftText(String.format(ageItem.context.getString(R.string.mi_personal_baby_portrait), bean.namePrefix))
                // The key is portraitCacheKey followed by activity.account's userId and the bean's
                // childId, so each child of each account has its own cached path.
                val path = TextCache.getInstance().getText(PersonPortraitCacheKey.portraitCacheKey + activity.account.userId + bean.childId)
                // An empty cached path goes straight to the remote headPic. A path whose file no
                // longer exists falls back the same way in the else branch.
                if (!TextUtils.isEmpty(path)) {
                    val localFile = File(path)
                    if (localFile.exists()) {
                        GlideImageLoader.loadImage(portraitItem.getRightNearImageView(), localFile)
                        // Showing the image always hides the right text, so only one of the two is
                        // visible once a portrait is chosen.
                        portraitItem.setRightNearImageViewVisible(true)
                        portraitItem.setRightTextVisible(false)
                    } else {
                        // The remote URL is picPrefix + headPic. With an empty headPic the row's
                        // image stays hidden and its text stays visible, as set above.
                        if (!TextUtils.isEmpty(bean.headPic)) {
                            GlideImageLoader.loadPortrait(portraitItem.getRightNearImageView(), bean.picPrefix + bean.headPic)
                            portraitItem.setRightNearImageViewVisible(true)
                            portraitItem.setRightTextVisible(false)
                        }
                    }
                } else {
                    if (!TextUtils.isEmpty(bean.headPic)) {
                        GlideImageLoader.loadPortrait(portraitItem.getRightNearImageView(), bean.picPrefix + bean.headPic)
                        portraitItem.setRightNearImageViewVisible(true)
                        portraitItem.setRightTextVisible(false)
                    }
                }

                // name
                nameItem.setLeftText(String.format(ageItem.context.getString(R.string.mi_personal_baby_name), bean.namePrefix))
                // The name text was cleared above, so an empty username leaves a reused row blank
                // rather than showing the previous bean's name.
                if (!TextUtils.isEmpty(bean.username)) {
                    nameItem.setRightText(bean.username)
                }

                // age
                ageItem.setLeftText(String.format(ageItem.context.getString(R.string.mi_personal_baby_age), bean.namePrefix))
                // An age of zero or less leaves the right text empty.
                if (bean.age > 0) {
                        ageItem.setRightText(String.format(ageItem.context.getString(R.string.mi_personal_child_age), bean.age))
                }

                // school
                if (!TextUtils.isEmpty(bean.schoolName)) {
                    schoolItem.setRightText(bean.schoolName)
                }

                // class
                if (!TextUtils.isEmpty(bean.className) && !TextUtils.isEmpty(bean.gradeName)) {
                    // Both className and gradeName must be non-empty, or the class text stays
                    // cleared. Here gradeName is shifted by needAddNumber: gradeName "1" with
                    // needAddNumber 1 gives 2, which fails the gradeName "2" check below and takes
                    // the third label from the when.
                    val grade: Int = bean.gradeName.toInt() + bean.needAddNumber
                    // Any shifted value of 3 or more shows the graduate text. For example,
                    // gradeName "2" with needAddNumber 1 gives 3.
                    if (grade >= 3) {
                        classItem.setRightText(ageItem.context.getString(R.string.mi_person_study_graduate))
                    } else {
                        // This branch is reached only when grade is below 3, so gradeName "2" here
                        // means needAddNumber is 0 or less. The update time then decides between
                        // the graduate text and the third label.
                        if ("2" == bean.gradeName) {
                            val sdf = activity.dateFormat
                            // dateFormat must give text with the year as the first "-"-separated
                            // field and the month as the second, because both are read by position
                            // and parsed as numbers.
                            val ups = sdf.format(bean.gradeUpdateTime).split("-")
                            val year = ups[0].toInt()
                            val month = ups[1].toInt()
                            val currentSplit = sdf.format(System.currentTimeMillis()).split("-")
                            val currentYear = currentSplit[0].toInt()
                            // A zero gradeUpdateTime is still formatted above, but this path
                            // ignores the resulting year and month and always shows the third
                            // label.
                            if (0L != bean.gradeUpdateTime) {
                                // 更新过：更新年小于今年，或今年9月前更新
                                if (year < currentYear || year == currentYear && month < 9) {
                                    // For example, an update in month 3 of the current year shows
                                    // graduate. An update in month 10 of the current year shows
                                    // the third label.
                                    classItem.setRightText(classItem.context.getString(R.string.mi_person_study_graduate))
                                } else {
                                    classItem.setRightText(String.format(ageItem.context.getString(R.string.mi_personal_child_class), "三", bean.className))
                                }

                            } else {
                                // 未更新过
                                classItem.setRightText(String.format(ageItem.context.getString(R.string.mi_personal_child_class), "三", bean.className))
                            }
                        } else {
                            // Grade 0 takes the first label and 1 the second. Grade 2 and any
                            // negative value fall to the third label.
                            val gradeString = when (grade) {
                                0 -> "一"
                                1 -> "二"
                                else -> "三"
                            }
                            classItem.setRightText(String.format(ageItem.context.getString(R.string.mi_personal_child_class), gradeString, bean.className))
                        }
                    }
                }

                // item click listener
                portraitItem.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // The position is read from the holder when the click happens, not
                        // captured at bind time. Item indexes are 0 portrait, 1 name, 3 school and
                        // 4 class.
                        onItemClickListener.onItemClick(v, 0, holder.adapterPosition)
                    }
                })

                nameItem.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        onItemClickListener.onItemClick(v, 1, holder.adapterPosition)
                    }
                })

                schoolItem.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        onItemClickListener.onItemClick(v, 3, holder.adapterPosition)
                    }
                })

                classItem.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        onItemClickListener.onItemClick(v, 4, holder.adapterPosition)
                    }
                })
    }
}
