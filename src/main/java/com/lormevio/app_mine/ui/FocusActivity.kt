/*
 * Shows a screen whose button copies the mi_code string resource to the clipboard, confirms this
 * with a toast and then opens the launcher activity of another app; the toolbar's left image
 * closes the screen.
 */
package com.lormevio.app_mine.ui

import android.arch.lifecycle.ViewModelProviders
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.lormevio.app_mine.R
import com.lormevio.app_mine.viewmodel.SettingViewModel
import com.lormevio.lib_core.basic.BasicArchActivity
import com.ui.toast.ToastProvider
import kotlinx.android.synthetic.main.mi_activity_focus.*

class FocusActivity : BasicArchActivity<SettingViewModel>() {

    override fun initViewModel() {
        viewModel = ViewModelProviders.of(this)[SettingViewModel::class.java]
    }

    override fun getLayoutId2(bundle: Bundle?): Int {
        return R.layout.mi_activity_focus
    }

    override fun initData() {
        btn_gzh_focus.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The first argument is only the clip's label; the copied plain-text content is
                // the string resource.
                val clip = ClipData.newPlainText("sampleapp", getString(R.string.mi_code))
                val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                clipboard.primaryClip = clip
                ToastProvider.getManager().showText(this@FocusActivity, getString(R.string.mi_copy))
                startWeChatLauncher()
            }
        })

        ct_toolbar_focus.setLeftImageListener(View.OnClickListener { finish() })
    }

    // Targets one explicit component with a MAIN/LAUNCHER intent, and NEW_TASK starts it in its
    // own task. If that app is not installed, startActivity throws ActivityNotFoundException and a
    // failure toast is shown instead; the copied text stays on the clipboard either way.
    private fun startWeChatLauncher() {
        try {
            val intent = Intent(Intent.ACTION_MAIN)
            val cmp = ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI")
            intent.addCategory(Intent.CATEGORY_LAUNCHER)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.component = cmp
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            ToastProvider.getManager().showText(this, getString(R.string.mi_goto_weixin_fail))
        }

    }
}
