/*
 * Caches strings at two levels behind one lazily built instance: a memory LruCache sized in bytes
 * in front of a DiskLruCache kept in the app's disk cache directory. putText writes both levels
 * and flushes the disk journal; getText tries memory first, then disk, and copies a disk hit back
 * into memory. A miss or an IOException yields an empty string, as does a missing memory cache.
 */
package com.lormevio.app_mine.other;

import android.support.v4.util.LruCache;

import com.lormevio.lib_core.AppInitializer;
import com.lormevio.lib_core.utils.CommonUtils;
import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;

public class TextCache {

    private static DiskLruCache diskCache;
    private static LruCache<String, String> memoryCache;

    private TextCache() {
        // 内存缓存取最大内存的1/32，磁盘缓存上限2MB
        final long mem = Runtime.getRuntime().maxMemory();
        // With a maxMemory of 256 MB this is 8,388,608, counted in the byte units that sizeOf
        // returns.
        int cacheSize = (int) (mem / 32);
        memoryCache = new LruCache<String, String>(cacheSize) {
            @Override
            protected int sizeOf(String key, String value) {
                // Two bytes per char, since Character.SIZE is 16 and Byte.SIZE is 8, so a
                // 1,000-char value uses 2,000 of the budget.
                return value.length() * (Character.SIZE / Byte.SIZE);
            }
        };
        File fCacheBitmap = CommonUtils.getDiskCacheFile(AppInitializer.getInstance().getApplication(), "math_study_Portrait");
        if (null != fCacheBitmap) {
            if (!fCacheBitmap.exists())
                fCacheBitmap.mkdirs();
            try {
                int vc = CommonUtils.getVersionCode(AppInitializer.getInstance().getApplication());
                // The version code is the cache's app version, so DiskLruCache drops stored
                // entries after an update; each entry has one value, read and written at index 0.
                diskCache = DiskLruCache.open(fCacheBitmap, vc, 1,
                        2 * 1024 * 1024);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public String getText(String key) {
        if (null == memoryCache)
            return "";
        if (null != memoryCache.get(key))
            return memoryCache.get(key);
        else {
            try {
                DiskLruCache.Snapshot bean = diskCache.get(key);
                if (bean != null) {
                    String text = null;
                    if (bean != null) {
                        try {
                            text = bean.getString(0);
                        } finally {
                            // Closing releases the snapshot's open stream even when getString
                            // throws.
                            bean.close();
                        }
                        // A disk hit is copied into memory so the next lookup of this key skips
                        // the disk.
                        memoryCache.put(key, text);
                    }
                    return text;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    public void putText(String key, String value) {
        if (null == key || value == null)
            return;
        memoryCache.put(key, value);
        try {
            // edit returns null while the same key is already being edited, and then only the
            // memory copy changes.
            DiskLruCache.Editor editor = diskCache.edit(key);
            if (editor != null) {
                editor.set(0, value);
                editor.commit();
            }
            diskCache.flush();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public static TextCache getInstance() {
        return TextCache.InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        /**
         * Class initialization runs once, so the first getInstance call builds the single instance
         * and concurrent first callers receive the same one.
         */
        private static final TextCache INSTANCE = new TextCache();
    }
}
