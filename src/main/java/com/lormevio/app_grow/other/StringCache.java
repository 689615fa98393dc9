/*
 * Two-level string cache shared as a lazily created singleton: an in-memory LRU in front of a disk
 * LRU kept under a cache directory. Reads check memory first, then disk, and copy disk hits into
 * memory; writes go to both. If the directory is missing or the disk cache fails to open,
 * diskCache stays null and only memory is used.
 */
package com.lormevio.app_grow.other;

import android.support.v4.util.LruCache;

import com.lormevio.lib_core.AppInitializer;
import com.jakewharton.disklrucache.DiskLruCache;
import com.lormevio.lib_core.utils.CommonUtils;

import java.io.File;
import java.io.IOException;

public class StringCache {

    private static DiskLruCache diskCache;
    private static LruCache<String, String> memoryCache;

    private static class InstanceHolder {
        private static final StringCache INSTANCE = new StringCache();
    }

    public static StringCache getInstance() {
        return StringCache.InstanceHolder.INSTANCE;
    }

    private StringCache() {
        //这里获取可用最大内存，默认为32，即缓存为总内存的三十二分之一，
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 32L);
        //到这里lrucache正式初始化完毕
        memoryCache = new LruCache<String, String>(maxMemory) {
            @Override
            protected int sizeOf(String key, String value) {
                // Approximate bytes at two per char: a 10-char key with a 40-char value costs 100.
                return (key.length() + value.length()) * (Character.SIZE / Byte.SIZE);
            }
        };
        //获取硬盘缓存路径，如果不存在则创建，继续初始化磁盘缓存
        File cacheDir = CommonUtils.getDiskCacheFile(AppInitializer.getInstance().getApplication(), "math_study_grow");
        if (cacheDir != null) {
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            try {
                //diskLruCache初始化完毕
                diskCache = DiskLruCache.open(cacheDir, CommonUtils.getVersionCode(AppInitializer.getInstance().getApplication()), 1, 1024 * 1024 * 2);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns an empty string on a miss or a disk read error, never null.
     */
    public String getValue(String key) {
        String value = "";
        //首先查找内存
        if (memoryCache.get(key) != null) {
            value = memoryCache.get(key);
            return value;
        }
        try {
            //没有找到就找磁盘
            DiskLruCache.Snapshot snapshot = diskCache != null ? diskCache.get(key) : null;
            if (snapshot != null) {
                try {
                    value = snapshot.getString(0);
                } finally {
                    snapshot.close();
                }
                //把找到的放到内存中
                memoryCache.put(key, value);
                return value;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    public void putValue(String key, String value) {
        if (key != null && value != null) {
            memoryCache.put(key, value);
            if (diskCache == null) {
                return;
            }
            try {
                // edit returns null while another edit of the same key is open, and then only the
                // memory copy is updated; flush pushes buffered journal writes to the file system.
                DiskLruCache.Editor editor = diskCache.edit(key);
                if (editor != null) {
                    editor.set(0, value);
                    editor.commit();
                }
                diskCache.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
