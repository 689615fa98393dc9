/*
 * Adjusts an activity's status bar: its icon style and its background color. Icon style uses the
 * system UI flag on Android 6.0 and above. Below that it reaches MIUI or Flyme window parameters
 * by reflection, and any exception there makes the helper return false instead of throwing. The
 * color setter acts only from Lollipop on.
 */
package com.lormevio.lib_core.utils

import android.app.Activity
import android.os.Build
import android.support.annotation.ColorInt
import android.view.View
import android.view.WindowManager
import com.blankj.utilcode.util.RomUtils
import com.lormevio.lib_core.R

object StatusBarUtil {

    private val fakeStatusBarViewId = R.id.statusbarutil_fake_status_bar_view

    private val translucentViewId = R.id.statusbarutil_translucent_view

    /**
     * Sets the status bar icon style, using the ROM-specific way on MIUI and Flyme below Android 6.0.
     *
     * @param activity The relative Activity.
     */
     fun setLightStatusBar(activity: Activity) {
        // Branches are tried in order, so on 6.0 and above the ROM checks are never reached.
        when {
        // Android6.0
            android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M -> with(activity.window) {
                // LAYOUT_FULLSCREEN lets content lay out beneath the status bar; the assignment
                // replaces any visibility flags set before rather than adding to them.
                decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            }
        // MIUI
            RomUtils.isXiaomi() -> setMiuiStatusBarDarkIcon(activity, false)
        // Flyme
            RomUtils.isMeizu() -> setMeizuStatusBarDarkIcon(activity, false)
        // Other system
            else -> {
                activity.window.decorView.systemUiVisibility = 0
            }
        }
    }


    /**
     * 魅族的状态栏修改
     *
     * @param activity The relative Activity.
     * @param darkIcon 是否使用深色图标
     * @return 是否设置成功
     */
    private fun setMeizuStatusBarDarkIcon(activity: Activity, darkIcon: Boolean): Boolean {
        activity.window?.run {
            try {
                val lp = attributes
                val darkFlag = WindowManager.LayoutParams::class.java
                        .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON")
                val meizuFlags = WindowManager.LayoutParams::class.java
                        .getDeclaredField("meizuFlags")
                darkFlag.isAccessible = true
                meizuFlags.isAccessible = true
                // The flag bit is a static field, hence getInt(null), while meizuFlags is an
                // instance field read from this window's attributes.
                val bit = darkFlag.getInt(null)
                var value = meizuFlags.getInt(lp)
                // Only that bit changes: with value 0b0110 and bit 0b0010, setting gives 0b0110
                // and clearing gives 0b0100.
                value = if (darkIcon) {
                    value or bit
                } else {
                    value and bit.inv()
                }
                meizuFlags.setInt(lp, value)
                // Assigning attributes back makes the window apply the changed flags.
                attributes = lp
            } catch (e: Exception) {
                return false
            }

            return true
        }

        return false
    }

    /**
     * 小米的状态栏修改
     *
     * @param activity The relative Activity.
     * @param darkIcon 是否使用深色图标
     * @return 是否设置成功
     */
    private fun setMiuiStatusBarDarkIcon(activity: Activity, darkIcon: Boolean): Boolean {
        activity.window?.run {
            val clazz = javaClass
            try {
                val miuiParamsClazz = Class.forName("android.view.MiuiWindowManager\$LayoutParams")
                val extraFlag = miuiParamsClazz.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(miuiParamsClazz)
                val extraFlagField = clazz.getMethod("setExtraFlags", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                if (darkIcon) {
                    // Both calls pass the flag as the second argument; a first argument equal to
                    // the flag sets the dark-mode bit, and 0 clears it.
                    extraFlagField.invoke(this, extraFlag, extraFlag)
                } else {
                    extraFlagField.invoke(this, 0, extraFlag)
                }
            } catch (e: Exception) {
                return false
            }
            // This step has its own try, so a failure here still returns true, since the MIUI flag
            // was already applied above.
            try {
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (darkIcon) {
                        decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    } else {
                        decorView.systemUiVisibility = 0
                    }
                }
            } catch (e: Exception) {

            }
            return true
        }
        return false
    }

    fun setStatusBarColor(activity: Activity,@ColorInt color: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The window paints the status bar color only with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
            // set, and a translucent status flag would override the color, so that flag is cleared
            // first.
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            activity.window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            activity.window.statusBarColor = color
        }
    }
}
