package com.evdanix.video.utils;

import android.content.Context;

/**
 * Network state, as the download helpers ask for it, and the download path chosen.
 */
public class NetworkUtils {

    public static boolean isAvailable(Context context) {
        return NetworkUtils2.isNetworkAvailable(context);
    }

    /** Whether downloads go to the external SD card (the path chooser's answer). */
    public static boolean isUseSdCard(Context context) {
        return PrefUtils.getBoolean(context, "use_sdcard", false);
    }

    public static void setUseSdCard(Context context, boolean useSdCard) {
        PrefUtils.putBoolean(context, "use_sdcard", useSdCard);
    }

    /** Whether the path chooser was shown once. */
    public static void setChoosePathShown(Context context, boolean shown) {
        PrefUtils.putBoolean(context, "choose_path_shown", shown);
    }
}
