/*
 * Caches strings in two levels, an LruCache in memory in front of a DiskLruCache directory,
 * created once when getInstance is first called. putString writes both levels; getString checks
 * memory, then disk, copying a disk hit into memory. The constructor reads the application from
 * AppInitializer, which must be ready before that first call.
 */
package com.lormevio.lib_core.bean;

import android.support.v4.util.LruCache;

import com.lormevio.lib_core.AppInitializer;
import com.lormevio.lib_core.utils.CommonUtils;
import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;

public class CacheManager {
    private static DiskLruCache diskCache;
    private static LruCache<String, String> memoryCache;
    public static String mainShareUrl = "main_share_url";

    private static class CacheManagerHolder {
        private static final CacheManager INSTANCE = new CacheManager();

        private CacheManagerHolder() {
        }
    }

    private CacheManager() {
        try {
            // LruCache counts one unit per entry by default, so this caps the number of entries,
            // not bytes; a 256 MB heap limit gives 8388608 entries.
            int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 32);
            memoryCache = new LruCache<>(maxMemory);
            File file = CommonUtils.getDiskCacheFile(AppInitializer.getInstance().getApplication(), "math_study_Practice");
            if (!file.exists()) {
                file.mkdirs();
            }
            // Allows one value per entry (index 0) and 2097152 bytes, keyed to the app version
            // code, so a new version code opens an empty disk cache. On any exception here, caches
            // not yet assigned stay null.
            diskCache = DiskLruCache.open(file, CommonUtils.getVersionCode(AppInitializer.getInstance().getApplication()), 1, 2097152L);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getString(String key) {
        try {
            if (memoryCache.get(key) != null) {
                return memoryCache.get(key);
            }
            DiskLruCache.Snapshot probe = diskCache.get(key);
            if (probe != null) {
                probe.close();
                DiskLruCache.Snapshot snapshot = diskCache.get(key);
                if (snapshot != null) {
                    String value = snapshot.getString(0);
                    memoryCache.put(key, value);
                    return value;
                }
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void putString(String key, String value) {
        if (key != null && value != null) {
            try {
                memoryCache.put(key, value);
                DiskLruCache.Editor editor = diskCache.edit(key);
                if (editor != null) {
                    editor.set(0, value);
                    editor.commit();
                }
                diskCache.flush();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static CacheManager getInstance() {
        return CacheManagerHolder.INSTANCE;
    }
}
