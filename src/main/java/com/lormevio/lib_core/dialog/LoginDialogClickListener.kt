/*
 * Handles login dialog button clicks by closing the dialog held by LoginDialogManager if it is
 * showing, then, for position 1, opening the login screen through ARouter.
 */
package com.lormevio.lib_core.dialog

import android.view.View
import com.alibaba.android.arouter.launcher.ARouter
import com.ui.dialog.OnButtonClickListener

object LoginDialogClickListener : OnButtonClickListener {
    override fun onClick(view: View?, position: Int) {
        if (LoginDialogManager.dialog != null && LoginDialogManager.dialog!!.isShowing) {
            LoginDialogManager.dialog!!.dismiss()
        }

        // Any position other than 1 only closes the dialog.
        when (position) {
            1 -> {
                ARouter.getInstance()
                        .build("/login/LoginActivity")
                        .withBoolean("IS_COME_FORM_MAIN", true)
                        .navigation()
            }
        }
    }
}
