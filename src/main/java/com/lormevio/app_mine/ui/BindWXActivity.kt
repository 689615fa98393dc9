/*
 * Binds the user's WeChat account: the button starts WeChat authorization, and on success the
 * returned unionid goes to the view model's bindWeChat. The bind-state LiveData then drives the
 * screen. A value of 200 switches it to its bound look, sets RESULT_OK for the caller and rewires
 * the same button to copy a code to the clipboard and open WeChat. Any other outcome, including an
 * authorization error, re-enables the button so the user can try again.
 */
package com.lormevio.app_mine.ui

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.View

import com.account.WxUser
import com.callback.WxAuthCallback
import com.lormevio.app_mine.R
import com.lormevio.app_mine.viewmodel.BindWXViewModel
import com.lormevio.lib_core.basic.BasicArchActivity
import com.login.WxLoginHelper
import com.ui.toast.ToastProvider
import kotlinx.android.synthetic.main.mi_activity_bind_wx.*

class BindWXActivity : BasicArchActivity<BindWXViewModel>() {
    override fun getLayoutId2(savedInstanceState: Bundle?): Int {
        return R.layout.mi_activity_bind_wx
    }

    override fun initData() {
        btn_bind_wx.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Disabled while authorization runs; onSuccess does not re-enable it, so that
                // waits for the bind-state observer below.
                btn_bind_wx.isEnabled = false
                WxLoginHelper.authorize(this@BindWXActivity, object : WxAuthCallback {
                    override fun onSuccess(mUser: WxUser) {
                        viewModel.bindWeChat(mUser.unionid)
                    }

                    override fun onError(msg: String) {
                        // An empty error message falls back to the generic authorization-error
                        // string.
                        if (msg.isEmpty()) {
                            btn_bind_wx.isEnabled = true
                            ToastProvider.getManager().show(this@BindWXActivity, getString(R.string.lg_auth_error))
                        } else {
                            btn_bind_wx.isEnabled = true
                            ToastProvider.getManager().show(this@BindWXActivity, msg)
                        }
                    }
                })
            }
        })
    }

    override fun initViewModel() {
        viewModel = ViewModelProviders.of(this).get(BindWXViewModel::class.java)
        viewModel.getBindState().observe(this, object : Observer<Int?> {
            override fun onChanged(t: Int?) {
                // Only 200 counts as bound; null or any other code just re-enables the button.
                if (t != null && 200 == t) {
                    iv_bind_wx.setImageDrawable(ContextCompat.getDrawable(this@BindWXActivity, R.mipmap.mi_ic_bound_wx))
                    val intent = Intent()
                    // Set as soon as binding succeeds, so the caller sees RESULT_OK however this
                    // screen is later closed, including through the toolbar's back image.
                    setResult(Activity.RESULT_OK, intent)
                    tv_bind_wx.setText(getString(R.string.mi_personal_bound_wx_account))
                    tv_bind_success.visibility = View.VISIBLE
                    btn_bind_wx.isEnabled = true
                    btn_bind_wx.text = getString(R.string.mi_focus_codes)
                    btn_bind_wx.setOnClickListener(null)
                    // Replaces the authorization listener, so from now on a tap copies the mi_code
                    // string, labelled sample_app, to the clipboard, shows a toast and then tries
                    // to open WeChat.
                    btn_bind_wx.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            val clip = ClipData.newPlainText("sample_app", getString(R.string.mi_code))
                            val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                            clipboard.primaryClip = clip
                            ToastProvider.getManager().show(this@BindWXActivity, getString(R.string.mi_copy_skip))
                            openWeChat()
                        }
                    })
                } else {
                    btn_bind_wx.isEnabled = true
                }
            }
        })
        ct_toolbar_wx.setLeftImageListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
    }

    private fun openWeChat() {
        try {
            val intent = Intent(Intent.ACTION_MAIN)
            // Targets WeChat's launcher activity by explicit package and class name, and NEW_TASK
            // lets it start in its own task.
            val cmp = ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI")
            intent.addCategory(Intent.CATEGORY_LAUNCHER)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.component = cmp
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            ToastProvider.getManager().show(this@BindWXActivity, getString(R.string.mi_goto_weixin_fail))
        }
    }
}
