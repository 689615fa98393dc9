/*
 * Lets the user bind a new mobile number by first requesting a verification code for it and then
 * submitting the number together with the code. Both requests go through ChangeMobileViewModel,
 * and initViewModel observes its send and verify states as Int statuses where 200 means success.
 * initData wires the input fields and the buttons that start those requests. A successful send
 * starts a 60-second countdown on the code button, kept in disposable so that a failed verify or
 * onDestroy can cancel it. A successful verify returns RESULT_OK and closes the screen.
 */
package com.lormevio.app_mine.ui

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.Button
import com.lormevio.app_mine.R
import com.lormevio.app_mine.viewmodel.ChangeMobileViewModel
import com.lormevio.lib_core.AppInitializer
import com.lormevio.lib_core.basic.BasicArchActivity
import com.lormevio.lib_core.listener.SimpleTextWatcher
import com.lormevio.lib_core.utils.CommonUtils
import com.ui.toast.ToastProvider
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.mi_activity_change_mobile.*
import java.util.concurrent.TimeUnit

class ChangeMobileActivity : BasicArchActivity<ChangeMobileViewModel>() {

    /**
     * Subscription of the running countdown, set in onSubscribe and null until the first
     * successful send.
     */
    private var disposable: Disposable? = null
    /**
     * Countdown length in seconds; the countdown emits codeWaitSeconds + 1 values, from 60 down to
     * 0.
     */
    private val codeWaitSeconds = 60L

    override fun initViewModel() {
        viewModel = ViewModelProviders.of(this)[ChangeMobileViewModel::class.java]
        viewModel.getVerifyState().observe(this, Observer<Int> { integer ->
            if (integer != null && 200 == integer) {
                ToastProvider.getManager().showText(AppInitializer.getInstance().application, AppInitializer.getInstance().application.getString(R.string.mi_personal_bind_mobile_success))
                setResult(Activity.RESULT_OK)
                finish()
            } else {
                // Read before disposing, so a countdown that is still ticking is cut short and its
                // button reset, letting the user request a new code at once; before any send,
                // disposable is null and this stays false.
                val countdownRunning = disposable?.isDisposed == false
                disposable?.dispose()
                if (countdownRunning) {
                    tv_verify_change_mobile.text = getString(R.string.get_code)
                    tv_verify_change_mobile.isEnabled = true
                    tv_verify_change_mobile.setTextColor(ContextCompat.getColor(this@ChangeMobileActivity, R.color.main_theme_color))
                }
            }
            // Runs on every verify result, success or failure, and re-enables the button that the
            // bind click disabled, so a failed attempt can be retried.
            val btn_bind = findViewById<Button>(R.id.btn_bind_change_mobile)
            btn_bind.isEnabled = true
        })
        viewModel.getSendState().observe(this, Observer<Int> { integer ->
            if (integer != null && 200 == integer) {
                // Counts down from codeWaitSeconds to 0, one tick per second
                Observable.interval(0, 1, TimeUnit.SECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .take(codeWaitSeconds + 1)
                        .map(Function<Long, kotlin.Long> { aLong -> codeWaitSeconds - aLong!! })
                        .doOnSubscribe(Consumer<Disposable> {
                            // doOnSubscribe runs before the first tick, so the code button is
                            // greyed and disabled at once; while it stays disabled, no second send
                            // can start an overlapping countdown.
                            tv_verify_change_mobile.isEnabled = false
                            tv_verify_change_mobile.setTextColor(ContextCompat.getColor(this@ChangeMobileActivity, R.color.color_999999))
                        })
                        .subscribe(object : io.reactivex.Observer<Long> {
                            override fun onError(e: Throwable) {

                            }

                            // After the 0 tick, the button gets back its label, its enabled state
                            // and the theme colour.
                            override fun onComplete() {
                                tv_verify_change_mobile.text = getString(R.string.get_code)
                                tv_verify_change_mobile.isEnabled = true
                                tv_verify_change_mobile.setTextColor(ContextCompat.getColor(this@ChangeMobileActivity, R.color.main_theme_color))
                            }

                            override fun onSubscribe(d: Disposable) {
                                disposable = d
                            }

                            override fun onNext(aLong: Long) {
                                // Shows the remaining seconds through the code_replay format.
                                // take(61) lets ticks 0 to 60 through, and map turns them into 60,
                                // 59, … 0, with the first value shown immediately.
                                tv_verify_change_mobile.text = String.format(getString(R.string.code_replay), aLong)
                            }
                        })
            }
        })
        ct_toolbar_change_mobile.setLeftImageListener(View.OnClickListener { finish() })
    }

    override fun getLayoutId2(bundle: Bundle?): Int = R.layout.mi_activity_change_mobile

    override fun initData() {
        et_mobile_change_mobile.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                updateBindButtonState()
            }
        })

        et_verify_change_mobile.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                updateBindButtonState()
            }
        })

        tv_verify_change_mobile.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // A code is requested only when the text is non-empty and
                // CommonUtils.isPhoneNumber accepts it; otherwise a toast says which of the two
                // checks failed.
                if (et_mobile_change_mobile.text.isNotEmpty() && CommonUtils.isPhoneNumber(et_mobile_change_mobile.text.toString())) {
                    viewModel.sendCode(et_mobile_change_mobile.text.toString())
                } else {
                    if (et_mobile_change_mobile.text == null || et_mobile_change_mobile.text.isEmpty()) {
                        ToastProvider.getManager().showResource(baseContext, R.string.lg_login_phone)
                    } else if (!CommonUtils.isPhoneNumber(et_mobile_change_mobile.text.toString())) {
                        ToastProvider.getManager().showResource(baseContext, R.string.lg_error_phone)
                    }
                }
            }
        })

        btn_bind_change_mobile.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {

                // Disabled before the request so repeated taps cannot send it twice; the verify
                // observer enables it again.
                btn_bind_change_mobile.isEnabled = false
                viewModel.verifyCode(et_mobile_change_mobile.text.toString(), et_verify_change_mobile.text.toString())
            }
        })
    }

    // Enables binding only for an 11-digit mobile number and a 4-digit code
    private fun updateBindButtonState() {
        // Runs on every change to either field. For example, an 11-character number with a
        // 3-character code keeps the button disabled until the fourth code character is typed.
        if (et_mobile_change_mobile.text.isNotEmpty() && 11 == et_mobile_change_mobile.text.length && et_verify_change_mobile.text.isNotEmpty() && 4 == et_verify_change_mobile.text.length) {
            btn_bind_change_mobile.setBackgroundResource(R.drawable.mi_blue_solid_r5)
            btn_bind_change_mobile.isEnabled = true
        } else {
            btn_bind_change_mobile.setBackgroundResource(R.drawable.mi_light_blue_solid_r5)
            btn_bind_change_mobile.isEnabled = false
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the countdown so that no later tick updates the views of a destroyed activity.
        disposable?.dispose()
    }
}
