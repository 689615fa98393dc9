package com.evdanix.video.utils;

import android.text.TextUtils;

import com.evdanix.onlineconfig.util.FileUtil;

import java.io.File;

public class FileUtils {

    /**
     * Deletes the file (or directory) at path, if there is one.
     */
    public static void deleteFile(String path) {
        if (!TextUtils.isEmpty(path)) {
            FileUtil.deleteFile(new File(path));
        }
    }
}
