/*
 * Collects static helpers for the update check: whether a network is connected, the appType
 * meta-data and installed version name with fallbacks of 0 and "", a dotted version comparison,
 * and recursive file deletion. Each read helper catches its lookup failure and returns a default
 * instead of throwing. deleteFile and clearDirectory call each other to walk a directory tree
 * depth first, removing children before their parent.
 */
package com.evdanix.onlineconfig.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;

/**
 * 版本更新用到的网络、包信息与文件工具
 */
public class FileUtil {

    /**
     * 需要 ACCESS_NETWORK_STATE 权限
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network gives null, which counts as unavailable, and so does a network that
        // exists but is not yet connected.
        return info != null && info.isConnected();
    }

    /**
     * manifest 中 meta-data "appType" 的值, 读不到时为 0
     */
    public static int getAppType(Context context) {
        try {
            // metaData is null when the manifest declares no meta-data; the resulting
            // NullPointerException is caught like a missing package and gives 0, and a missing key
            // also gives 0 from getInt.
            return context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.getInt("appType");
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 当前安装的版本名, 读不到时为 ""
     */
    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * 按 '.' 分段逐段比较数字 (每段只取数字, 缺的段按 0): "1.10.0" 比 "1.9.3" 新, "1.2" 与 "1.2.0" 相同
     */
    public static boolean isNewerVersion(String server, String current) {
        // A blank server version never counts as newer, while a null current version is treated as
        // all zeros, so any server version with a non-zero part wins.
        if (server == null || server.trim().isEmpty()) {
            return false;
        }
        String[] serverParts = server.trim().split("\\.");
        String[] currentParts = current == null ? new String[0] : current.trim().split("\\.");
        // Running to the longer length and padding the shorter side with 0 is what makes a missing
        // part equal to a zero part.
        int count = Math.max(serverParts.length, currentParts.length);
        for (int i = 0; i < count; i++) {
            long s = i < serverParts.length ? number(serverParts[i]) : 0;
            long c = i < currentParts.length ? number(currentParts[i]) : 0;
            if (s != c) {
                // The first differing part decides: for "2.0" against "1.9.9", index 0 gives 2 > 1
                // and returns true without reading the rest.
                return s > c;
            }
        }
        // Every part was equal, and an equal version is not newer.
        return false;
    }

    private static long number(String part) {
        // Non-digits are dropped rather than treated as separators: "3b1" reads as 31 and "rc" as
        // 0.
        String digits = part.replaceAll("[^0-9]", "");
        if (digits.isEmpty()) {
            return 0;
        }
        try {
            // A run of digits too long for a long throws here and then counts as 0.
            return Long.parseLong(digits);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * 删除文件或整个目录
     */
    public static void deleteFile(File file) {
        // A directory is emptied first because File.delete fails on a directory that still has
        // entries.
        if (file.isDirectory()) {
            clearDirectory(file);
        }
        file.delete();
    }

    /**
     * 删除目录下的全部内容, 目录本身保留
     */
    public static void clearDirectory(File directory) {
        // listFiles returns null when the path is not a readable directory, and then nothing is
        // deleted.
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                deleteFile(file);
            }
        }
    }
}
