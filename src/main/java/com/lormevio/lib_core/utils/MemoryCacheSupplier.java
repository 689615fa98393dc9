/*
 * Supplies Fresco with fresh bitmap memory cache limits on each get(), sized from the device
 * memory class reported by ActivityManager. From Lollipop on, the entry count, eviction queue and
 * single-image size are all capped. Earlier versions cap only total bytes and an entry count of
 * 128.
 */
package com.lormevio.lib_core.utils;

import android.app.ActivityManager;
import android.os.Build;

import com.facebook.common.internal.Supplier;
import com.facebook.common.util.ByteConstants;
import com.facebook.imagepipeline.cache.MemoryCacheParams;

public class MemoryCacheSupplier implements Supplier {
    private final ActivityManager activityManager;
    public MemoryCacheSupplier(ActivityManager activityManager) {
        this.activityManager = activityManager;
    }
    @Override
    public Object get() {
        return createMemoryCacheParams();
    }

    public MemoryCacheParams createMemoryCacheParams() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The largest single image is a tenth of the cache size, about 5 MB for a 51 MB cache.
            return new MemoryCacheParams(
                    getMemoryCacheSize(),
                    // 内存缓存中图片的最大数量。
                    56,
                    // 内存缓存中准备清除但尚未被删除的总图片的最大大小,以字节为单位。
                    5,
                    // 内存缓存中准备清除的总图片的最大数量。
                    5,
                    // 内存缓存中单个图片的最大大小。
                    getMemoryCacheSize() / 10);
        } else {
            return new MemoryCacheParams(
                    // 内存缓存中总图片的最大大小,以字节为单位。
                    getMemoryCacheSize(),
                    // 内存缓存中图片的最大数量。
                    128,
                    // 内存缓存中准备清除但尚未被删除的总图片的最大大小,以字节为单位。
                    Integer.MAX_VALUE,
                    // 内存缓存中准备清除的总图片的最大数量。
                    Integer.MAX_VALUE,
                    // 内存缓存中单个图片的最大大小。
                    Integer.MAX_VALUE);
        }
    }

    private int getMemoryCacheSize() {
        // The memory class is in megabytes: 16 gives 4 MB, 48 gives 6 MB, and 256 gives 256 MB /
        // 5, about 51 MB.
        int clsMemoryBytes = Math.min(activityManager.getMemoryClass() * ByteConstants.MB,
                Integer.MAX_VALUE);
        if (clsMemoryBytes < 32 * ByteConstants.MB) {
            // Below 32MB a fixed 4MB is used
            return 4 * ByteConstants.MB;
        } else if (clsMemoryBytes < 64 * ByteConstants.MB) {
            // Below 64MB a fixed 6MB is used
            return 6 * ByteConstants.MB;
        } else {
            // Otherwise a fifth of the memory class is used
            return clsMemoryBytes / 5;
        }
    }
}
