/*
 * Settings screen that mirrors two stored preferences, mobile-network video playback and push
 * notifications, onto switches and writes user changes back; it also shows and clears the cache
 * folder. The view model's LiveData drives the switches, while the change listeners act only on
 * real taps, so loading a saved value never re-runs its side effects. initData builds the
 * clear-cache dialog once and fills the size label from a recursive walk of cacheDir. Confirming
 * the dialog deletes that tree and resets the label.
 */
package com.lormevio.app_mine.ui

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v7.widget.SwitchCompat
import android.view.View

import cn.jpush.android.api.JPushInterface

import com.alibaba.android.arouter.facade.annotation.Route
import com.evdanix.video.utils.AddVideoChecker
import com.lormevio.app_mine.R
import com.lormevio.app_mine.viewmodel.SettingViewModel
import com.lormevio.lib_core.basic.BasicArchActivity
import com.lormevio.lib_core.utils.FileUtils
import com.ui.dialog.CustomDialog
import com.ui.dialog.OnButtonClickListener
import com.ui.toast.ToastProvider

import kotlinx.android.synthetic.main.mi_activity_setting.*

import java.io.File
import java.math.BigDecimal
import java.math.RoundingMode

@Route(path = "/mine/SettingActivity")
class SettingActivity : BasicArchActivity<SettingViewModel>() {

    /**
     * Resolved when the activity object is built. Both the size walk and the deletion act on this
     * same directory, including the directory entry itself.
     */
    private val cacheDir = File(FileUtils.getCacheDirPath())

    private var clearCacheDialog: CustomDialog? = null

    override fun initViewModel() {
        viewModel = ViewModelProviders.of(this).get(SettingViewModel::class.java)

        viewModel.downloadAnyState.observe(this, Observer { b -> updateSwitch(sc_net_setting, b) })

        viewModel.pushState.observe(this, Observer { b -> updateSwitch(sc_push_setting, b) })

        viewModel.loadDownloadAny()
        viewModel.loadPush()

        ct_toolbar_setting.setLeftImageListener(View.OnClickListener { finish() })
        sc_net_setting.setOnCheckedChangeListener { buttonView, isChecked ->
            if (buttonView.isPressed) {
                if (isChecked) {
                    //2.允许播放手机视频  true
                    AddVideoChecker.getInstance().setAllowMobileNetwork(this, true)
                    ToastProvider.getManager().showToast(this, R.string.mi_setting_net_set_tip)
                } else {
                    AddVideoChecker.getInstance().setAllowMobileNetwork(this, false)
                }
                // The choice is persisted through the view model after the player-side flag is
                // set, so both hold the same value.
                viewModel.setDownloadAny(isChecked)
            }
        }

        sc_push_setting.setOnCheckedChangeListener { buttonView, isChecked ->
            if (buttonView.isPressed) {
                if (isChecked) {
                    JPushInterface.resumePush(this)
                } else {
                    JPushInterface.stopPush(this)
                }

                viewModel.setPush(isChecked)
            }
        }

        // Safe call: if the dialog has not been built yet, the tap does nothing.
        rl_cache_setting.setOnClickListener { clearCacheDialog?.show() }
    }

    override fun initData() {
        showClearCacheDialog()
        // Example: 5,000 bytes gives 4.88 KB and then 0.0047 MB, which formats as "0.00 M".
        // Stripping "M" and the spaces leaves "0.00", so the label shows "0 M" instead.
        val formatFileSize = formatSize(calcFileSize(cacheDir))
        if ("0.00" == formatFileSize.replace("M", "").replace(" ", "")) {
            this.tv_ache_setting.setText("0 M")
        } else {
            this.tv_ache_setting.setText(formatFileSize)
        }
    }

    override fun getLayoutId2(savedInstanceState: Bundle?): Int = R.layout.mi_activity_setting

    private fun updateSwitch(switchView: SwitchCompat, checked: Boolean?) {
        // A null value from the LiveData leaves the switch untouched.
        checked?.apply {
            switchView.isChecked = this
        }
    }

    private fun showClearCacheDialog() {
        clearCacheDialog = CustomDialog.Builder(this).apply {
            setCancelable(false)
            setCustomLayout(R.layout.mi_clear_cache_dialog)
            setAnimationsEnabled(true)
            setFullWidth()
            setText(R.id.tv_title, getString(R.string.mi_setting_cache_title))
            setText(R.id.tv_second_title, getString(R.string.mi_setting_cache_tip))
            addResourceId(R.id.tv_left_cancel)
            addResourceId(R.id.tv_right_confirm)
            setListener(object : OnButtonClickListener {
                override fun onClick(view: View, position: Int) {
                    // This listener runs only after create() has returned and clearCacheDialog is
                    // assigned, so the non-null assertion holds. The dialog closes for either
                    // button before any action.
                    if (clearCacheDialog!!.isShowing) clearCacheDialog!!.dismiss()

                    // index 1 is the confirm button
                    when (position) {
                        // The label is reset only if every file and folder, cacheDir included, was
                        // removed. After a partial failure the old size text stays.
                        1 -> if (deleteRecursive(cacheDir)) this@SettingActivity.tv_ache_setting.setText("0 M")
                    }
                }
            })
        }.create()
    }

    /**
     * Sums the entry's own length plus the length of every nested file, recursing into
     * subdirectories. A missing path counts as 0, and a directory whose listing is null
     * contributes only its own length.
     */
    private fun calcFileSize(file: File): Long {
        if (!file.exists()) {
            return 0
        }
        var size = file.length()
        val files = file.listFiles()
        if (files != null) {
            for (f in files) {
                size += if (f.isDirectory) {
                    calcFileSize(f)
                } else {
                    f.length()
                }
            }
        }
        return size
    }

    private fun deleteRecursive(fileOrDirectory: File): Boolean {
        // A path that no longer exists counts as already deleted.
        if (!fileOrDirectory.exists()) {
            return true
        }
        if (fileOrDirectory.isDirectory) {
            // Children go first because a directory can only be deleted once it is empty. The
            // first child that fails stops the walk and returns false.
            for (child in fileOrDirectory.list()) {
                if (!deleteRecursive(File(fileOrDirectory, child))) {
                    return false
                }
            }
        }
        return fileOrDirectory.delete()
    }

    /**
     * Sizes under 1024 KB are still shown in megabytes, truncated to two decimals. For example,
     * 524,288 bytes is 512 KB, then 0.5, giving "0.50 M", and 3 GB is 3072 MB, then 3.00, giving
     * "3.00 G". RoundingMode.DOWN never rounds up, so 1,048,575 bytes shows "0.99 M".
     */
    private fun formatSize(size: Long): String {
        val kiloByte = size / 1024.0
        if (kiloByte < 1024) {
            val result1 = BigDecimal(kiloByte / 1024)
            return result1.setScale(2, RoundingMode.DOWN).toPlainString() + " M"
        }

        val megaByte = kiloByte / 1024
        if (megaByte < 1024) {
            val result1 = BigDecimal(megaByte)
            return result1.setScale(2, RoundingMode.DOWN).toPlainString() + " M"
        }

        val gigaByte = megaByte / 1024
        if (gigaByte < 1024) {
            val result2 = BigDecimal(gigaByte)
            return result2.setScale(2, RoundingMode.DOWN).toPlainString() + " G"
        }

        val teraBytes = gigaByte / 1024
        if (teraBytes < 1) {
            val result2 = BigDecimal(teraBytes)
            return result2.setScale(2, RoundingMode.DOWN).toPlainString() + " G"
        }
        val result3 = BigDecimal(teraBytes)
        return (result3.setScale(2, RoundingMode.DOWN).toPlainString() + " T")
    }
}
