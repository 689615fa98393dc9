/*
 * Resolves the absolute path of the app's cache directory.
 */
package com.lormevio.lib_core.utils;

import com.lormevio.lib_core.AppInitializer;

import java.io.File;

/**
 * 文件目录
 */
public class FileUtils {

    /**
     * 应用的缓存目录：外部缓存可用时用外部缓存，否则用内部缓存
     */
    public static String getCacheDirPath() {
        File dir = AppInitializer.getInstance().getApplication().getExternalCacheDir();
        // getExternalCacheDir returns null when external storage is unavailable, so the internal
        // cache is the fallback.
        if (dir == null) {
            dir = AppInitializer.getInstance().getApplication().getCacheDir();
        }
        return dir.getAbsolutePath();
    }
}
