/*
 * Builds an upload file-name prefix from the device model, with spaces turned to dashes, and the
 * local time to the second.
 */
package com.evdanix.logupload.util;

import android.os.Build;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 上传日志的文件名前缀: 机型_时间
 */
public class LogNames {

    public static String getPrefix() {
        String time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
        return Build.MODEL.replace(' ', '-') + "_" + time;
    }
}
