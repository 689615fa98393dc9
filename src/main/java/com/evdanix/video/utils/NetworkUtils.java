package com.evdanix.video.utils;

import android.content.Context;

/**
 * Network state, as the download helpers ask for it.
 */
public class NetworkUtils {

    public static boolean isAvailable(Context context) {
        return NetworkUtils2.isNetworkAvailable(context);
    }
}
