/*
 * Lets the user change their password through three masked fields: current, new and confirmation.
 * Each field has a clear button and a show/hide toggle, and a three-line requirements text gets a
 * colour span on each line whose rule the new password meets. Text watchers on the fields call
 * updateSpans, which rebuilds and recolours that text from scratch, and updateSubmitButton, which
 * enables submit once all fields are filled and the new text matches the confirmation. Submitting
 * passes the confirmation and current text to PwdViewModel and disables the button. The
 * passwordState observer then either closes the screen on 200 or turns the button back on.
 */
package com.lormevio.app_mine.ui

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.InputFilter
import android.text.InputType
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.lormevio.app_mine.R
import com.lormevio.app_mine.viewmodel.PwdViewModel
import com.lormevio.lib_core.basic.BasicArchActivity
import com.lormevio.lib_core.listener.SimpleTextWatcher
import com.lormevio.lib_core.utils.CommonUtils
import com.ui.define.CustomToolbar
import com.ui.define.LimitEditText
import com.ui.toast.ToastProvider

class PwdActivity : BasicArchActivity<PwdViewModel>() {
    override fun initViewModel() {
        viewModel = ViewModelProviders.of(this).get(PwdViewModel::class.java)
        // Three separate span objects are needed because a Spannable keeps one range per span
        // object. Passing the same instance to setSpan a second time would move it rather than
        // colour a second line.
        forSpan1 = ForegroundColorSpan(ContextCompat.getColor(this, R.color.color_666666))
        forSpan2 = ForegroundColorSpan(ContextCompat.getColor(this, R.color.color_666666))
        forSpan3 = ForegroundColorSpan(ContextCompat.getColor(this, R.color.color_666666))
        findViewById<CustomToolbar>(R.id.ct_toolbar_pwd).setLeftImageListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })

        // Handles the result of changePassword. Null or any code other than 200 re-enables the
        // submit button that the click handler disabled, so the user can try again. 200 shows the
        // success toast and closes the screen.
        viewModel.passwordState.observe(this, object : Observer<Int> {
            override fun onChanged(ret: Int?) {
                if (ret == null || 200 != ret) {
                    findViewById<Button>(R.id.btn_submit_edit_pwd)
                            .isEnabled = true
                } else {
                    ToastProvider.getManager().show(this@PwdActivity, getString(R.string.mi_personal_pwd_edit_success))
                    finish()
                }
            }
        })
    }

    override fun initView(contentView: View) {
    }

    override fun getLayoutId2(bundle: Bundle?): Int {
        return R.layout.mi_activity_pwd
    }

    override fun initData() {
        // Shows the three requirement lines with no colour span, since no field has text yet.
        resetDisplayText()
        findViewById<TextView>(R.id.tv_input_type_pwd).text = displayText

        // Sets each field's starting tag and input type before the toggles below read the tag to
        // decide whether to show or hide.
        configureInputs()
        findViewById<LimitEditText>(R.id.et_cur_input_pwd)
                .addTextChangedListener(object : SimpleTextWatcher() {
                    override fun onTextChanged(sequence: CharSequence, start: Int, before: Int, count: Int) {
                        // The clear and show icons are visible only while the field has text, so
                        // they hide again once it is emptied.
                        findViewById<ImageView>(R.id.iv_cur_clear_pwd).visibility = if (sequence.isNotEmpty()) View.VISIBLE else View.GONE
                        findViewById<ImageView>(R.id.iv_cur_display_pwd).visibility = if (sequence.isNotEmpty()) View.VISIBLE else View.GONE
                        // The current password plays no part in the requirement lines, so only the
                        // button state is refreshed here.
                        updateSubmitButton()
                    }
                })

        findViewById<LimitEditText>(R.id.et_new_input_pwd)
                .addTextChangedListener(object : SimpleTextWatcher() {
                    override fun onTextChanged(sequence: CharSequence, start: Int, before: Int, count: Int) {
                        findViewById<ImageView>(R.id.iv_new_clear_pwd).visibility = if (sequence.isNotEmpty()) View.VISIBLE else View.GONE
                        findViewById<ImageView>(R.id.iv_new_display_pwd).visibility = if (sequence.isNotEmpty()) View.VISIBLE else View.GONE
                        // A change in the new or confirmation field can affect all three
                        // requirement lines, so the whole text is recomputed, and updateSpans also
                        // refreshes the button.
                        updateSpans(true)
                    }
                })
        findViewById<LimitEditText>(R.id.et_confirm_input_pwd)
                .addTextChangedListener(object : SimpleTextWatcher() {
                    override fun onTextChanged(sequence: CharSequence, start: Int, before: Int, count: Int) {
                        findViewById<ImageView>(R.id.iv_confirm_clear_pwd).visibility = if (sequence.isNotEmpty()) View.VISIBLE else View.GONE
                        findViewById<ImageView>(R.id.iv_confirm_display_pwd).visibility = if (sequence.isNotEmpty()) View.VISIBLE else View.GONE
                        updateSpans(true)
                    }
                })

        findViewById<ImageView>(R.id.iv_cur_clear_pwd).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Setting empty text fires this field's watcher, which hides both icons and
                // disables submit.
                findViewById<LimitEditText>(R.id.et_cur_input_pwd).setText("");
            }
        })

        // The tag of each input records whether its password is currently shown
        findViewById<ImageView>(R.id.iv_cur_display_pwd).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val editText = findViewById<LimitEditText>(R.id.et_cur_input_pwd)
                val length = editText.text.length
                // Tag 1 means shown. The starting tag 2, set in configureInputs, means hidden, so
                // the first tap reveals the text. Any tag other than the Int 1 also takes the else
                // branch and shows the password.
                if (editText.tag is Int && 1 == editText.tag) {
                    editText.tag = 2
                    findViewById<ImageView>(R.id.iv_cur_display_pwd).setImageDrawable(ContextCompat.getDrawable(this@PwdActivity, R.mipmap.close_eye))
                    editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                } else {
                    editText.tag = 1
                    editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                    findViewById<ImageView>(R.id.iv_cur_display_pwd).setImageDrawable(ContextCompat.getDrawable(this@PwdActivity, R.mipmap.open_eye))
                }
                // Puts the cursor after the last character, using the length read before the input
                // type changed.
                findViewById<LimitEditText>(R.id.et_cur_input_pwd).setSelection(length)
            }
        })

        findViewById<ImageView>(R.id.iv_new_clear_pwd).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                findViewById<LimitEditText>(R.id.et_new_input_pwd).setText("");
            }
        })

        findViewById<ImageView>(R.id.iv_new_display_pwd).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val editText = findViewById<LimitEditText>(R.id.et_new_input_pwd)
                val length = editText.text.length
                // Same toggle as for the current field, with 10 meaning shown and 11 meaning
                // hidden. The confirmation field below uses 100 and 101.
                if (editText.tag is Int && 10 == editText.tag) {
                    editText.tag = 11
                    findViewById<ImageView>(R.id.iv_new_display_pwd).setImageDrawable(ContextCompat.getDrawable(this@PwdActivity, R.mipmap.close_eye))
                    editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                } else {
                    editText.tag = 10
                    editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                    findViewById<ImageView>(R.id.iv_new_display_pwd).setImageDrawable(ContextCompat.getDrawable(this@PwdActivity, R.mipmap.open_eye))
                }
                findViewById<LimitEditText>(R.id.et_new_input_pwd).setSelection(length)
            }
        })

        findViewById<ImageView>(R.id.iv_confirm_clear_pwd).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                findViewById<LimitEditText>(R.id.et_confirm_input_pwd).setText("");
            }
        })

        findViewById<ImageView>(R.id.iv_confirm_display_pwd).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val editText = findViewById<LimitEditText>(R.id.et_confirm_input_pwd)
                val length = editText.text.length
                if (editText.tag is Int && 100 == editText.tag) {
                    editText.tag = 101
                    findViewById<ImageView>(R.id.iv_confirm_display_pwd).setImageDrawable(ContextCompat.getDrawable(this@PwdActivity, R.mipmap.close_eye))
                    editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                } else {
                    editText.tag = 100
                    editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                    findViewById<ImageView>(R.id.iv_confirm_display_pwd).setImageDrawable(ContextCompat.getDrawable(this@PwdActivity, R.mipmap.open_eye))
                }
                findViewById<LimitEditText>(R.id.et_confirm_input_pwd).setSelection(length)
            }
        })

        findViewById<Button>(R.id.btn_submit_edit_pwd).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The confirmation text is sent together with the current text. Submit can only be
                // tapped while the confirmation equals the new field, so both hold the same value
                // here. The button stays disabled until passwordState reports a result.
                viewModel.changePassword(findViewById<LimitEditText>(R.id.et_confirm_input_pwd).text.toString(), findViewById<LimitEditText>(R.id.et_cur_input_pwd).text.toString())
                findViewById<Button>(R.id.btn_submit_edit_pwd).isEnabled = false
            }
        })
    }

    /**
     * Starts all three fields hidden, each with the tag its toggle treats as hidden (11, 101 and
     * 2). A LengthFilter caps each field at 20 characters, so the 6..20 check in updateSpans in
     * effect only rejects input that is too short.
     */
    private fun configureInputs() {
        findViewById<LimitEditText>(R.id.et_new_input_pwd).apply {
            tag = 11
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            filters = arrayOf<InputFilter>(InputFilter.LengthFilter(20))
            isEnabled = true
        }
        findViewById<LimitEditText>(R.id.et_confirm_input_pwd).apply {
            tag = 101
            isEnabled = true
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            filters = arrayOf<InputFilter>(InputFilter.LengthFilter(20))
        }

        findViewById<LimitEditText>(R.id.et_cur_input_pwd).apply {
            tag = 2
            isEnabled = true
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            filters = arrayOf<InputFilter>(InputFilter.LengthFilter(20))
        }

        // Each touch makes the field focusable again. The event is then passed to the activity's
        // own onTouchEvent, and its result is returned as the listener's result.
        findViewById<LimitEditText>(R.id.et_cur_input_pwd).setOnTouchListener(object: View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                findViewById<LimitEditText>(R.id.et_cur_input_pwd).isFocusable = true
                findViewById<LimitEditText>(R.id.et_cur_input_pwd).isFocusableInTouchMode = true
                return super@PwdActivity.onTouchEvent(event)
            }

        })
        findViewById<LimitEditText>(R.id.et_confirm_input_pwd).setOnTouchListener(object: View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                findViewById<LimitEditText>(R.id.et_confirm_input_pwd).isFocusable = true
                findViewById<LimitEditText>(R.id.et_confirm_input_pwd).isFocusableInTouchMode = true
                return super@PwdActivity.onTouchEvent(event)
            }

        })
        findViewById<LimitEditText>(R.id.et_new_input_pwd).setOnTouchListener(object: View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                findViewById<LimitEditText>(R.id.et_new_input_pwd).isFocusable = true
                findViewById<LimitEditText>(R.id.et_new_input_pwd).isFocusableInTouchMode = true
                return super@PwdActivity.onTouchEvent(event)
            }

        })
    }

    /**
     * Requirement text for tv_input_type_pwd. One builder is reused and rebuilt on every update.
     */
    private val displayText = SpannableStringBuilder()
    /**
     * Colour spans for the length, strength and match lines. They are assigned in initViewModel
     * and must be set before updateSpans runs, since reading a lateinit field earlier throws.
     */
    private lateinit var forSpan1: ForegroundColorSpan
    private lateinit var forSpan2: ForegroundColorSpan
    private lateinit var forSpan3: ForegroundColorSpan

    // The requirement text holds three "|"-separated lines, shown one per line
    private fun resetDisplayText() {
        val str: String = getString(R.string.mi_personal_pwd_input_type)
        // The resource needs at least two "|" separators, or strings[1] or strings[2] throws.
        val strings: List<String> = str.split("|")
        displayText.clear()
        // Both the text and the spans are cleared, so a colour from an earlier keystroke does not
        // stay after its rule stops holding.
        displayText.clearSpans()
        displayText.append(strings[0]).append("\n").append(strings[1]).append("\n").append(strings[2])
    }

    /**
     * Rebuilds the requirement text, colours each line whose rule the new and confirmation fields
     * meet, and refreshes the submit button. isConfirm gates the match check, and the watchers
     * pass true.
     */
    private fun updateSpans(isConfirm: Boolean) {
        val str: String = getString(R.string.mi_personal_pwd_input_type)
        val strings: List<String> = str.split("|")
        val pwd = findViewById<LimitEditText>(R.id.et_new_input_pwd)
                .text.toString()
        val pwd2 = findViewById<LimitEditText>(R.id.et_confirm_input_pwd)
                .text.toString()
        resetDisplayText()
        // With the 5/7/4 example, this span covers 0..5. The rule is met when the new field has
        // 6 to 20 characters.
        if (pwd.length in 6..20) {
            displayText.setSpan(forSpan1, 0, strings[0].length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        }
        if (CommonUtils.isStrongPassword(pwd)) {
            // forSpan2 runs from the end of the first line to the start of the last, covering the
            // middle line and both line breaks. With lines of 5, 7 and 4 characters the text is
            // 5+1+7+1+4 = 18 long, so the span is 5..14.
            displayText.setSpan(forSpan2, strings[0].length, displayText.length - strings[2].length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
            updateSubmitButton()
        } else {
            updateSubmitButton()
        }

        // Two empty fields do not count as a match; both must have text and be equal.
        if (isConfirm
                && pwd2.isNotEmpty()
                && pwd.isNotEmpty()
                && TextUtils.equals(pwd2, pwd)) {
            // Covers the last line. In the 5/7/4 example that is 14..18.
            displayText.setSpan(forSpan3, displayText.length - strings[2].length, displayText.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
            updateSubmitButton()
        } else {
            updateSubmitButton()
        }
        // TextView.setText stores its own copy of a Spanned value, so the rebuilt builder is only
        // shown after it is set again.
        findViewById<TextView>(R.id.tv_input_type_pwd).text = displayText
    }


    /**
     * Enables submit with the solid blue background only when all three fields have text and the
     * new text equals the confirmation. Every other case falls through to the light blue
     * background with the button disabled. The length and strength rules that updateSpans colours
     * are not checked here.
     */
    private fun updateSubmitButton() {
        if (findViewById<LimitEditText>(R.id.et_cur_input_pwd).text.isNotEmpty()
                && findViewById<LimitEditText>(R.id.et_new_input_pwd).text.isNotEmpty()
                && findViewById<LimitEditText>(R.id.et_confirm_input_pwd).text.isNotEmpty()) {
            val pwdStrA = findViewById<LimitEditText>(R.id.et_new_input_pwd).text.toString()
            val pwdStrB = findViewById<LimitEditText>(R.id.et_confirm_input_pwd).text.toString()
            if (TextUtils.equals(pwdStrA, pwdStrB)) {
                findViewById<Button>(R.id.btn_submit_edit_pwd)
                        .setBackgroundResource(R.drawable.mi_blue_solid_r5)
                findViewById<Button>(R.id.btn_submit_edit_pwd).isEnabled = true
                return
            }
        }
        findViewById<Button>(R.id.btn_submit_edit_pwd)
                .setBackgroundResource(R.drawable.mi_light_blue_solid_r5)
        findViewById<Button>(R.id.btn_submit_edit_pwd).isEnabled = false
    }
}
