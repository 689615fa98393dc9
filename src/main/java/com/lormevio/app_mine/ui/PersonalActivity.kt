/*
 * Shows and edits the signed-in user's profile in a single RecyclerView. The header holds the
 * user's own rows (portrait, name, gender or role, birthday, school, grade), the footer holds
 * account rows (mobile, password, QQ, WeChat, version, logout), and the children rows between them
 * come from childList. initViewModel builds the list, gets PersonalViewModel, attaches LiveData
 * observers and then calls loadUser, whose result fills the header, footer and childList. Edits go
 * through bottom dialogs or through activities started for a result, and onActivityResult routes
 * each result by its request code to viewModel update calls. Portrait changes go through pick or
 * camera, then crop, then a size check, then uploadPortrait. The shared childId field decides the
 * target: an empty childId means the parent, otherwise the matching child.
 */
package com.lormevio.app_mine.ui

import android.Manifest
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.support.v4.content.FileProvider
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.lormevio.app_mine.R
import com.lormevio.app_mine.bean.Portrait
import com.lormevio.app_mine.bean.SchoolInfo
import com.lormevio.app_mine.other.PersonPortraitCacheKey
import com.lormevio.app_mine.other.TextCache
import com.lormevio.app_mine.viewmodel.PersonalViewModel
import com.lormevio.lib_core.AppInitializer
import com.lormevio.lib_core.basic.BasicArchActivity
import com.lormevio.lib_core.bean.PersonMenuBean
import com.lormevio.lib_core.model.User
import com.lormevio.lib_core.utils.CommonUtils
import com.lormevio.lib_core.utils.GlideImageLoader
import com.lormevio.lib_core.utils.PhotoUtils
import com.lormevio.lib_core.utils.GlideEngine
import com.tbruyelle.rxpermissions2.RxPermissions
import com.ui.adapter.BaseItemAdapter
import com.ui.adapter.HeaderAndFooterAdapter
import com.ui.define.CustomMenu
import com.ui.dialog.CommonDialog
import com.ui.dialog.OnDialogClickListener
import com.ui.toast.ToastUtil
import com.ui.wheelview.WheelView
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.internal.entity.CaptureStrategy

import kotlinx.android.synthetic.main.mi_activity_personal.*

import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * Header and footer views are lateinit fields bound in setupMenuList, so every observer and
 * handler that touches them depends on setupMenuList having run first.
 */
class PersonalActivity : BasicArchActivity<PersonalViewModel>() {

    /**
     * Copied from the loaded person. The value 1 selects the parent layout: father and mother
     * labels, a children list and birth years from 1900. Any other value selects the child layout
     * with boy and girl labels and years from 1980.
     */
    private var userType: Int = 0
    /**
     * Zero-based day-wheel index that survives month and year changes and is clamped when the new
     * month is shorter. Every place that writes it also sets day, so day stays equal to this index
     * plus one.
     */
    private var selectedDayIndex: Int = 0

    /**
     * Created in initData and used by the portrait rows to ask for camera and storage access
     * before the source dialog opens.
     */
    private lateinit var rxPermission: RxPermissions
    private lateinit var portraitMenu: CustomMenu
    private lateinit var nameMenu: CustomMenu
    private lateinit var genderMenu: CustomMenu
    private lateinit var birthdayMenu: CustomMenu
    private lateinit var dividerView: View
    private lateinit var schoolMenu: CustomMenu
    private lateinit var gradeMenu: CustomMenu
    private lateinit var babyHeaderText: TextView
    private lateinit var linearLayoutFooter: LinearLayout
    private lateinit var mobileMenu: CustomMenu
    private lateinit var managerMenu: CustomMenu
    private lateinit var qqMenu: CustomMenu
    private lateinit var wxMenu: CustomMenu
    private lateinit var yearWheel: WheelView
    private lateinit var monthWheel: WheelView
    private lateinit var dayWheel: WheelView
    private lateinit var exitText: TextView
    /**
     * The cropped image read back in the crop branch of onActivityResult. uploadPortrait sends
     * this file.
     */
    private var portraitFile: File? = null
    /**
     * Byte length of the source image before cropping. It is reset to 0 before each portrait
     * dialog and compared with the cropped file's length to spot an unchanged large crop.
     */
    private var fileSize: Long = 0
    /**
     * Built once in createPortraitDialog and shared by the parent row and every child row.
     */
    private var portraitDialog: CommonDialog? = null
    /**
     * Rebuilt on every user load by showGenderDialog, so its labels follow the latest userType.
     */
    private var genderDialog: CommonDialog? = null
    private var genderConfirmDialog: CommonDialog? = null
    /**
     * Both birthday dialogs are rebuilt and shown anew on each open. The fields keep them
     * reachable so their click listeners can dismiss them.
     */
    private var birthdayDialog: CommonDialog? = null
    private var birthdayConfirmDialog: CommonDialog? = null

    /**
     * Wraps ProfileAdapter with one header and one footer. Adapter position 0 is the header, so
     * child rows sit one position after their childList index.
     */
    private lateinit var headerFooterAdapter: HeaderAndFooterAdapter<String>

    override fun getLayoutId2(savedInstanceState: Bundle?): Int {
        return R.layout.mi_activity_personal
    }

    override fun initData() {
        rxPermission = RxPermissions(this@PersonalActivity)
    }

    /**
     * Request codes for startActivityForResult. Each branch of onActivityResult matches exactly
     * one of them, so the values must stay distinct.
     */
    val requestCodeMobile = 0x64
    private val requestCodePickImage = 0x65
    private val requestCodeCamera = 0x66
    private val requestCodeCrop = 0x67
    val requestCodeNameHeader = 0x68
    val requestCodeBabyInfo = 0x69
    val requestCodeQq = 0x6a
    val requestCodeWx = 0x6b
    val requestCodeBabyName = 0x6c
    val requestCodeClass = 0x6d
    val requestCodeSchool = 0x6e
    val requestCodeSchoolHeader = 0x6f
    val requestCodeGradeHeader = 0x70
    /**
     * Turns epoch milliseconds into year-month-day text, which the grade logic splits on "-" to
     * read the year and month. The locale is fixed so the output does not follow the device
     * locale.
     */
    val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)

    /**
     * The view model under the name ProfileAdapter reads the signed-in user's id from.
     */
    val account: PersonalViewModel get() = viewModel
    /**
     * Reused across crops. The crop branch sets inJustDecodeBounds so that decodeFile fills only
     * outWidth and outHeight and decodes no pixels.
     */
    private val bitmapOptions = BitmapFactory.Options()
    /**
     * Backing list shared with ProfileAdapter. It is cleared and refilled on each user load, and
     * entries are looked up by comparing childId with the string form of each entry's childId.
     */
    private val childList = ArrayList<PersonMenuBean>()
    /**
     * Gives the current year that ends the birthday year list.
     */
    private val calendar = Calendar.getInstance()
    /**
     * "0" is boy or father and "1" is girl or mother. It is sent as-is to updateSex.
     */
    private var gender: String = "0"
    /**
     * The birthday being picked. month is 1-based. The birthday row click resets all three fields
     * to January 1st of the default year before the wheels open.
     */
    private var year = 2005
    private var month = 1
    private var day = 1
    /**
     * Empty for the parent's own portrait. Otherwise it holds the string form of the clicked
     * child's id. Crop, upload and child result handlers all read it, so it must not change while
     * a flow is in progress.
     */
    private var childId: String = ""
    /**
     * Day labels for the current month. Both wheel listeners rebuild this list in place and hand
     * it back to the day wheel.
     */
    private val dayList = ArrayList<String>()
    /**
     * A timestamp-based name created fresh each time the camera or picker is launched.
     * onActivityResult reuses it for the camera file and the crop output, so it has to survive
     * until the crop result comes back.
     */
    private var tempFileName: String = ""
    /**
     * setupMenuList runs first because the observers below write to its header views and adapter.
     * loadUser runs after every observer is attached, so its result cannot arrive unobserved.
     */
    override fun initViewModel() {
        setupMenuList()
        viewModel = ViewModelProviders.of(this@PersonalActivity).get(PersonalViewModel::class.java)
        ct_toolbar_personal.setLeftImageListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })

        // The parent portrait, sex and birthday results below all show the same success toast and
        // ignore their payload.
        viewModel.parentPicLiveData.observe(this, object : Observer<Portrait> {
            override fun onChanged(t: Portrait?) {
                ToastUtil.getInstance().showToast(this@PersonalActivity, getString(R.string.mi_username_upload_success))
            }
        })
        viewModel.sexLiveData.observe(this, object : Observer<Any> {
            override fun onChanged(t: Any?) {
                ToastUtil.getInstance().showToast(this@PersonalActivity, getString(R.string.mi_username_upload_success))
            }
        })
        viewModel.birthdayLiveData.observe(this, object : Observer<Any> {
            override fun onChanged(t: Any?) {
                ToastUtil.getInstance().showToast(this@PersonalActivity, getString(R.string.mi_username_upload_success))
            }
        })
        //设置个人信息
        viewModel.userLiveData.observe(this, object : Observer<User> {
            // The list is emptied and the adapter refreshed before rebuilding, so a null user or
            // person leaves an empty children section.
            override fun onChanged(t: User?) {
                childList.clear()
                headerFooterAdapter.notifyDataSetChanged()
                if (t != null) t.person?.let { it ->
                    val originBasePrefix = it.picPrefix!!
                    // A portrait cached locally under the cache key plus the user id takes
                    // priority, but only if the file still exists. Otherwise the remote prefix
                    // plus headPic is loaded, and only when both are non-empty. If neither
                    // applies, the row keeps its text instead of an image.
                    val portrait = TextCache.getInstance().getText(PersonPortraitCacheKey.portraitCacheKey + viewModel.userId)
                    if (portrait != null && portrait.isNotEmpty()) {
                        val fileItem = File(portrait)
                        if (fileItem.exists()) {
                            GlideImageLoader.loadImage(portraitMenu.rightNearImageView, fileItem)
                            portraitMenu.rightTextVisible = false
                            portraitMenu.rightNearImageViewVisible = true
                        } else {
                            if (originBasePrefix.isNotEmpty() && it.headPic.isNotEmpty()) {
                                GlideImageLoader.loadPortrait(portraitMenu.rightNearImageView, it.picPrefix + it.headPic)
                                portraitMenu.rightTextVisible = false
                                portraitMenu.rightNearImageViewVisible = true
                            }
                        }
                    } else {
                        if (originBasePrefix.isNotEmpty() && it.headPic.isNotEmpty()) {
                            GlideImageLoader.loadPortrait(portraitMenu.rightNearImageView, it.picPrefix + it.headPic)
                            portraitMenu.rightTextVisible = false
                            portraitMenu.rightNearImageViewVisible = true
                        }
                    }

                    if (it.username.isNotEmpty()) {
                        nameMenu.setRightText(it.username)
                    }

                    // The gender dialog is rebuilt here so its title and options match the
                    // identity just loaded.
                    userType = it.userType
                    showGenderDialog(userType)
                    // Parent branch. Once sex is 0 or 1, the row shows father or mother and is
                    // locked with its arrow hidden, so the role can be chosen only while sex is
                    // unset.
                    if (userType == 1) {
                        genderMenu.setLeftText(getString(R.string.mi_personal_identity))
                        if (0 == it.sex) {
                            genderMenu.setRightText(getString(R.string.mi_personal_father))
                            genderMenu.isEnabled = false
                            genderMenu.rightImageViewVisible = false
                        } else if (1 == it.sex) {
                            genderMenu.setRightText(getString(R.string.mi_personal_mather))
                            genderMenu.isEnabled = false
                            genderMenu.rightImageViewVisible = false
                        }
                        // Each child is copied into a PersonMenuBean that carries the parent's
                        // picPrefix. Nullable fields are copied only when non-null, so the bean's
                        // own defaults remain otherwise.
                        val childLists = it.childList
                        if (null != childLists && childLists.isNotEmpty()) {
                            for (outputTable in childLists) {
                                val baseChild = PersonMenuBean()
                                baseChild.childId = outputTable.childId
                                baseChild.picPrefix = originBasePrefix
                                if (null != outputTable.headPic) {
                                    baseChild.headPic = outputTable.headPic!!
                                }
                                baseChild.gradeUpdateTime = outputTable.gradeUpdateTime
                                if (null != outputTable.childBirthday) {
                                    baseChild.childBirthday = outputTable.childBirthday!!
                                }
                                baseChild.username = outputTable.username
                                baseChild.age = outputTable.age
                                if (null != outputTable.namePrefix) {
                                    baseChild.namePrefix = outputTable.namePrefix!!
                                }
                                if (null != outputTable.className) {
                                    baseChild.className = outputTable.className!!
                                }
                                if (null != outputTable.schoolName) {
                                    baseChild.schoolName = outputTable.schoolName!!
                                }
                                if (null != outputTable.gradeName) {
                                    baseChild.gradeName = outputTable.gradeName!!
                                }
                                baseChild.needAddNumber = outputTable.needAddNumber
                                childList.add(baseChild)
                            }
                            // The adapter is refreshed again once the children are added.
                            headerFooterAdapter.notifyDataSetChanged()
                        }
                    } else {
                        // Non-parent branch. It hides the children header and the baby-info footer
                        // row, shows the school and grade rows, and labels sex as boy or girl,
                        // locking the row once sex is set.
                        babyHeaderText.visibility = View.GONE
                        linearLayoutFooter.visibility = View.GONE
                        schoolMenu.visibility = View.VISIBLE
                        gradeMenu.visibility = View.VISIBLE
                        if (0 == it.sex) {
                            genderMenu.setRightText(getString(R.string.mi_personal_boy))
                            genderMenu.isEnabled = false
                            genderMenu.rightImageViewVisible = false
                        } else if (1 == it.sex) {
                            genderMenu.setRightText(getString(R.string.mi_personal_girl))
                            genderMenu.isEnabled = false
                            genderMenu.rightImageViewVisible = false
                        }
                        dividerView.visibility = View.VISIBLE
                    }
                    // A non-empty birthday is shown and the row is locked, so the birthday can be
                    // picked only once.
                    if (it.birthdayFormat.isNotEmpty()) {
                        birthdayMenu.setRightText(it.birthdayFormat)
                        birthdayMenu.rightImageViewVisible = false
                        birthdayMenu.isEnabled = false
                    }

                    if (it.schoolName.isNotEmpty()) {
                        schoolMenu.setRightText(it.schoolName)
                    }

                    // The stored grade plus needAddNumber gives the current grade. For example,
                    // "0" plus 0 gives 0 and the first-grade label, while "1" plus 2 gives 3 and
                    // the graduate label.
                    if (it.className.isNotEmpty() && it.gradeName.isNotEmpty()) {
                        val currentGrade = Integer.parseInt(it.gradeName) + it.needAddNumber
                        if (currentGrade >= 3) {
                            gradeMenu.setRightText(gradeMenu.context.getString(R.string.mi_person_study_graduate))
                        } else {
                            // Stored grade "2" with a current grade under 3 depends on
                            // gradeUpdateTime instead. It reads as graduated when that time is
                            // non-zero and its year is before the current year, or it is in the
                            // current year before month 9. A month of 9 or later in the current
                            // year keeps the third-grade label. The local year and month shadow
                            // the birthday fields and leave them untouched.
                            if ("2" == it.gradeName) {
                                val gradeUpdateTimeFormat = dateFormat.format(it.gradeUpdateTime)
                                val year = Integer.parseInt(gradeUpdateTimeFormat.split("-")[0])
                                val month = Integer.parseInt(gradeUpdateTimeFormat.split("-")[1])
                                val currentTimeFormat = dateFormat.format(System.currentTimeMillis())
                                val currentYear = Integer.parseInt(currentTimeFormat.split("-")[0])
                                if (0L != it.gradeUpdateTime && (year < currentYear || (year == currentYear && month < 9))) {
                                    gradeMenu.setRightText(gradeMenu.context.getString(R.string.mi_person_study_graduate))
                                } else {
                                    gradeMenu.setRightText(String.format(gradeMenu.context.getString(R.string.mi_personal_child_class), "三", it.className))
                                }

                            } else {
                                // Current grade 0 maps to the first numeral, 1 to the second, and
                                // anything else below 3 to the third. Each is formatted with
                                // className.
                                val grade = when (currentGrade) {
                                    0 -> {
                                        "一"
                                    }
                                    1 -> {
                                        "二"
                                    }
                                    else -> {
                                        "三"
                                    }
                                }
                                gradeMenu.setRightText(String.format(gradeMenu.context.getString(R.string.mi_personal_child_class), grade, it.className))
                            }
                        }
                    }

                    // Characters at indices 3 to 6 are replaced by four asterisks, so an
                    // eleven-digit number keeps its first three and last four digits.
                    val phone = t.phone
                    if (null != phone && phone.isNotEmpty()) {
                        mobileMenu.setRightText(phone.replaceRange(3, 7, "****").toString())
                    }

                    // A qq value of exactly "0" shows the bound label. Any other value leaves the
                    // row's default text.
                    if (it.qq.isNotEmpty() && TextUtils.equals("0", it.qq)) {
                        qqMenu.setRightText(getString(R.string.mi_personal_bound))
                    }
                    // Same rule as QQ, applied to the wx value.
                    if (it.wx.isNotEmpty() && TextUtils.equals("0", it.wx)) {
                        wxMenu.setRightText(getString(R.string.mi_personal_bound))
                    }
                }
            }
        })
        // After a child upload, every child whose id equals the current childId takes the returned
        // prefix and headPic. This relies on childId still naming the uploaded child when the
        // response arrives.
        viewModel.childPicLiveData.observe(this, object : Observer<Portrait> {
            override fun onChanged(t: Portrait?) {
                val result = t!!
                for (outputTable in childList) {
                    if (childId == "" + outputTable.childId) {
                        outputTable.picPrefix = result.basePrefix
                        outputTable.headPic = result.headPic
                    }
                }
                headerFooterAdapter.notifyDataSetChanged()
            }
        })
        // Result of logout. An Int 200 closes the screen, and any other value re-enables the exit
        // button that was disabled on click.
        viewModel.stateLiveData.observe(this, object : Observer<Any> {
            override fun onChanged(t: Any?) {
                if (t !is Int || 200 != t) {
                    exitText.isEnabled = true
                } else {
                    this@PersonalActivity.finish()
                }
            }
        })

        // The portrait dialog is built once here and reused by every portrait row.
        viewModel.loadUser()
        createPortraitDialog()
        loadData()
    }

    /**
     * Used by the permission callbacks to clear the previous source size before a new portrait
     * flow starts.
     */
    fun setFileSize(size: Long) {
        fileSize = size
    }

    /**
     * Header and footer are inflated against the RecyclerView without attaching them, then wrapped
     * around ProfileAdapter, which shares childList with this activity.
     */
    private fun setupMenuList() {
        val mHeaderView = LayoutInflater.from(this).inflate(R.layout.mi_header_personal, rv_menu_personal, false)
        val mFooterView = LayoutInflater.from(this).inflate(R.layout.mi_footer_personal, rv_menu_personal, false)
        val mAdapter = ProfileAdapter(this, this, R.layout.mi_item_personal, childList)
        mAdapter.setOnItemClickListener(object : BaseItemAdapter.OnItemClickListener {
            // Subtracting 1 skips the header row. Type 0 edits the child's portrait, 1 the name, 3
            // the school and 4 the grade. Any other type only records childId.
            override fun onChildViewClick(view: View, type: Int, position: Int) {
                childId = childList[position - 1].childId.toString()
                when (type) {
                    0 -> {
                        // RxPermissions emits one boolean that is true only when every listed
                        // permission is granted. A denial shows a toast through the application
                        // context and opens no dialog.
                        rxPermission.request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_NETWORK_STATE).subscribe {
                            if (it) {
                                setFileSize(0L)
                                if (null != portraitDialog) {
                                    portraitDialog?.show()
                                }
                            } else {
                                ToastUtil.getInstance().showToast(AppInitializer.getInstance().application, getString(R.string.mi_personal_permission_tip))
                            }
                        }
                    }
                    1 -> {
                        val mIntent = Intent(this@PersonalActivity, WriteActivity::class.java)
                        // Child name editing passes BABY_GRADE 2 with childId. The result returns
                        // through the requestCodeBabyName branch.
                        mIntent.putExtra("BABY_GRADE", 2)
                        mIntent.putExtra("childId", childId)
                        startActivityForResult(mIntent, requestCodeBabyName)
                    }
                    3 -> {
                        val schoolIntent = Intent(this@PersonalActivity, SchoolActivity::class.java)
                        // Child rows pass BABY_GRADE 1 to the school and grade screens, while the
                        // header rows pass 2.
                        schoolIntent.putExtra("BABY_GRADE", 1)
                        schoolIntent.putExtra("childId", childId)
                        startActivityForResult(schoolIntent, requestCodeSchool)
                    }
                    4 -> {
                        val gradeIntent = Intent(this@PersonalActivity, GradeActivity::class.java)
                        gradeIntent.putExtra("BABY_GRADE", 1)
                        gradeIntent.putExtra("childId", childId)
                        startActivityForResult(gradeIntent, requestCodeClass)
                    }
                }
            }

            override fun onItemClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int) {
            }

            override fun onItemLongClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int): Boolean {
                return false
            }
        })
        // Adding the header and footer shifts child positions by one, which is why the click
        // handler subtracts 1.
        headerFooterAdapter = HeaderAndFooterAdapter<String>(mAdapter).apply {
            addHeaderView(mHeaderView)
            addFootView(mFooterView)
        }
        rv_menu_personal.adapter = headerFooterAdapter
        bindHeaderViews(mHeaderView)
        bindFooterViews(mFooterView)
    }

    /**
     * Binds the header rows and their click handlers. Every header row edits the signed-in user,
     * not a child.
     */
    private fun bindHeaderViews(view: View) {
        portraitMenu = view.findViewById(R.id.cm_portrait_header_personal)
        nameMenu = view.findViewById(R.id.cm_name_header_personal)
        genderMenu = view.findViewById(R.id.cm_gender_header_personal)
        birthdayMenu = view.findViewById(R.id.cm_birthday_header_personal)
        dividerView = view.findViewById(R.id.view_divider)
        schoolMenu = view.findViewById(R.id.cm_school_header_personal)
        gradeMenu = view.findViewById(R.id.cm_grade_header_personal)
        babyHeaderText = view.findViewById(R.id.tv_baby_header_personal)
        portraitMenu.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Clearing childId makes the later crop and upload target the parent.
                childId = ""
                rxPermission.request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_NETWORK_STATE).subscribe {
                    if (it) {
                        setFileSize(0L)
                        if (null != portraitDialog) {
                            portraitDialog?.show()
                        }
                    } else {
                        ToastUtil.getInstance().showToast(AppInitializer.getInstance().application, getString(R.string.mi_personal_permission_tip))
                    }
                }
            }
        })

        nameMenu.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(this@PersonalActivity, WriteActivity::class.java)
                startActivityForResult(intent, requestCodeNameHeader)
            }
        })

        genderMenu.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The row is disabled while the dialog is open to block a second open. Cancel and
                // reselect paths turn it back on.
                genderMenu.isEnabled = false
                if (null != genderDialog) {
                    genderDialog?.show()
                }
            }
        })

        birthdayMenu.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Parents start at 1980 and others at 2005. These match the wheel start indexes 80
                // and 25 set in showBirthdayDialog.
                year = if (1 == userType) 1980 else 2005
                month = 1
                day = 1
                // Reset so the day wheel starts on day 1, matching the first item set on both
                // wheels.
                selectedDayIndex = 0
                birthdayMenu.isEnabled = false
                showBirthdayDialog()
            }
        })

        schoolMenu.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(this@PersonalActivity, SchoolActivity::class.java)
                // Header school and grade edits pass BABY_GRADE 2 and no childId.
                intent.putExtra("BABY_GRADE", 2)
                startActivityForResult(intent, requestCodeSchoolHeader)
            }
        })

        gradeMenu.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(this@PersonalActivity, GradeActivity::class.java)
                intent.putExtra("BABY_GRADE", 2)
                startActivityForResult(intent, requestCodeGradeHeader)
            }
        })

    }

    /**
     * Binds the footer rows. Only the exit row works in place; the other rows open other screens.
     */
    private fun bindFooterViews(view: View) {
        linearLayoutFooter = view.findViewById(R.id.ll_write_footer_person)
        mobileMenu = view.findViewById(R.id.cm_mobile_footer_personal)
        managerMenu = view.findViewById(R.id.cm_manager_footer_personal)
        qqMenu = view.findViewById(R.id.cm_qq_footer_personal)
        wxMenu = view.findViewById(R.id.cm_wx_footer_personal)
        exitText = view.findViewById(R.id.tv_exit_footer_person)
        val versionText = view.findViewById<TextView>(R.id.tv_version_footer_person)
        versionText.text = CommonUtils.getVersionName(this@PersonalActivity)
        linearLayoutFooter.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(this@PersonalActivity, BabyInfoActivity::class.java)
                // Passes the user id. On RESULT_OK the whole user is reloaded so the children list
                // reflects the changes.
                intent.putExtra("ID", viewModel.userId)
                startActivityForResult(intent, requestCodeBabyInfo)
            }
        })
        mobileMenu.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(this@PersonalActivity, BindMobileActivity::class.java)
                startActivityForResult(intent, requestCodeMobile)
            }
        })
        managerMenu.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(this@PersonalActivity, PwdActivity::class.java)
                startActivity(intent)
            }
        })
        qqMenu.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(this@PersonalActivity, BindQQActivity::class.java)
                startActivityForResult(intent, requestCodeQq)
            }
        })
        wxMenu.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(this@PersonalActivity, BindWXActivity::class.java)
                startActivityForResult(intent, requestCodeWx)
            }
        })
        exitText.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Disabled until stateLiveData reports a result, so logout cannot be sent twice
                // while one request is pending.
                exitText.isEnabled = false
                viewModel.logout()
            }
        })
    }

    /**
     * Non-cancelable bottom dialog. Position 0 opens the gallery picker, 1 opens the camera, and
     * any other position only dismisses.
     */
    private fun createPortraitDialog() {
        portraitDialog = CommonDialog.Builder(this).setCancelable(false).setLayout(R.layout.mi_portrait_dialog).setDimEnabled(true).fromBottom().fullWidth()
                .addOnClickId(R.id.tv_photo_dialog_personal)
                .addOnClickId(R.id.tv_camera_dialog_personal)
                .addOnClickId(R.id.tv_cancel_dialog_personal)
                .setOnDialogClickListener(object : OnDialogClickListener {

                    override fun onClick(view: View?, position: Int) {
                        if (portraitDialog!!.isShowing) {
                            portraitDialog!!.dismiss()
                        }
                        when (position) {
                            0 -> {
                                launchImagePicker()
                            }
                            1 -> {
                                launchCamera()
                            }
                        }
                    }
                }).build()
    }

    /**
     * Reuses the portrait dialog layout with its texts replaced, so positions 0 and 1 become the
     * two gender or role options.
     */
    private fun showGenderDialog(identity: Int) {
        // identity 1 shows father/mother; any other value shows boy/girl.
        genderDialog = CommonDialog.Builder(this).setCancelable(false).setLayout(R.layout.mi_portrait_dialog).setDimEnabled(true).fromBottom().fullWidth()
                .setText(R.id.tv_title_dialog_personal, if (identity != 1) getString(R.string.mi_personal_choice_gender) else getString(R.string.mi_personal_choice_role))
                .setText(R.id.tv_photo_dialog_personal, if (identity != 1) getString(R.string.mi_personal_boy) else getString(R.string.mi_personal_father))
                .setText(R.id.tv_camera_dialog_personal, if (identity != 1) getString(R.string.mi_personal_girl) else getString(R.string.mi_personal_mather))
                .addOnClickId(R.id.tv_photo_dialog_personal)
                .addOnClickId(R.id.tv_camera_dialog_personal)
                .addOnClickId(R.id.tv_cancel_dialog_personal)
                .setOnDialogClickListener(object : OnDialogClickListener {
                    override fun onClick(view: View?, position: Int) {
                        if (genderDialog!!.isShowing) {
                            genderDialog!!.dismiss()
                        }
                        // gender is set before the confirm dialog, which reads it for its label
                        // and for updateSex. Cancel re-enables the row.
                        when (position) {
                            0 -> {
                                gender = "0"
                                showGenderConfirmDialog()
                            }
                            1 -> {
                                gender = "1"
                                showGenderConfirmDialog()
                            }
                            else -> genderMenu.isEnabled = true
                        }
                    }
                }).build()
    }

    /**
     * Inflates a fresh wheel view on each open and rebinds the three wheel fields. The listeners
     * keep year, month, day and dayList in step.
     */
    private fun showBirthdayDialog() {
        val view = LayoutInflater.from(this@PersonalActivity).inflate(R.layout.mi_birthday_dialog, null)
        yearWheel = view.findViewById(R.id.wv_year_dialog_personal)
        monthWheel = view.findViewById(R.id.wv_month_dialog_personal)
        dayWheel = view.findViewById(R.id.wv_day_dialog_personal)
        yearWheel.setOnItemSelectedListener(object : WheelView.OnItemSelectedListener {
            override fun onItemSelected(index: Int, item: String) {
                // Everything before the last character of the label is parsed, so the year label
                // format must put exactly one character after the digits.
                year = Integer.parseInt(item.dropLast(1))
                // A year change matters only while February is selected. The day list becomes 29
                // or 28 entries and the selected day is clamped. For example, index 28 (day 29)
                // moved to a non-leap year becomes index 27 and day 28.
                if (2 == month) {
                    val isLeapYear = (year % 4 == 0 && year % 100 != 0) || year % 400 == 0
                    dayList.clear()
                    for (i in 1..(if (isLeapYear) 29 else 28)) {
                        dayList.add(String.format(getString(R.string.mi_personal_day), i))
                    }
                    if (selectedDayIndex + 1 > dayList.size) {
                        selectedDayIndex = dayList.size - 1
                        day = dayList.size
                    }
                    dayWheel.setItems(dayList, selectedDayIndex)
                }
            }
        })

        monthWheel.setOnItemSelectedListener(object : WheelView.OnItemSelectedListener {
            override fun onItemSelected(index: Int, item: String?) {
                var dayCount: Int
                // Month comes from the 0-based index. If the day no longer fits, it is clamped to
                // the last day, so day 31 (index 30) moved to April becomes index 29 and day 30.
                month = index + 1
                // This is the Gregorian rule: 2000 and 2004 are leap years, 1900 is not. A year
                // change also rebuilds the February day list.
                val isLeapYear = (year % 4 == 0 && year % 100 != 0) || year % 400 == 0
                when (month) {
                    1, 3, 5, 7, 8, 10, 12 -> {
                        dayCount = 31
                    }
                    2 -> {
                        if (isLeapYear) {
                            dayCount = 29
                        } else {
                            dayCount = 28
                        }
                    }
                    else -> {
                        dayCount = 30
                    }
                }
                dayList.clear()
                for (i in 1..dayCount) {
                    dayList.add(String.format(getString(R.string.mi_personal_day), i))
                }
                if (selectedDayIndex + 1 <= dayList.size) {
                    dayWheel.setItems(dayList, selectedDayIndex)
                } else {
                    selectedDayIndex = dayList.size - 1
                    day = dayList.size
                    dayWheel.setItems(dayList, selectedDayIndex)
                }
            }
        })

        // Records the picked day. day is index plus one.
        dayWheel.setOnItemSelectedListener(object : WheelView.OnItemSelectedListener {
            override fun onItemSelected(index: Int, item: String?) {
                selectedDayIndex = index
                day = index + 1
            }
        })

        val yearList = buildYearList()

        // The start indexes point at 1980 in the parent list beginning at 1900 (1900 + 80) and at
        // 2005 in the list beginning at 1980 (1980 + 25), matching the defaults set on click.
        yearWheel.setItems(yearList, if (1 == userType) 80 else 25)

        val monthList = ArrayList<String>()
        for (i in 1..12) {
            monthList.add(String.format(getString(R.string.mi_personal_month), i))
        }
        monthWheel.setItems(monthList, 0)

        dayList.clear()
        for (i in 1..31) {
            dayList.add(String.format(getString(R.string.mi_personal_day), i))
        }
        // 31 days to match January, the first month on the month wheel.
        dayWheel.setItems(dayList, 0)

        // Built and shown at once. Position 1, the sure icon, moves on to confirmation. The close
        // icon re-enables the birthday row.
        birthdayDialog = CommonDialog.Builder(this).setCancelable(false).setContentView(view).setDimEnabled(true).fromBottom().fullWidth()
                .addOnClickId(R.id.iv_close_dialog_personal)
                .addOnClickId(R.id.iv_sure_dialog_personal)
                .setOnDialogClickListener(object : OnDialogClickListener {
                    override fun onClick(view: View?, position: Int) {
                        if (birthdayDialog!!.isShowing) {
                            birthdayDialog!!.dismiss()
                        }
                        if (1 == position) {
                            showBirthdayConfirmDialog()
                        } else {
                            birthdayMenu.isEnabled = true
                        }
                    }
                }).show()
    }

    /**
     * Month and day are zero-padded, so year 1985, month 3, day 7 gives "1985-03-07". The same
     * text is displayed and sent to updateBirthday.
     */
    private fun showBirthdayConfirmDialog() {
        val stringMonth = if (month < 10) "0$month" else "" + month
        val stringDay = if (day < 10) "0$day" else "" + day
        birthdayConfirmDialog = CommonDialog.Builder(this).setCancelable(false).setLayout(R.layout.normal_confirm_dialog).setDimEnabled(true).fullWidth()
                .setText(R.id.tv_title, String.format(getString(R.string.mi_personal_confirm), "$year-$stringMonth-$stringDay"))
                .setText(R.id.tv_left_cancel, getString(R.string.reselect))
                .addOnClickId(R.id.tv_left_cancel)
                .addOnClickId(R.id.tv_right_confirm)
                .setOnDialogClickListener(object : OnDialogClickListener {
                    // Confirm locks the row after sending. Reselect only re-enables the row; the
                    // wheels must be opened again.
                    override fun onClick(view: View?, position: Int) {
                        if (birthdayConfirmDialog!!.isShowing) {
                            birthdayConfirmDialog!!.dismiss()
                        }
                        if (1 == position) {
                            birthdayMenu.setRightText(year.toString() + "-" + stringMonth + "-" + stringDay)
                            viewModel.updateBirthday(year.toString() + "-" + stringMonth + "-" + stringDay)
                            birthdayMenu.rightImageViewVisible = false
                            birthdayMenu.isEnabled = false
                        } else {
                            birthdayMenu.isEnabled = true
                        }
                    }
                }).show()
    }

    /**
     * The label depends on both gender and userType. For example, "1" with userType 1 gives the
     * mother label, and "1" with any other userType gives the girl label.
     */
    private fun showGenderConfirmDialog() {
        val genderStr = when (gender) {
            "0" -> if (1 == userType) getString(R.string.mi_personal_father) else getString(R.string.mi_personal_boy)
            "1" -> if (1 == userType) getString(R.string.mi_personal_mather) else getString(R.string.mi_personal_girl)
            else -> " "
        }
        genderConfirmDialog = CommonDialog.Builder(this).setCancelable(false).setLayout(R.layout.normal_confirm_dialog).setDimEnabled(true).fullWidth()
                .setText(R.id.tv_title, String.format(getString(R.string.mi_personal_confirm), genderStr))
                .setText(R.id.tv_left_cancel, getString(R.string.reselect))
                .addOnClickId(R.id.tv_left_cancel)
                .addOnClickId(R.id.tv_right_confirm)
                .setOnDialogClickListener(object : OnDialogClickListener {
                    // Confirm shows the label, sends gender to updateSex and locks the row.
                    // Reselect re-enables it so the gender dialog can be opened again.
                    override fun onClick(view: View?, position: Int) {
                        if (genderConfirmDialog!!.isShowing) {
                            genderConfirmDialog!!.dismiss()
                        }
                        if (1 == position) {
                            genderMenu.setRightText(genderStr)
                            viewModel.updateSex(gender)
                            genderMenu.isEnabled = false
                            genderMenu.rightImageViewVisible = false
                        } else {
                            genderMenu.isEnabled = true
                        }
                    }
                }).show()
    }

    private fun loadData() {

    }

    /**
     * One label per year from 1900 for parents, or from 1980 for others, up to the current year
     * inclusive. For example, in current year Y a parent list holds Y - 1899 entries.
     */
    private fun buildYearList(): java.util.ArrayList<String> {
        val list = java.util.ArrayList<String>()
        val currentYear = calendar.get(Calendar.YEAR)
        if (1 == userType) {
            for (i in 1900..currentYear) {
                list.add(String.format(getString(R.string.mi_personal_year), i))
            }
        } else {
            for (i in 1980..currentYear) {
                list.add(String.format(getString(R.string.mi_personal_year), i))
            }
        }
        return list
    }

    /**
     * The camera app writes its picture to the temp file in the PhotoUtils directory. From Android
     * N, a content URI from FileProvider is used because passing a file URI to another app throws
     * there.
     */
    private fun launchCamera() {
        tempFileName = System.currentTimeMillis().toString() + ".avatar.duia"
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        val picFile = File(PhotoUtils.getDirPath(), tempFileName)
        var uri: Uri
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(applicationContext, "com.lormevio.math.fileprovider", picFile)
        } else {
            uri = Uri.fromFile(picFile)
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
        startActivityForResult(intent, requestCodeCamera)
    }

    /**
     * Matisse picks exactly one image, with in-picker capture through the same FileProvider
     * authority. tempFileName only names the crop output here.
     */
    private fun launchImagePicker() {
        tempFileName = System.currentTimeMillis().toString() + ".avatar.duia"
        Matisse.from(this@PersonalActivity)
                .choose(MimeType.ofImage(), false)
                .countable(true)
                .maxSelectable(1)
                .gridExpectedSize(resources.getDimensionPixelSize(R.dimen.grid_expected_size))
                .captureStrategy(CaptureStrategy(true, "com.lormevio.math.fileprovider"))
                .capture(true)
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .thumbnailScale(0.85f)
                .imageEngine(GlideEngine())
                .forResult(requestCodePickImage)
    }

    /**
     * cropUri is computed from tempFileName for every result but is used only by the pick, camera
     * and crop branches.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        var uri: Uri?
        val cropUri = Uri.fromFile(PhotoUtils.getFile(tempFileName))
        // The first picked path is turned into a URI. The original's byte size is recorded before
        // cropping into cropUri.
        if (requestCode == requestCodePickImage) {
            if (data != null) {
                val matisse = Matisse.obtainPathResult(data)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = PhotoUtils.getUriFromPath(this@PersonalActivity, matisse[0])
                } else {
                    uri = Uri.fromFile(File(matisse[0]))
                }
                if (uri != null) {
                    val originPath = PhotoUtils.getPathFromUri(this@PersonalActivity, uri)
                    fileSize = File(originPath).length()
                    PhotoUtils.startCrop(uri, cropUri, this@PersonalActivity, requestCodeCrop)
                }
            }
        } else if (requestCode == requestCodeCamera) {
            // A cancelled capture leaves the temp file empty or missing, so its length is 0 and no
            // crop starts.
            val tmpFile = File(PhotoUtils.getDirPath(), tempFileName)
            fileSize = tmpFile.length()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(applicationContext, "com.lormevio.math.fileprovider", tmpFile)
            } else {
                uri = Uri.fromFile(tmpFile)
            }
            if (uri != null && tmpFile.length() > 0L) {
                PhotoUtils.startCrop(uri, cropUri, this@PersonalActivity, requestCodeCrop)
            }
        } else if (requestCode == requestCodeCrop) {
            // The cropped file is read back from cropUri, which is the same file every branch
            // above cropped into.
            val uriPath = PhotoUtils.getPathFromUri(this@PersonalActivity, cropUri)
            portraitFile = File(uriPath)
            // Skip an unchanged crop of an original larger than 1 MB
            if (portraitFile!!.length() > 0 && (fileSize != portraitFile!!.length() || fileSize <= 1024 * 1024)) {
                // Bounds-only decode. Both sides must exceed 50 pixels, otherwise a size toast is
                // shown and nothing is uploaded.
                bitmapOptions.inJustDecodeBounds = true
                BitmapFactory.decodeFile(portraitFile!!.absolutePath, bitmapOptions)
                if (bitmapOptions.outWidth > 50 && bitmapOptions.outHeight > 50) {
                    // A child crop is stored on every matching child for its row to show. A parent
                    // crop goes straight into the header image. Both then upload.
                    if (childId.isNotEmpty()) {
                        for (outputTable in childList) {
                            if (childId == "" + outputTable.childId) {
                                outputTable.portraitFile = portraitFile
                            }
                        }
                        headerFooterAdapter.notifyDataSetChanged()
                    } else {
                        portraitMenu.rightNearImageViewVisible = true
                        portraitMenu.rightTextVisible = false
                        GlideImageLoader.loadPortrait(portraitMenu.rightNearImageView, portraitFile!!.absolutePath)
                    }
                    uploadPortrait()
                } else {
                    ToastUtil.getInstance().showToast(this@PersonalActivity, getString(R.string.mi_personal_portrait_size_tip))
                }
            }
        } else if (requestCode == requestCodeNameHeader) {
            // The new name is shown at once and sent through updatePerson. Nothing happens without
            // data or RESULT_OK.
            data?.also {
                if (RESULT_OK == resultCode) {
                    nameMenu.setRightText(data.getStringExtra("USER_NAME"))
                    viewModel.updatePerson(null, data.getStringExtra("USER_NAME"), "", -1, "", "", "")
                }
            }
        } else if (requestCode == requestCodeBabyInfo) {
            // The baby info and mobile results both trigger a full reload instead of a local
            // patch.
            if (RESULT_OK == resultCode) {
                viewModel.loadUser()
            }
        } else if (requestCode == requestCodeMobile) {
            if (RESULT_OK == resultCode) {
                viewModel.loadUser()
            }
        } else if (requestCode == requestCodeQq) {
            // A successful bind only changes the QQ label locally. The WeChat code has no branch
            // here.
            if (RESULT_OK == resultCode) {
                qqMenu.setRightText(getString(R.string.mi_personal_bound))
            }
        } else if (requestCode == requestCodeBabyName) {
            data?.also {
                if (RESULT_OK == resultCode) {
                    // Every child whose id matches takes the new name, and an updateChild call is
                    // made for it before the list refreshes.
                    for (outputTable in childList) {
                        if (childId == "" + outputTable.childId) {
                            outputTable.username = data.getStringExtra("USER_NAME")
                            viewModel.updateChild(childId, null, outputTable.username, "", "", "")
                        }
                    }
                    headerFooterAdapter.notifyDataSetChanged()
                }
            }
        } else if (requestCode == requestCodeClass) {
            data?.also {
                if (RESULT_OK == resultCode) {
                    // Updates class and grade codes on the first matching child only, then stops.
                    for ((index, outputTable) in childList.withIndex()) {
                        if (childId == "" + outputTable.childId) {
                            outputTable.className = data.getStringExtra("BABY_CLASS_CODE")
                            outputTable.gradeName = data.getStringExtra("BABY_GRADE_CODE")
                            viewModel.updateChild(childId, null, "", "", outputTable.gradeName, outputTable.className)
                            break
                        }
                    }
                    headerFooterAdapter.notifyDataSetChanged()
                }
            }
        } else if (requestCode == requestCodeSchool) {
            data?.also {
                if (RESULT_OK == resultCode) {
                    for (outputTable in childList) {
                        if (childId == "" + outputTable.childId) {
                            // The school screen returns a SchoolInfo under the BABY_GRADE key, and
                            // only its school name is kept and sent.
                            outputTable.schoolName = (data.getSerializableExtra("BABY_GRADE") as SchoolInfo).school
                            viewModel.updateChild(childId, null, "", outputTable.schoolName, "", "")
                        }
                    }
                    headerFooterAdapter.notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * Sends the cropped file as multipart part "headPic" under its own file name. childId goes as
     * a plain text part, and an empty childId routes the upload to the parent instead of a child.
     */
    private fun uploadPortrait() {
        val childPart: RequestBody = RequestBody.create(MediaType.parse("text/plain"), childId)
        val portraitPart: RequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), portraitFile!!)
        val imageBodyPart: MultipartBody.Part = MultipartBody.Part.createFormData("headPic", portraitFile!!.name, portraitPart)
        if (childId.isNotEmpty()) {
            viewModel.uploadChildPic(imageBodyPart, childPart, childId, portraitFile!!.absolutePath)
        } else {
            viewModel.uploadParentPic(imageBodyPart, portraitFile!!.absolutePath)
        }
    }
}
