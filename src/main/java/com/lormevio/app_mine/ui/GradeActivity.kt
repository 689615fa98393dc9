/*
 * Collects a grade and a class number for a child, then either hands them back to the calling
 * screen or uploads them through GradeViewModel. The grade comes from a bottom wheel dialog built
 * in initData, and its confirm button copies the wheel index into gradeCode. The class field's
 * text watcher and the confirm handler both call updateSubmitButton, so submit is enabled only
 * when both values are present. On submit, the BABY_GRADE int extra picks the path: 2 or 1 uploads
 * and lets the grade state observer return the result, and any other value returns it at once.
 */
package com.lormevio.app_mine.ui

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import com.lormevio.app_mine.R
import com.lormevio.app_mine.viewmodel.GradeViewModel
import com.lormevio.lib_core.AppInitializer
import com.lormevio.lib_core.basic.BasicArchActivity
import com.lormevio.lib_core.listener.SimpleTextWatcher
import com.ui.define.CustomToolbar
import com.ui.dialog.CustomDialog
import com.ui.dialog.OnButtonClickListener
import com.ui.toast.ToastProvider
import com.ui.wheelview.WheelView

class GradeActivity : BasicArchActivity<GradeViewModel>() {

    /**
     * Created by showGradeDialog from initData; the grade label's click handler dereferences it
     * with !!, so it must exist before the label can be tapped.
     */
    private var gradeDialog: CustomDialog? = null
    /**
     * -1 means no grade has been confirmed yet; otherwise it holds 0, 1 or 2, the wheel index
     * taken when confirm is pressed.
     */
    private var gradeCode = -1
    private var pendingGrade = 0
    /**
     * Class number with any leading zero stripped, set on submit and read again by the grade state
     * observer.
     */
    private var classCode: String = ""

    override fun initViewModel() {

        viewModel = ViewModelProviders
                .of(this).get<GradeViewModel>(GradeViewModel::class.java)

        // The emitted value is not read: any emission returns the grade code and class code saved
        // at submit and closes the screen. Unlike the direct path, this result carries no
        // formatted BABY_GRADE text.
        viewModel.getGradeState().observe(this, Observer {
            val intent = Intent()
            // The code travels as a string, e.g. gradeCode 1 becomes "1".
            intent.putExtra("BABY_GRADE_CODE", "${gradeCode}")
            intent.putExtra("BABY_CLASS_CODE", classCode)
            setResult(Activity.RESULT_OK, intent)
            finish()
        })


        findViewById<CustomToolbar>(R.id.ct_toolbar_grade).setLeftImageListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })

        findViewById<TextView>(R.id.tv_grade_choice_grade).setOnClickListener{
            gradeDialog!!.show()
        }

        findViewById<EditText>(R.id.et_class_input_grade).addTextChangedListener(object : SimpleTextWatcher() {

            override fun afterTextChanged(s: Editable) {
                updateSubmitButton()
            }

        })

        findViewById<Button>(R.id.btn_submit_grade).setOnClickListener {
            // While gradeCode is still -1, no grade was confirmed, so only the choose-grade tip is
            // shown.
            if (-1 != gradeCode) {
                val classEdt = this.findViewById<EditText>(R.id.et_class_input_grade)
                val classNumber = classEdt.text.toString()
                if (classNumber.isEmpty()) {
                    ToastProvider.getManager().showText(this@GradeActivity, "请输入班级")
                } else if (classNumber.length == 1 && classNumber.startsWith("0") || classNumber == "00") {
                    ToastProvider.getManager().showText(this@GradeActivity, "请输入正确的班级")
                } else {
                    // Indexes 0 to 2 map to the three grade names, and any other value falls back
                    // to the second name.
                    val gradeName = when (gradeCode) {
                        0 -> "初一"
                        1 -> "初二"
                        2 -> "初三"
                        else -> "初二"
                    }
                    // Two-digit input with a leading zero loses it, e.g. "07" becomes "7";
                    // single-digit or longer input is kept as typed.
                    classCode = if (classNumber.length == 2 && classNumber.startsWith("0")) {
                        classNumber.substring(1)
                    } else {
                        classNumber
                    }
                    // This formatted text is only put into the result of the direct-return branch.
                    val grade = String.format(getString(R.string.mi_personal_grade_info), gradeName, classCode)
                    // A missing BABY_GRADE extra reads as 0, which falls through to returning the
                    // result without uploading.
                    if (2 == intent.getIntExtra("BABY_GRADE", 0)) {
                        viewModel.uploadGrade("${gradeCode}", classCode)
                    } else if (1 == intent.getIntExtra("BABY_GRADE", 0)) {
                        // Uploads for the child whose id came in the childId extra; the result is
                        // sent later by the grade state observer.
                        viewModel.uploadGradeForChild("${gradeCode}", classCode, intent.getStringExtra("childId"))
                    } else {
                        val intent = Intent()
                        intent.putExtra("BABY_GRADE", grade)
                        intent.putExtra("BABY_GRADE_CODE", "${gradeCode}")
                        intent.putExtra("BABY_CLASS_CODE", classCode)
                        setResult(Activity.RESULT_OK, intent)
                        finish()
                    }
                }
            } else {
                // Shows this toast through the application context rather than the activity.
                ToastProvider.getManager().showText(AppInitializer.getInstance().application,
                    AppInitializer.getInstance().application.getString(R.string.mi_personal_choice_grade_tip))
            }

        }

    }


    override fun getLayoutId2(savedInstanceState: Bundle?): Int = R.layout.mi_activity_grade

    override fun initData() {
        showGradeDialog()
    }

    /**
     * 创建选择年级弹窗
     */
    private fun showGradeDialog() {
        val view = LayoutInflater.from(this).inflate(R.layout.mi_grade_dialog, null)

        val wheelView = view.findViewById<WheelView>(R.id.wv_grade_dialog_personal)

        // The order of these names matches the gradeCode values 0, 1 and 2 used elsewhere.
        val gradeKeys = arrayOf<String>(getString(R.string.mi_personal_grade_one), getString(R.string.mi_personal_grade_two), getString(R.string.mi_personal_grade_three))

        // The wheel starts on index 0, which matches the initial pendingGrade.
        wheelView.setItems(gradeKeys.toList(), 0)

        wheelView.setOnItemSelectedListener(object : WheelView.OnItemSelectedListener {
            override fun onItemSelected(selectedIndex: Int, item: String?) {
                // The index is held as the wheel moves and applied only when confirm is pressed.
                pendingGrade = selectedIndex
            }
        })


        // Not cancelable, so only the close and confirm views registered below dismiss it; it is
        // created here but shown only from the grade label's click.
        gradeDialog = CustomDialog.Builder(this@GradeActivity)
            .setCancelable(false)
            .setCustomView(view)
            .setAnimationsEnabled(true)
            .setGravityBottom()
            .setFullWidth()
            .addResourceId(R.id.iv_close_dialog_personal)
            .addResourceId(R.id.iv_sure_dialog_personal)
            .setListener(object : OnButtonClickListener {
                override fun onClick(v: View?, which: Int) {
                    // Both buttons dismiss the dialog first, and only which == 1 changes any
                    // state.
                    if (gradeDialog!!.isShowing) {
                        gradeDialog!!.dismiss()

                    }
                    // 1: the confirm button was clicked
                    when (which) {
                        1 -> {
                            // If no selection has been reported, the pending index is still 0, the item
                            // the wheel starts on.
                            gradeCode = pendingGrade
                            // The label switches to the darker text colour once a grade has been
                            // confirmed.
                            findViewById<TextView>(R.id.tv_grade_choice_grade).setTextColor(ContextCompat.getColor(this@GradeActivity, R.color.color_111111))
                            when (gradeCode) {
                                0 -> findViewById<TextView>(R.id.tv_grade_choice_grade).text = getString(R.string.mi_personal_grade_one)
                                1 -> findViewById<TextView>(R.id.tv_grade_choice_grade).text = getString(R.string.mi_personal_grade_two)
                                2 -> findViewById<TextView>(R.id.tv_grade_choice_grade).text = getString(R.string.mi_personal_grade_three)
                            }
                            // Re-evaluates submit now that gradeCode is set, because the text
                            // watcher only fires on class input changes.
                            updateSubmitButton()
                        }
                    }
                }
            }).create()

    }

    /**
     * 控制“确定”按钮颜色
     */
    private fun updateSubmitButton() {
        val classEdt = this.findViewById<EditText>(R.id.et_class_input_grade)
        val text = classEdt.text
        // Enabled only when the class field has text and a grade has been confirmed; the text
        // itself is validated only on submit.
        if (text.isNotEmpty() && -1 != gradeCode) {
            this.findViewById<Button>(R.id.btn_submit_grade).setBackgroundResource(R.drawable.mi_blue_solid_r5)
            findViewById<Button>(R.id.btn_submit_grade).isEnabled = true
        } else {
            this.findViewById<Button>(R.id.btn_submit_grade).setBackgroundResource(R.drawable.mi_light_blue_solid_r5)
            findViewById<Button>(R.id.btn_submit_grade).isEnabled = false

        }
    }
}
