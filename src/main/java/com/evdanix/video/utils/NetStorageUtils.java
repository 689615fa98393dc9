package com.evdanix.video.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.File;
import java.util.Locale;

/**
 * Storage figures for the download screens, as text such as "12.3G", and the removable SD card.
 */
public class NetStorageUtils {

    public static boolean isWifi(Context context) {
        return NetworkUtils2.isWifi(context);
    }

    public static boolean isSdCardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** Of the shared (built-in) storage. */
    public static String getTotalSize(Context context) {
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return formatSize(statFs.getTotalBytes());
    }

    /** Of the shared (built-in) storage. */
    public static String getAvailableSize(Context context) {
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return formatSize(statFs.getAvailableBytes());
    }

    /**
     * "available-total" of the storage that holds path, e.g. "3.2G-29.1G"; "" when path is empty
     * or does not exist.
     */
    public static String getSizeInfo(String path) {
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            return "";
        }
        StatFs statFs = new StatFs(path);
        return formatSize(statFs.getAvailableBytes()) + "-" + formatSize(statFs.getTotalBytes());
    }

    /**
     * The app's folder on a removable SD card, or null when there is none.
     */
    public static String getExternalSdPath(Context context) {
        File[] dirs = context.getExternalFilesDirs(null);
        for (int i = 1; i < dirs.length; i++) {
            if (dirs[i] != null && Environment.isExternalStorageRemovable(dirs[i])
                    && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(dirs[i]))) {
                return dirs[i].getAbsolutePath();
            }
        }
        return null;
    }

    public static boolean hasExternalSdCard(Context context) {
        return getExternalSdPath(context) != null;
    }

    /** Whether the shared storage the downloads go to is there to write. */
    public static boolean isStorageAvailable(Context context) {
        return isSdCardMounted();
    }

    /** Downloads wait for Wi-Fi unless the user allowed them over mobile data (is_start_234cache). */
    public static boolean isWifiOnly(Context context) {
        return !PrefUtils.getBoolean(context, "is_start_234cache", false);
    }

    private static String formatSize(long bytes) {
        if (bytes >= 1024L * 1024 * 1024) {
            return String.format(Locale.US, "%.1fG", bytes / (1024d * 1024 * 1024));
        } else if (bytes >= 1024L * 1024) {
            return String.format(Locale.US, "%.1fM", bytes / (1024d * 1024));
        } else if (bytes >= 1024) {
            return String.format(Locale.US, "%.1fK", bytes / 1024d);
        }
        return bytes + "B";
    }
}
