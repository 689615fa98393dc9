/*
 * Hands the native log files in the videodata folder under marslog on external storage to the
 * external LogUploader singleton. It passes the user's phone number when someone is logged in, and
 * the telephony device id otherwise.
 */
package com.lormevio.lib_core.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.lormevio.lib_core.AppInitializer;
import com.lormevio.lib_core.model.UserAccount;

import java.util.ArrayList;

/**
 * 日志上传
 */
public class LogUploader {

    /**
     * The lint suppression covers getDeviceId, which needs the phone-state permission at runtime.
     */
    @SuppressLint("MissingPermission")
    public static void uploadLogs() {
        String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/duia/marslog/";

        ArrayList<String> dirsNames = new ArrayList<>();
        dirsNames.add("videodata");

        ArrayList<String> prefixPath = new ArrayList<>();
        prefixPath.add(rootPath);

        if (UserAccount.isLoggedIn()) {
            com.evdanix.logupload.LogUploader.getInstance().upload(dirsNames, new StringBuffer(""), UserAccount.getPhone(), prefixPath, ".*native.*");
        } else {
            TelephonyManager tm = (TelephonyManager) AppInitializer.getInstance().getApplication().getSystemService(Context.TELEPHONY_SERVICE);
            com.evdanix.logupload.LogUploader.getInstance().upload(dirsNames, new StringBuffer(""), tm.getDeviceId(), prefixPath, ".*native.*");
        }
    }
}
