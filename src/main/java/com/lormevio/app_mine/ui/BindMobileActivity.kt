/*
 * Shows the account's phone number with its middle digits masked and collects a password before
 * moving on to ChangeMobileActivity. initViewModel wires the toolbar, the next button and two
 * LiveData observers, then asks the view model to load the phone number. initData sets up the
 * password field so the next button's look and enabled state follow whether it has text. A result
 * with state 200 and result 0 opens the change screen, and its RESULT_OK is passed back to this
 * screen's caller.
 */
package com.lormevio.app_mine.ui

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.text.InputType
import android.view.MotionEvent
import android.view.View

import com.lormevio.app_mine.R
import com.lormevio.app_mine.bean.BindMobile
import com.lormevio.app_mine.viewmodel.BindMobileViewModel
import com.lormevio.lib_core.basic.BasicArchActivity
import com.lormevio.lib_core.listener.SimpleTextWatcher
import kotlinx.android.synthetic.main.mi_activity_bind_mobile.*

class BindMobileActivity : BasicArchActivity<BindMobileViewModel>() {
    // Request code for ChangeMobileActivity; onActivityResult reads it as this.requestCode because
    // its parameter has the same name.
    val requestCode = 100

    override fun getLayoutId2(savedInstanceState: Bundle?): Int {
        return R.layout.mi_activity_bind_mobile
    }

    override fun initData() {
        et_pwd_input_mobile.filters = arrayOf(InputFilter.LengthFilter(20))
        et_pwd_input_mobile.isEnabled = true
        // The password variation combined with the text class hides typed characters, and the
        // filter above caps their number at 20.
        et_pwd_input_mobile.inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
        et_pwd_input_mobile.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                updateNextButton()
            }
        })
        // Make the input focusable again when it is touched
        et_pwd_input_mobile.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                et_pwd_input_mobile.isFocusable = true
                et_pwd_input_mobile.isFocusableInTouchMode = true
                return super@BindMobileActivity.onTouchEvent(event)
            }
        })
    }

    // Empty text gives the light-blue background and a disabled button, while any text gives the
    // solid blue one and an enabled button.
    private fun updateNextButton() {
        if (et_pwd_input_mobile.text.isNotEmpty()) {
            btn_next_mobile.setBackgroundResource(R.drawable.mi_blue_solid_r5)
            btn_next_mobile.isEnabled = true
        } else {
            btn_next_mobile.setBackgroundResource(R.drawable.mi_light_blue_solid_r5)
            btn_next_mobile.isEnabled = false
        }
    }

    override fun initViewModel() {
        viewModel = ViewModelProviders.of(this).get(BindMobileViewModel::class.java)
        ct_toolbar_mobile.setLeftImageListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        btn_next_mobile.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (et_pwd_input_mobile.text.isNotEmpty()) {
                    viewModel.changeMobilePassword(et_pwd_input_mobile.text.toString())
                    // Stays disabled until resultLiveData answers, so repeated taps do not send
                    // the password again.
                    btn_next_mobile.isEnabled = false
                }
            }
        })
        viewModel.phoneLiveData.observe(this, object : Observer<String> {
            override fun onChanged(t: String?) {
                // Mask the middle digits of the phone number
                tv_tel_num_mobile.text = t!!.replaceRange(3, 7, "****")
            }
        })
        viewModel.resultLiveData.observe(this, object : Observer<BindMobile> {
            override fun onChanged(t: BindMobile?) {
                if (t != null && t.state == 200 && t.result == 0) {
                    val intent = Intent(this@BindMobileActivity, ChangeMobileActivity::class.java)
                    startActivityForResult(intent, requestCode)
                }
                // Re-enabled on every answer, including failures and null, so the user can retry.
                btn_next_mobile.isEnabled = true
            }
        })
        viewModel.loadPhone()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful return from the change screen closes this one and reports RESULT_OK
        // upward; any other result leaves it open.
        if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }
}
