/*
 * Answers the video module's questions about the network, the date, the screen and lecture time
 * strings, and shares a link to WeChat through ShareSDK. All members are static and keep no state
 * between calls; each call reads system services or resources afresh. shareLink initializes
 * ShareSDK before it looks up the WeChat platform, and when there is no client it only sends the
 * handler a message and shares nothing.
 */
package com.evdanix.video.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import android.os.Handler;

import com.evdanix.onlineconfig.util.FileUtil;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import java.util.HashMap;

/**
 * Network state. Needs ACCESS_NETWORK_STATE.
 */
public class NetworkUtils2 {

    public static boolean isNetworkAvailable(Context context) {
        return FileUtil.isNetworkAvailable(context);
    }

    public static boolean isWifi(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network both leave info null, which gives
        // false.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // A network that is still connecting, or one that is connected but not Wi-Fi, gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** Whether the time (ms) falls on today. */
    public static boolean isToday(long time) {
        java.util.Calendar then = java.util.Calendar.getInstance();
        then.setTimeInMillis(time);
        java.util.Calendar now = java.util.Calendar.getInstance();
        // Year and day of year are compared in the default time zone, so the same date in another
        // year gives false.
        return then.get(java.util.Calendar.YEAR) == now.get(java.util.Calendar.YEAR)
                && then.get(java.util.Calendar.DAY_OF_YEAR) == now.get(java.util.Calendar.DAY_OF_YEAR);
    }

    /** "12:34" or "1:02:03" in seconds. */
    public static int timeToSeconds(String time) {
        int seconds = 0;
        // Each part multiplies the running total by 60 before it is added: "1:02:03" gives 1, then
        // 62, then 3723. A part that is not a number, including an empty string, throws
        // NumberFormatException.
        for (String part : time.split(":")) {
            seconds = seconds * 60 + Integer.parseInt(part.trim());
        }
        return seconds;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        // The platform's dimen is looked up by name, and 0 is returned when the resource is not
        // there.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int dip2px(Context context, float dp) {
        return DensityUtils.dp2px(context, dp);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** What the handler gets when WeChat is not installed. */
    public static final int MSG_NO_WECHAT = 0x888;

    /** Shares a web page to WeChat; without the WeChat client the handler gets MSG_NO_WECHAT. */
    public static void shareLink(Context context, String title, String url, final Handler handler) {
        ShareSDK.initSDK(context.getApplicationContext());
        Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
        if (wechat == null || !wechat.isClientValid()) {
            handler.sendEmptyMessage(MSG_NO_WECHAT);
            return;
        }
        Platform.ShareParams params = new Platform.ShareParams();
        // Shared as a web page, with the title used as both the title and the text.
        params.setShareType(Platform.SHARE_WEBPAGE);
        params.setTitle(title);
        params.setText(title);
        params.setUrl(url);
        // Nothing reaches the handler once the share has started; only a missing client is
        // reported.
        wechat.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
            }

            @Override
            public void onError(Platform platform, int action, Throwable t) {
            }

            @Override
            public void onCancel(Platform platform, int action) {
            }
        });
        wechat.share(params);
    }
}
