/*
 * Static helpers for network and storage state: a weak-reference bitmap cache, Wi-Fi and
 * mobile-generation checks that getConnectionType folds into one integer code, a storage total
 * passed through formatBytes, and a single mobile-data notice dialog. The dialog lives in
 * networkDialog, which showMobileDataDialog replaces and DismissDialogListener clears, so at most
 * one dialog is referenced at a time.
 */
package com.lormevio.app_mine.video.util

import android.content.Context
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.Environment
import android.os.StatFs
import android.telephony.TelephonyManager
import android.view.View
import com.ui.dialog.CustomDialog
import com.ui.dialog.OnButtonClickListener
import java.lang.ref.WeakReference
import java.math.BigDecimal
import java.text.DecimalFormat
import java.util.HashMap
import scroll.earth.com.lib_widget.R

/**
 * 网路工具类
 */
class NetUtil {

    companion object Helper {
        /**
         * Values are weak references, so an entry can lose its bitmap once nothing else holds it;
         * getBitmap then returns null for that key.
         */
        var bitmapCache: HashMap<String, WeakReference<Bitmap>> = HashMap()

        var networkDialog: CustomDialog? = null

        fun putBitmap(key: String, value: Bitmap) {
            if (bitmapCache == null) bitmapCache = HashMap()
            bitmapCache[key] = WeakReference(value)
        }

        fun getBitmap(key: String): Bitmap? {
            if (bitmapCache == null) bitmapCache = HashMap()
            // A bitmap that is still reachable but already recycled is reported as absent, the
            // same as a missing or collected entry.
            if (bitmapCache[key] != null && bitmapCache[key]?.get() != null && bitmapCache[key]?.get()!!.isRecycled) {
                return null
            }
            return bitmapCache[key]?.get()
        }

        /**
         * 检查wifi是否开启
         */
        fun isWifiConnected(context: Context): Boolean {
            val wifiManager = context
                    .getSystemService(Context.WIFI_SERVICE) as WifiManager
            // Reports whether the Wi-Fi radio is switched on, not whether a Wi-Fi network is
            // actually joined.
            return wifiManager.isWifiEnabled
        }

        /**
         * 根据移动网络类型区分2G/3G/4G
         */
        fun getNetworkGeneration(context: Context): Int {
            val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            val networkType = telephonyManager.networkType
            // Maps the radio type to a generation number: for example, HSPA gives 3 and LTE gives
            // 4, while UNKNOWN and every type not listed give 0.
            when (networkType) {
                TelephonyManager.NETWORK_TYPE_GPRS
                    , TelephonyManager.NETWORK_TYPE_EDGE
                    , TelephonyManager.NETWORK_TYPE_CDMA
                    , TelephonyManager.NETWORK_TYPE_1xRTT
                    , TelephonyManager.NETWORK_TYPE_IDEN -> return 2
                TelephonyManager.NETWORK_TYPE_UMTS
                    , TelephonyManager.NETWORK_TYPE_EVDO_0
                    , TelephonyManager.NETWORK_TYPE_EVDO_A
                    , TelephonyManager.NETWORK_TYPE_HSDPA
                    , TelephonyManager.NETWORK_TYPE_HSUPA
                    , TelephonyManager.NETWORK_TYPE_HSPA
                    , TelephonyManager.NETWORK_TYPE_EVDO_B
                    , TelephonyManager.NETWORK_TYPE_EHRPD
                    , TelephonyManager.NETWORK_TYPE_HSPAP -> return 3
                TelephonyManager.NETWORK_TYPE_LTE -> return 4
                TelephonyManager.NETWORK_TYPE_UNKNOWN -> return 0
                else -> return 0
            }

        }

        fun getConnectionType(context: Context): Int {
            // Result codes: 0 means no connected network or a type other than Wi-Fi or mobile, 1
            // means Wi-Fi, and 2, 3, 4 or 0 come from getNetworkGeneration for mobile.
            var connectionType = 0
            val connectivity = context.getSystemService(
                    Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetwork = connectivity.activeNetworkInfo
            // A network that exists but is not connected leaves the code at 0.
            if (activeNetwork != null && activeNetwork.isConnected) {
                if (activeNetwork.type == ConnectivityManager.TYPE_WIFI) {
                    connectionType = 1
                } else if (activeNetwork.type == ConnectivityManager.TYPE_MOBILE) {
                    connectionType = getNetworkGeneration(context)
                }
            }
            return connectionType
        }

        /**
         * 获取内置存储总容量
         */
        fun getTotalStorageSize(): String {
            // Measures the volume that holds the external storage directory. For example,
            // 4096-byte blocks times 1,000,000 blocks gives 4,096,000,000 bytes, which formatBytes
            // shows as "3.81G".
            val dataDir = Environment.getExternalStorageDirectory()
            val statFs = StatFs(dataDir.path)
            val blockSize = statFs.blockSizeLong
            val blockCount = statFs.blockCountLong
            var storageSize = (blockSize * blockCount).toDouble()
            return formatBytes(storageSize.toLong())
        }

        /**
         * 移动数据
         */
        fun showMobileDataDialog(activity: Context) {
            try {
                // Any earlier dialog is closed before it is replaced, so no dialog is left showing
                // without a reference.
                if (null != networkDialog) {
                    if (networkDialog!!.isShowing) {
                        networkDialog!!.dismiss()//如果仍然显示则关闭
                    }
                }
                // The dialog is built as non-cancelable, and tv_right_confirm is registered with
                // DismissDialogListener as its click listener.
                networkDialog = CustomDialog.Builder(activity)
                        .setCancelable(false)
                        .setCustomLayout(com.lormevio.app_mine.R.layout.normal_login_dialog)//自定义对话框布局
                        .setAnimationsEnabled(false)//不加载动画
                        .setText(R.id.tv_title, activity.getString(com.lormevio.app_mine.R.string.mi_2G_3G_4G_tip))
                        .setText(R.id.tv_right_confirm, activity.getString(com.lormevio.app_mine.R.string.know))
                        .addResourceId(R.id.tv_right_confirm)
                        .setListener(DismissDialogListener)//添加监听
                        .setFullWidth()//设置全屏宽度
                        .create()
                networkDialog!!.show()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        /**
         * Singleton listener that dismisses the dialog held in the shared field, so it acts on
         * whichever dialog was created last.
         */
        private object DismissDialogListener : OnButtonClickListener {
            override fun onClick(view: View, position: Int) {
                if (null != networkDialog) {
                    if (networkDialog!!.isShowing) {
                        networkDialog!!.dismiss()//如果仍然显示则关闭
                    }
                    // Clearing the field lets the next showMobileDataDialog call start with no
                    // leftover dialog.
                    networkDialog = null
                }
            }
        }

        /**
         * 格式化
         * 手机内存大小显示  1024以上变成M 1024以上变成G
         */
        fun formatBytes(curbytes: Long): String {
            var bytes = curbytes
            var str = ""
            // dfFloat keeps one decimal place and dfInt keeps two, and both round half-even by
            // default.
            val dfFloat = DecimalFormat("0.0")
            val dfInt = DecimalFormat("0.00")
            val som = 1.0
            // v is the size in KB. Below 1024 KB it is divided again and shown in M: 512,000 bytes
            // gives 500 KB, then 0.488, then "0.5M".
            var v = (bytes.toDouble() * som / 1024).toDouble()
            if (v < 1024) {
                val d = BigDecimal(v / 1024)
                str = dfFloat.format(d) + "M"
            } else {
                // From 1 MB up, v is in MB: 5,242,880 bytes gives 5120 KB, then 5 MB, then "5.0M".
                v /= 1024
                if (v < 1024) {
                    val d = BigDecimal(v)
                    str = dfFloat.format(d) + "M"
                } else {
                    // From 1024 MB up, v is in GB with two decimals: 4,096,000,000 bytes gives
                    // 3.8147 GB, which is shown as "3.81G".
                    v /= 1024
                    if (v < 1024) {
                        val d = BigDecimal(v)
                        str = dfInt.format(d) + "G"
                    } else {
                        // Both branches below multiply back by 1024, so sizes of 1024 GB and more
                        // stay in G. For example, 2 TiB gives "2048.00G".
                        v /= 1024
                        if (v < 1) {
                            val d = BigDecimal(v * 1024)
                            str = dfInt.format(d) + "G"
                        } else {
                            val d = BigDecimal(v * 1024)
                            str = dfInt.format(d) + "G"
                        }
                    }
                }
            }
            return str
        }

        /**
         * 格式化(不带单位)
         * 手机内存大小显示  1024以上变成M 1024以上变成G
         */
        fun formatBytesPrecise(curbytes: Long): String {
            // Uses the same thresholds and rounding as formatBytes but adds no unit, so "5.0"
            // could mean MB or GB depending on size, and the caller must know which range applies.
            var bytes = curbytes
            var str = ""
            val dfFloat = DecimalFormat("0.0")
            val dfInt = DecimalFormat("0.00")
            val som = 1.0
            var v = (bytes.toDouble() * som / 1024).toDouble()
            if (v < 1024) {
                val d = BigDecimal(v / 1024)
                str = dfFloat.format(d)
            } else {
                v /= 1024
                if (v < 1024) {
                    val d = BigDecimal(v)
                    str = dfFloat.format(d)
                } else {
                    v /= 1024
                    if (v < 1024) {
                        val d = BigDecimal(v)
                        str = dfInt.format(d)
                    } else {
                        v /= 1024
                        if (v < 1) {
                            val d = BigDecimal(v * 1024)
                            str = dfInt.format(d)
                        } else {
                            val d = BigDecimal(v * 1024)
                            str = dfInt.format(d)
                        }
                    }
                }
            }
            return str
        }
    }

}
