/*
 * Shows a notification with a title, text and tap intent, wrapping a Context to reach the system
 * NotificationManager. On Android O and above it first registers a high-importance channel, then
 * builds with the platform Notification.Builder on that channel. Below O it uses
 * NotificationCompat without a channel. Both paths set the same icon and auto-cancel, so the
 * notification is dismissed when tapped. The companion show builds a fresh wrapper for each call.
 */
package com.lormevio.lib_core.utils

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.ContextWrapper
import android.os.Build
import android.support.annotation.RequiresApi
import android.support.v4.app.NotificationCompat
import com.lormevio.lib_core.R

class NotificationUtils(base: Context) : ContextWrapper(base) {
    private var notificationManager: NotificationManager

    init {
        notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }

    private val channelId = "NotificationUtils_id"
    private val channelName = "NotificationUtils_name"

    companion object {
        /**
         * 获取NotificationId
         */
        var notificationId = 2
            get() = field

        fun show(mContext: Context, title: String, content: String, mIntent: PendingIntent) {
            NotificationUtils(mContext).showNotification(title, content, mIntent)
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    fun createChannel() {
        val channel = NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH)
        notificationManager.createNotificationChannel(channel)
    }

    @RequiresApi(Build.VERSION_CODES.O)
    fun buildNotification(title: String, content: String, mIntent: PendingIntent): Notification.Builder {
        val builder = Notification.Builder(applicationContext, channelId)
                .setContentTitle(title)
                .setContentText(content)
                .setSmallIcon(R.mipmap.logo_round)
                .setContentIntent(mIntent)
                .setAutoCancel(true)
        return builder
    }

    fun buildCompatNotification(title: String, content: String, mIntent: PendingIntent): NotificationCompat.Builder {
        // showNotification calls this only below O, where channels do not exist, so no channel id
        // is passed.
        val builder = NotificationCompat.Builder(applicationContext)
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(mIntent)
                .setSmallIcon(R.mipmap.logo_round)
                .setAutoCancel(true)
        return builder
    }

    fun showNotification(title: String, content: String, mIntent: PendingIntent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Called on every show; creating a channel whose id already exists does not add a
            // second channel.
            createChannel()
            val notification = buildNotification(title, content,mIntent).build()
            notificationManager.notify(notificationId, notification)
        } else {
            val notification = buildCompatNotification(title, content,mIntent).build()
            notificationManager.notify(notificationId, notification)
        }
    }
}
