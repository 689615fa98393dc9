/*
 * Packs a list of files and folders into one zip archive with zip4j, first deleting any file
 * already at the target path. When a password is given, the one ZipParameters object turns on AES
 * encryption for every entry; otherwise the entries go in unencrypted.
 */
package com.evdanix.logupload;

import android.content.Context;
import android.text.TextUtils;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * 把日志、数据库等文件打成 zip，给了密码时加密
 */
public class ZipUtils {

    public static void zipFiles(Context context, List<File> files, File zipFile, String password) throws IOException {
        // The caller creates an empty file first; zip4j needs a missing or valid archive.
        if (zipFile.exists()) {
            zipFile.delete();
        }
        ZipParameters parameters = new ZipParameters();
        ZipFile zip;
        // TextUtils.isEmpty is true for both null and "", so either one gives a plain archive.
        if (TextUtils.isEmpty(password)) {
            zip = new ZipFile(zipFile);
        } else {
            parameters.setEncryptFiles(true);
            parameters.setEncryptionMethod(EncryptionMethod.AES);
            zip = new ZipFile(zipFile, password.toCharArray());
        }
        // A directory goes in through addFolder, which takes its contents with it, and a plain
        // file through addFile, both with the same parameters.
        for (File file : files) {
            if (file.isDirectory()) {
                zip.addFolder(file, parameters);
            } else {
                zip.addFile(file, parameters);
            }
        }
    }
}
