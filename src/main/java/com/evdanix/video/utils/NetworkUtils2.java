package com.evdanix.video.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evdanix.onlineconfig.util.FileUtil;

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
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
