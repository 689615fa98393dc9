/*
 * Collects a child's portrait, name, gender, birthday, school and grade on one screen and submits
 * them as multipart form parts through BabyInfoViewModel.addBaby. Name, school and grade come from
 * other activities started for result, and onActivityResult copies their extras into fields and
 * row texts. The portrait goes from album or camera into a crop step, then a size check, before it
 * is kept in photoFile. Gender and birthday are picked in bottom dialogs and must pass a second
 * confirm dialog before their rows change. On a state of 200 from the view model the screen caches
 * the portrait path and closes; on any other state it re-enables submit.
 */
package com.lormevio.app_mine.ui

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.support.v4.content.FileProvider
import android.view.LayoutInflater
import com.lormevio.app_mine.R
import com.lormevio.app_mine.bean.SchoolInfo
import com.lormevio.app_mine.other.PersonPortraitCacheKey
import com.lormevio.app_mine.other.TextCache
import com.lormevio.app_mine.viewmodel.BabyInfoViewModel
import com.lormevio.lib_core.AppInitializer
import com.lormevio.lib_core.basic.BasicArchActivity
import com.lormevio.lib_core.utils.GlideEngine
import com.lormevio.lib_core.utils.GlideImageLoader
import com.lormevio.lib_core.utils.PhotoUtils
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation
import com.tbruyelle.rxpermissions2.RxPermissions
import com.ui.dialog.CustomDialog
import com.ui.dialog.OnButtonClickListener
import com.ui.toast.ToastProvider
import com.ui.wheelview.WheelView
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.internal.entity.CaptureStrategy
import java.io.File
import java.util.Calendar
import kotlinx.android.synthetic.main.mi_activity_baby_info.*
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * 宝贝信息
 **/
class BabyInfoActivity : BasicArchActivity<BabyInfoViewModel>() {

    /**
     * 裁剪后的头像文件
     */
    private var photoFile:File?=null

    /**
     * Created in initData and used only to ask for the camera, storage and network-state
     * permissions before the portrait dialog opens.
     */
    private lateinit var rxPermission: RxPermissions

    /**
     * 头像选择Dialog
     */
    private var portraitDialog: CustomDialog? = null

    /**
     * 性别选择Dialog
     */
    private var genderDialog: CustomDialog? = null

    /**
     * 生日选择Dialog
     */
    private var birthdayDialog: CustomDialog? = null

    /**
     * 性别确认Dialog
     */
    private var genderConfirmDialog: CustomDialog? = null

    /**
     * 生日确认Dialog
     */
    private var birthdayConfirmDialog: CustomDialog? = null

    /**
     * Request codes for startActivityForResult; onActivityResult dispatches on them, and the name,
     * school and grade codes are also exposed through the accessor functions at the end of the
     * class.
     */
    private val albumRequest = 101
    private val cameraRequest = 102
    private val cropRequest = 103
    private val nameRequest = 104
    private val schoolRequest = 105
    private val gradeRequest = 106

    /**
     * Only its YEAR field is read, to set the last entry of the year wheel.
     */
    private val calendar = Calendar.getInstance()

    /**
     * -1 means no gender chosen; the gender dialog sets 0 for its first option and 1 for its
     * second, and both validation checks treat -1 as missing.
     */
    private var gender = -1
    /**
     * These defaults match the wheels' starting positions: index 2 of a year list that starts at
     * 2003 is 2005, month index 0 is January, and day index 0 is the 1st.
     */
    private var birthYear = 2005
    private var birthMonth = 1
    private var birthDay = 1
    /**
     * Day labels shared by all three wheel listeners, which clear and refill this list for the
     * chosen month and year and hand the same list back to the day wheel.
     */
    private val dayItems = ArrayList<String>()
    /**
     * An empty value means not yet entered; name and birthday must be non-empty to pass validation
     * and non-null for the non-null assertions in updateSubmitButton and submitBabyInfo.
     */
    private var babyName:String? = ""
    private var birthday:String? = ""
    private var schoolInfo: SchoolInfo? = null
    /**
     * Filled from the grade picker result; submitBabyInfo asserts both are non-null and sends them
     * as they are, still empty if no grade was picked.
     */
    private var gradeCode:String? = ""
    private var classCode:String? = ""

    /**
     * A timestamp-based file name set at the start of each album or camera flow, reused in
     * onActivityResult to find the captured image and the crop target.
     */
    private var photoName = ""

    /**
     * 生日选择轮盘
     */
    private lateinit var yearWheel: WheelView
    private lateinit var monthWheel: WheelView
    private lateinit var dayWheel: WheelView
    /**
     * Zero-based position of the selected day, kept so that a month or year change can restore or
     * clamp it; the listeners keep birthDay at dayIndex + 1.
     */
    private var dayIndex = 0

    /**
     * Reused for bounds-only decoding of the cropped image in onActivityResult.
     */
    private val options = BitmapFactory.Options()

    override fun initViewModel() {
        viewModel= ViewModelProviders.of(this).get(BabyInfoViewModel::class.java)
        // The state is compared with 200: success caches the portrait and closes the screen, while
        // any other value, including null, re-enables the submit button that submitBabyInfo
        // disabled.
        viewModel.stateLiveData.observe(this, Observer {
            if (it != null && 200 == it) {
                // 缓存上传后的头像地址: 缓存前缀 + ID + childId --> 新文件地址
                if (photoFile!=null)
                // Written only when a cropped portrait was accepted; the key joins the portrait
                // prefix, this activity's ID intent extra and the view model's childId, and the
                // value is the local absolute path of the uploaded file.
                TextCache.getInstance().putText(PersonPortraitCacheKey.portraitCacheKey + intent.getStringExtra("ID") + viewModel.childId,photoFile!!.absolutePath)
                finish()
            } else {
                btn_submit_write.isEnabled = true
            }
        })
        // Closes the screen from the toolbar without submitting anything.
        ct_toolbar_baby.setLeftImageListener { finish() }
    }
    override fun getLayoutId2(savedInstanceState: Bundle?) = R.layout.mi_activity_baby_info

    /**
     * 初始化弹窗与点击事件
     */
    override fun initData() {
        rxPermission = RxPermissions(this@BabyInfoActivity)

        // The three picker dialogs are built once here and reshown on each click, while the
        // confirm dialogs are rebuilt on every use.
        initPortraitDialog()
        initGenderDialog()
        initBirthdayDialog()

        cm_portrait_item_personal.setLeftText(String.format(getString(R.string.mi_personal_baby_portrait), getString(R.string.mi_personal_baby)))
        cm_name_item_personal.setLeftText(String.format(getString(R.string.mi_personal_baby_name), getString(R.string.mi_personal_baby)))
        cm_portrait_item_personal.setOnClickListener {
            // RxPermissions emits a single boolean that is true only when every listed permission
            // is granted, so any denial shows the toast instead of the dialog.
            rxPermission.request("android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE",
                    "android.permission.READ_EXTERNAL_STORAGE", "android.permission.ACCESS_NETWORK_STATE")
                    .subscribe { granted ->
                        if (granted) {
                            portraitDialog?.show()
                        } else {
                            // The toast is shown with the application context rather than the
                            // activity.
                            ToastProvider.getManager().showText(AppInitializer.getInstance().application, getString(R.string.mi_personal_permission_tip))
                        }
                    }
        }
        cm_name_item_personal.setOnClickListener {
            val intent = Intent(this@BabyInfoActivity, WriteActivity::class.java).apply {
                putExtra("BABY_GRADE", 1)
            }
            // The result comes back to onActivityResult under the name request code, which reads
            // the USER_NAME extra.
            startActivityForResult(intent, nameRequestCode())
        }
        cm_gender_item_personal.setOnClickListener { genderDialog?.show() }
        cm_birthday_item_personal.setOnClickListener { birthdayDialog?.show() }
        cm_school_item_personal.setOnClickListener {
            val intent = Intent(this@BabyInfoActivity, SchoolActivity::class.java)
            startActivityForResult(intent, schoolRequestCode())
        }
        cm_grade_item_personal.setOnClickListener {
            startActivityForResult(Intent(this@BabyInfoActivity, GradeActivity::class.java), gradeRequestCode())
        }
        btn_submit_write.setOnClickListener {
            // Same rule as updateSubmitButton: name, gender and birthday are required, while
            // portrait, school and grade are optional.
            if (babyName.isNullOrEmpty() || -1 == gender || birthday.isNullOrEmpty()) {
                ToastProvider.getManager().showText(this@BabyInfoActivity, getString(R.string.mi_baby_add_tips))
            }else{
                System.out.println("ABC================")
                submitBabyInfo()
            }
        }
            }

    /**
     * 头像选择Dialog
     */
    private fun initPortraitDialog() {
        // Bottom sheet that cannot be cancelled, so it closes only through one of its three
        // registered views.
        portraitDialog = CustomDialog.Builder(this@BabyInfoActivity)
                .setCancelable(false)
                .setCustomLayout(R.layout.mi_portrait_dialog)
                .setAnimationsEnabled(true)
                .setGravityBottom()
                .setFullWidth()
                .addResourceId(R.id.tv_photo_dialog_personal)
                .addResourceId(R.id.tv_camera_dialog_personal)
                .addResourceId(R.id.tv_cancel_dialog_personal)
                .setListener(OnButtonClickListener { view, clickViewId ->
                    portraitDialog!!.apply {
                        if (isShowing) {
                            dismiss()
                        }
                    }
                    // Click index 0 is handled as the album option and 1 as the camera option; any
                    // other index, such as cancel, only dismisses the dialog.
                    when (clickViewId) {
                        0 -> {
                            pickFromAlbum()
                        }
                        1 -> {
                            takePhoto()
                        }
                        else -> {
                        }
                    }
                })
                .create()
    }

    /**
     * 性别选择Dialog
     */
    private fun initGenderDialog() {
        // Reuses the portrait dialog layout with its first two labels replaced by the boy and girl
        // texts, so click indexes 0 and 1 become gender 0 and 1.
        genderDialog = CustomDialog.Builder(this@BabyInfoActivity)
                .setCancelable(false)
                .setCustomLayout(R.layout.mi_portrait_dialog)
                .setAnimationsEnabled(true)
                .setGravityBottom()
                .setFullWidth()
                .setText(R.id.tv_photo_dialog_personal, getString(R.string.mi_personal_boy))
                .setText(R.id.tv_camera_dialog_personal, getString(R.string.mi_personal_girl))
                .addResourceId(R.id.tv_photo_dialog_personal)
                .addResourceId(R.id.tv_camera_dialog_personal)
                .addResourceId(R.id.tv_cancel_dialog_personal)
                .setListener(OnButtonClickListener { view, clickViewId ->
                    genderDialog!!.apply {
                        if (isShowing) {
                            dismiss()
                        }
                    }
                    when (clickViewId) {
                        0 -> {
                            // Gender is stored before confirmation; the confirm dialog puts it
                            // back to -1 if the user chooses to reselect.
                            gender = 0
                            showGenderConfirmDialog()
                        }
                        1 -> {
                            gender = 1
                            showGenderConfirmDialog()
                        }
                        else -> {
                        }
                    }
                }).create()
    }

    /**
     * 选择出生日期Dialog初始化
     */
    private fun initBirthdayDialog() {
        // Inflated by hand so the three wheels can be looked up and wired before the layout is
        // handed to the dialog as a custom view.
        val layout = LayoutInflater.from(this@BabyInfoActivity).inflate(R.layout.mi_birthday_dialog, null)

        yearWheel = layout.findViewById(R.id.wv_year_dialog_personal)
        monthWheel = layout.findViewById(R.id.wv_month_dialog_personal)
        dayWheel = layout.findViewById(R.id.wv_day_dialog_personal)

        // The year is recovered by dropping the label's final character, so the mi_personal_year
        // format must put exactly one character after the digits for toInt to succeed.
        yearWheel.setOnItemSelectedListener(WheelView.OnItemSelectedListener { index, item ->
            birthYear = item.dropLast(1).toInt()
            // 二月天数随年份变化
            if (birthMonth == 2) {
                // Leap rule: divisible by 4 but not by 100, or divisible by 400; for example 2004
                // and 2000 give 29 days and 2100 gives 28. Only February depends on the year, so
                // other months are left alone.
                val lastDay = if ((birthYear % 4 == 0 && birthYear % 100 != 0) || birthYear % 400 == 0) 29 else 28
                dayItems.clear()
                for (day in 1..lastDay) {
                    dayItems.add(String.format(getString(R.string.mi_personal_day), day))
                }
                // Clamps the selection into the new list: the 29th (index 28) in 2004 moved to
                // 2005 leaves 28 items, so dayIndex becomes 27 and birthDay 28.
                dayIndex = minOf(dayIndex, dayItems.size - 1)
                birthDay = dayIndex + 1
                dayWheel.setItems(dayItems, dayIndex)
            }
        })
        // A month change rebuilds the day list with that month's length, using the same leap rule
        // as the year listener.
        monthWheel.setOnItemSelectedListener(WheelView.OnItemSelectedListener { index, item ->
            birthMonth = index + 1
            var lastDay = 31
            // 闰年二月为29天
            if ((birthYear % 4 == 0 && birthYear % 100 != 0) || birthYear % 400 == 0) {
                lastDay = when (birthMonth) {
                    1, 3, 5, 7, 8, 10, 12 -> 31
                    2 -> 29
                    else -> 30
                }
            } else {
                lastDay = when (birthMonth) {
                    1, 3, 5, 7, 8, 10, 12 -> 31
                    2 -> 28
                    else -> 30
                }
            }

            dayItems.clear()
            for (day in 1..lastDay) {
                dayItems.add(String.format(getString(R.string.mi_personal_day), day))
            }
            // A day still in range keeps its index; otherwise it clamps to the last day. For
            // example, the 31st (index 30) followed by April gives 30 items, so dayIndex becomes
            // 29 and birthDay 30.
            if (dayIndex + 1 <= dayItems.size) {
                dayWheel.setItems(dayItems, dayIndex)
            } else {
                dayIndex = dayItems.size - 1
                birthDay = dayIndex + 1
                dayWheel.setItems(dayItems, dayIndex)
            }
        })
        // Records the picked day; the month and year listeners read dayIndex to keep it within
        // range.
        dayWheel.setOnItemSelectedListener(WheelView.OnItemSelectedListener { index, item ->
            dayIndex = index
            birthDay = index + 1
        })

        val yearItems = buildYearItems()
        // Index 2 shows 2005 when the list starts at 2003, matching the birthYear default.
        yearWheel.setItems(yearItems, 2)

        val monthItems = ArrayList<String>()
        for (month in 1..12) {
            monthItems.add(String.format(getString(R.string.mi_personal_month), month))
        }
        monthWheel.setItems(monthItems, 0)

        for (day in 1..31) {
            dayItems.add(String.format(getString(R.string.mi_personal_day), day))
        }
        // Starts with 31 days because the month wheel starts on January.
        dayWheel.setItems(dayItems, 0)

        // The close and confirm icons are registered in that order; only index 1 (confirm) opens
        // the confirmation, and close just dismisses without touching birthday.
        birthdayDialog = CustomDialog.Builder(this@BabyInfoActivity)
                .setCancelable(false)
                .setCustomView(layout)
                .setAnimationsEnabled(true)
                .setGravityBottom()
                .setFullWidth()
                .addResourceId(R.id.iv_close_dialog_personal)
                .addResourceId(R.id.iv_sure_dialog_personal)
                .setListener(OnButtonClickListener { view, clickViewId ->
                    birthdayDialog!!.apply {
                        if (isShowing) {
                            dismiss()
                        }
                    }

                    when (clickViewId) {
                        1 -> {
                            showBirthdayConfirm()
                        }
                    }

                }).create()
    }

    /**
     * 性别确认
     */
    private fun showGenderConfirmDialog() {
        // Maps gender 0 and 1 to their labels; any other value gives an empty string in the title.
        val genderString = if (0 == gender) getString(R.string.mi_personal_boy) else if (1 == gender) getString(R.string.mi_personal_girl) else ""
        // A new dialog is built and shown on every call; the field holds only the latest one so
        // its listener can dismiss it.
        genderConfirmDialog = CustomDialog.Builder(this@BabyInfoActivity)
                .setCancelable(false)
                .setCustomLayout(R.layout.normal_confirm_dialog)
                .setAnimationsEnabled(true)
                .setFullWidth()
                .setText(R.id.tv_title, String.format(getString(R.string.mi_baby_confirm), genderString))
                .setText(R.id.tv_left_cancel, getString(R.string.reselect))
                .setText(R.id.tv_right_confirm, getString(R.string.know))
                .addResourceId(R.id.tv_left_cancel)
                .addResourceId(R.id.tv_right_confirm)
                .setListener(OnButtonClickListener { view, clickViewId ->
                    genderConfirmDialog!!.apply {
                        if (isShowing) {
                            dismiss()
                        }
                    }

                    // Index 0 is the left reselect button; the row text is set only on confirm.
                    if (0 == clickViewId) {
                        // 重新选择
                        gender = -1
                    } else {
                        when (gender) {
                            0 -> {
                                cm_gender_item_personal.setRightText(getString(R.string.mi_personal_boy))
                                updateSubmitButton()
                            }
                            1 -> {
                                cm_gender_item_personal.setRightText(getString(R.string.mi_personal_girl))
                                updateSubmitButton()
                            }
                        }
                    }
                }).show()
    }

    /**
     * 生日确认
     */
    private fun showBirthdayConfirm() {
        // Zero-pads month and day, so year 2005, month 3, day 7 becomes "2005-03-07".
        val month = if (birthMonth < 10) "0" + birthMonth else "" + birthMonth
        val day = if (birthDay < 10) "0" + birthDay else "" + birthDay
        birthdayConfirmDialog = CustomDialog.Builder(this@BabyInfoActivity)
                .setCancelable(false)
                .setCustomLayout(R.layout.normal_confirm_dialog)
                .setAnimationsEnabled(true)
                .setFullWidth()
                .setText(R.id.tv_title, String.format(getString(R.string.mi_baby_confirm), "" + birthYear + "-" + month + "-" + day))
                .setText(R.id.tv_left_cancel, getString(R.string.reselect))
                .setText(R.id.tv_right_confirm, getString(R.string.know))
                .addResourceId(R.id.tv_left_cancel)
                .addResourceId(R.id.tv_right_confirm)
                .setListener(OnButtonClickListener { view, clickViewId ->
                    birthdayConfirmDialog!!.apply {
                        if (isShowing) {
                            dismiss()
                        }
                    }

                    if (0 == clickViewId) {
                        // 重新选择
                        birthday = ""
                    } else {
                        // The only place birthday gets a value, which keeps an unconfirmed wheel
                        // choice out of the submission.
                        birthday = "" + birthYear + "-" + month + "-" + day
                        cm_birthday_item_personal.setRightText(birthday)
                        updateSubmitButton()
                    }
                }).show()
    }

    /**
     * 生日年份轮盘数据
     */
    private fun buildYearItems(): ArrayList<String> {
        val yearItems = ArrayList<String>()
        val nowYear = calendar.get(Calendar.YEAR)
        // Covers 2003 through the current year inclusive, giving nowYear - 2002 entries, with the
        // newest last.
        for (year in 2003..nowYear) {
            yearItems.add(String.format(getString(R.string.mi_personal_year), year))
        }
        return yearItems
    }

    /**
     * 照相
     */
    private fun takePhoto() {
        // Each capture gets a new timestamp name, which onActivityResult uses to find the photo
        // and to name the crop output.
        photoName = System.currentTimeMillis().toString() + ".avatar.jpg"
        val imageCapture = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // On API 24 and above a content URI from FileProvider is passed, because handing a file
        // URI to another app throws there; the authority has to match a FileProvider declared for
        // the app.
        imageCapture.putExtra(MediaStore.EXTRA_OUTPUT,
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    FileProvider.getUriForFile(applicationContext, "com.lormevio.math.fileprovider", File(PhotoUtils.getDirPath(), photoName))
                } else {
                    Uri.fromFile(File(PhotoUtils.getDirPath(), photoName))
                })
        startActivityForResult(imageCapture, cameraRequest)
    }

    /**
     * 从图片库选择
     */
    private fun pickFromAlbum() {
        // Also set for album picks, because the crop branch reads its output from
        // PhotoUtils.getFile(photoName).
        photoName = System.currentTimeMillis().toString() + ".avatar.jpg"
        // Single image selection with in-picker capture enabled through the same FileProvider
        // authority; the result returns under albumRequest.
        Matisse.from(this)
                .choose(MimeType.ofImage(), false)
                .countable(true)
                .maxSelectable(1)
                .gridExpectedSize(resources.getDimensionPixelSize(R.dimen.grid_expected_size))
                .captureStrategy(CaptureStrategy(true, "com.lormevio.math.fileprovider"))
                .capture(true)
                .restrictOrientation(-1)
                .thumbnailScale(0.85f)
                .imageEngine(GlideEngine())
                .forResult(albumRequest)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Computed for every request code: it is the crop destination in the album and camera
        // branches and the file read back in the crop branch.
        val currentFile = PhotoUtils.getFile(photoName)
        val currentUri = Uri.fromFile(currentFile)

        if (requestCode == albumRequest) {
            if (data != null) {
                // Only the first path is used, since maxSelectable(1) allows one image.
                val photoPath = Matisse.obtainPathResult(data)
                val uri =
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            // On API 24 and above the path is turned into a URI through PhotoUtils
                            // rather than as a raw file URI.
                            PhotoUtils.getUriFromPath(this@BabyInfoActivity, photoPath[0])
                        } else {
                            Uri.fromFile(File(photoPath[0]))
                        }

                if (null != uri) {
                    PhotoUtils.startCrop(uri, currentUri, this@BabyInfoActivity, cropRequest)
                }
            }
        } else if (requestCode == cameraRequest) {
            val uri =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        FileProvider.getUriForFile(applicationContext, "com.lormevio.math.fileprovider", File(PhotoUtils.getDirPath(), photoName))
                    } else {
                        Uri.fromFile(File(PhotoUtils.getDirPath(), photoName))
                    }

            // Cropping starts only when the capture file exists with a non-zero length.
            if (null != uri && File(PhotoUtils.getDirPath(), photoName).length() > 0) {
                PhotoUtils.startCrop(uri, currentUri, this@BabyInfoActivity, cropRequest)
            }
        } else if (requestCode == cropRequest) {
            val currentPath = PhotoUtils.getPathFromUri(this@BabyInfoActivity, currentUri)
            val photoFile = File(currentPath)
            if (photoFile.length() > 0) {
                // Bounds-only decoding fills outWidth and outHeight without allocating pixels.
                options.inJustDecodeBounds = true
                NBSBitmapFactoryInstrumentation.decodeFile(photoFile.absolutePath, options)
                // Both sides must be larger than 50 pixels; a 40x300 crop is rejected with a
                // toast, and photoFile keeps its previous value.
                if (options.outWidth > 50 && options.outHeight > 50) {
                    // Stores the accepted file in the field, which submitBabyInfo uploads and the
                    // state observer caches.
                    this.photoFile=photoFile
                    cm_portrait_item_personal.apply {
                        setRightNearImageViewVisible(true)
                        setRightTextVisible(false)
                        GlideImageLoader.loadPortrait(rightNearImageView, photoFile.absolutePath)
                    }
                } else {
                    ToastProvider.getManager().showText(this@BabyInfoActivity, getString(R.string.mi_personal_portrait_size_tip))
                }
            }
        } else if (requestCode == nameRequest && RESULT_OK == resultCode) {
            // Takes the USER_NAME extra; the row text changes only when it is present, and the
            // submit button state is rechecked either way.
            babyName = data?.getStringExtra("USER_NAME")
            if (null != babyName) {
                cm_name_item_personal.setRightText(babyName!!)
            }
            updateSubmitButton()
        } else if (requestCode == gradeRequest && RESULT_OK == resultCode) {
            // The grade and class codes go into the submission, and BABY_GRADE is shown only as
            // the row's text.
            gradeCode = data?.getStringExtra("BABY_GRADE_CODE")
            classCode = data?.getStringExtra("BABY_CLASS_CODE")
            val gradeSystemId = data?.getStringExtra("BABY_GRADE")
            if (null != gradeSystemId) {
                cm_grade_item_personal.setRightText("" + gradeSystemId)
            }
        } else if (requestCode == schoolRequest && RESULT_OK == resultCode) {
            // The SchoolInfo arrives under the BABY_GRADE key, and only its school name is shown
            // on the row.
            schoolInfo = data?.getSerializableExtra("BABY_GRADE") as SchoolInfo
            cm_school_item_personal.setRightText(schoolInfo!!.school)
        }
    }

    /**
     * Blue and enabled only when name, birthday and gender are all set; otherwise light blue and
     * disabled. babyName and birthday must be non-null here.
     */
    private fun updateSubmitButton() {
        if (babyName!!.isNotEmpty() && birthday!!.isNotEmpty() && -1 != gender) {
            btn_submit_write.setBackgroundResource(R.drawable.mi_blue_solid_r5)
            btn_submit_write.isEnabled = true
        } else {
            btn_submit_write.setBackgroundResource(R.drawable.mi_light_blue_solid_r5)
            btn_submit_write.isEnabled = false
        }
    }

    /**
     * Builds each form field as its own text/plain RequestBody, in the argument order that addBaby
     * expects.
     */
    private fun submitBabyInfo() {
        val textType = MediaType.parse("text/plain")
        val nameBody = RequestBody.create(textType, babyName!!)
        val genderBody = RequestBody.create(textType, gender.toString() + "")
        val birthBody = RequestBody.create(textType, birthday!!)
        val gradeBody = RequestBody.create(textType, gradeCode!!)
        val classBody = RequestBody.create(textType, classCode!!)
        // Disabled to block repeat submits; the state observer re-enables it on any non-200
        // result.
        btn_submit_write.isEnabled = false
        var photo: MultipartBody.Part? = null
        if (null != photoFile) {
            //将图形生成RequestBody并放在专门的Part中,转换为二进制传递
            val imageBody = RequestBody.create(MediaType.parse("multipart/form-data"), photoFile!!)
            photo = MultipartBody.Part.createFormData("headPic", photoFile!!.name, imageBody)
        }
        // School is optional: with a SchoolInfo its IDs and names go as eight text parts.
        if (null!=schoolInfo){
            val provinceIdBody = RequestBody.create(textType, schoolInfo!!.provinceId.toString())
            val provinceBody = RequestBody.create(textType, schoolInfo!!.province)

            val cityIdBody = RequestBody.create(textType, schoolInfo!!.cityId.toString())
            val cityBody = RequestBody.create(textType, schoolInfo!!.city)

            val areaIdBody = RequestBody.create(textType, schoolInfo!!.districtId.toString())
            val areaBody = RequestBody.create(textType, schoolInfo!!.district)

            val schoolIdBody = RequestBody.create(textType, schoolInfo!!.schoolId.toString())
            val schoolBody = RequestBody.create(textType, schoolInfo!!.school)

            viewModel.addBaby(nameBody, genderBody, birthBody,provinceIdBody,provinceBody,cityIdBody,cityBody,areaIdBody,areaBody,schoolIdBody,schoolBody,gradeBody,classBody, photo)
        }else{
            // Without a school, all eight location and school parts are passed as null.
            viewModel.addBaby(nameBody, genderBody, birthBody, null, null, null, null, null, null, null, null, gradeBody, classBody, photo)
        }
    }

    /**
     * Public accessors for the request codes used when starting the name, school and grade
     * pickers.
     */
    fun nameRequestCode() = nameRequest

    fun schoolRequestCode() = schoolRequest

    fun gradeRequestCode() = gradeRequest
}
