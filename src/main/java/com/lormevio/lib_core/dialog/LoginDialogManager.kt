package com.lormevio.lib_core.dialog

import android.app.Activity
import android.content.Context
import com.lormevio.lib_core.AppInitializer
import com.ui.dialog.CustomDialog
import scroll.earth.com.lib_widget.R

object LoginDialogManager {
    var dialog: CustomDialog? = null
        private set

    //显示登录弹框
    fun showDialog(context: Context): CustomDialog? {
        // A new dialog is built only for a live Activity, after the earlier one is closed so none
        // is left on screen unreferenced. Otherwise the previously kept dialog, if any, is shown
        // again.
        if (context is Activity && !context.isFinishing) {
            dismissDialog()
            dialog = CustomDialog.Builder(context, R.style.JDialogStyle_Deep)
                    .setCancelable(false)
                    .setCustomLayout(R.layout.normal_confirm_dialog)
                    .setAnimationsEnabled(false)
                    .setFullWidth()
                    .setText(R.id.tv_title, AppInitializer.getInstance().application.getString(com.lormevio.lib_core.R.string.dialog_unlogin_title))
                    .addResourceId(R.id.tv_left_cancel)
                    .addResourceId(R.id.tv_right_confirm)
                    .setListener(LoginDialogClickListener)
                    .create()
        }
        // A failure to show is only printed, and the dialog is still returned.
        try {
            // Skipping a dialog that is already showing keeps repeated calls from showing it
            // twice.
            if (dialog != null && !dialog!!.isShowing) {
                dialog!!.show()
            }
        } catch (e: Exception) {
            println("LoginDialog==============" + e.message)
        }

        return dialog
    }

    //隐藏登录弹框
    fun dismissDialog() {
        try {
            dialog?.let {
                it.dismiss()
                // The reference is cleared only if dismiss did not throw.
                dialog = null
            }
        } catch (e: Exception) {
            println("LoginDialog(dismiss)==============" + e.message)
        }
    }
}
