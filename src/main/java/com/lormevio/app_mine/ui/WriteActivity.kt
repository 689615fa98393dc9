/*
 * Lets the user enter a name, filtered by LetterOrChineseFilter and LengthLimitFilter, and returns
 * it to the caller as the USER_NAME result extra. The BABY_GRADE extra picks the mode. A value of
 * 1 returns the name directly, 2 uploads it for the child named by the childId extra, and any
 * other value, including a missing extra, uploads it through uploadUsername. After an upload the
 * activity finishes only when usernameLiveData emits, and it passes on the emitted value.
 */
package com.lormevio.app_mine.ui

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.lormevio.app_mine.R
import com.lormevio.app_mine.other.LengthLimitFilter
import com.lormevio.app_mine.other.LetterOrChineseFilter
import com.lormevio.app_mine.viewmodel.WriteViewModel
import com.lormevio.lib_core.basic.BasicArchActivity
import com.lormevio.lib_core.listener.SimpleTextWatcher
import com.ui.util.ToastUtil
import com.ui.define.CustomToolbar
import java.util.regex.Pattern

class WriteActivity : BasicArchActivity<WriteViewModel>() {

    private val numberPattern: Pattern = Pattern.compile("[0-9]*")
    private val letterPattern: Pattern = Pattern.compile("[a-zA-Z]")
    private val chinesePattern: Pattern = Pattern.compile("[\\u4e00-\\u9fa5]")

    override fun getLayoutId2(savedInstanceState: Bundle?): Int = R.layout.mi_activity_write

    override fun initViewModel() {
        viewModel = ViewModelProviders.of(this).get(WriteViewModel::class.java)

        // toolbar
        val toolbar: CustomToolbar = findViewById(R.id.ct_toolbar_name)
        toolbar.setLeftImageListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Only in mode 2 does the back arrow return the current text with RESULT_OK, even
                // if it is empty or was never uploaded. In other modes it finishes without setting
                // a result.
                if (2 == intent.getIntExtra("BABY_GRADE", 0)) {
                    val resultIntent = Intent()
                    val nameInput: EditText = findViewById(R.id.et_name_input_name)
                    resultIntent.putExtra("USER_NAME", nameInput.text.toString())
                    setResult(Activity.RESULT_OK, resultIntent)
                }
                finish()
            }
        })


        // name editText
        val nameInput: EditText = findViewById(R.id.et_name_input_name)
        nameInput.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                // For example, "ab" followed by one Chinese character shows a count of 4.
                val tvCount: TextView = findViewById(R.id.tv_count_input_name)
                // Counted as LengthLimitFilter counts: below 0x80 weighs 1, others 2.
                tvCount.setText(String.format(getString(R.string.mi_personal_name_input_cont, s.sumBy { if (it.toInt() < 0x80) 1 else 2 })))
                // The background only signals whether text exists. The click handler still checks
                // for an empty name on its own.
                if (s.isNotEmpty()) {
                    val button: Button = findViewById(R.id.btn_submit_write)
                    button.setBackgroundResource(R.drawable.mi_blue_solid_r5)
                } else {
                    val button: Button = findViewById(R.id.btn_submit_write)
                    button.setBackgroundResource(R.drawable.mi_light_blue_solid_r5)
                }
            }
        })

        // 设置inputFilter
        nameInput.setFilters(arrayOf<InputFilter>(LetterOrChineseFilter(), LengthLimitFilter(10)))

        // button
        val button: Button = findViewById(R.id.btn_submit_write)
        button.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val nameInput: EditText = findViewById(R.id.et_name_input_name)
                val name = nameInput.text.toString()
                if (name.isEmpty()) {
                    ToastUtil.get().show(this@WriteActivity, "请输入名称")
                    return
                }

                // Mode 1 never touches the view model, so nothing is uploaded and the caller gets
                // the name exactly as typed.
                if (1 == intent.getIntExtra("BABY_GRADE", 0)) {
                    val resultIntent = Intent()
                    resultIntent.putExtra("USER_NAME", name)
                    setResult(Activity.RESULT_OK, resultIntent)
                    finish()
                    return
                }

                // After either upload call the screen stays open. It closes only when
                // usernameLiveData emits to the observer below.
                if (2 == intent.getIntExtra("BABY_GRADE", 0)) {
                    viewModel.uploadUsernameForChild(name, intent.getStringExtra("childId"))
                } else {
                    viewModel.uploadUsername(name)
                }
            }
        })

        // name result observer
        viewModel.usernameLiveData.observe(this, object : Observer<String?> {
            // The emitted value, which may be null, becomes USER_NAME. The typed text is not read
            // here.
            override fun onChanged(result: String?) {
                val resultIntent = Intent()
                resultIntent.putExtra("USER_NAME", result)
                setResult(Activity.RESULT_OK, resultIntent)
                finish()
            }
        })
    }

    /**
     * afterTextChanged fires only on edits, so the counter is set to 0 here to cover the field
     * before any typing.
     */
    override fun initData() {
        val tvCount: TextView = findViewById(R.id.tv_count_input_name)
        tvCount.setText(String.format(getString(R.string.mi_personal_name_input_cont, 0)))
    }

}
