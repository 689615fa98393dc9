/*
 * Forwards connectivity-change broadcasts to one optional listener, which must be set through
 * setListener before any broadcast reaches it.
 */
package com.lormevio.app_mine.video.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class NetBroadcastReceiver : BroadcastReceiver() {
    private var listener: NetworkChangeListener? = null

    fun setListener(listener: NetworkChangeListener?) {
        this.listener = listener
    }

    override fun onReceive(context: Context, intent: Intent) {
        // Broadcasts with any other action, or ones arriving while no listener is set, are
        // ignored.
        if (intent.action.equals("android.net.conn.CONNECTIVITY_CHANGE") && null != listener) {
            listener!!.onNetworkChanged()
        }
    }

    interface NetworkChangeListener {
        fun onNetworkChanged()
    }
}
