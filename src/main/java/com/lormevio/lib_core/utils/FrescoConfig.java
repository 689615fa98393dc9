/*
 * Builds one Fresco ImagePipelineConfig and hands back that same instance on later calls. Memory
 * cache limits come from a MemoryCacheSupplier built on the ActivityManager. The disk cache is a
 * 200 MB directory under the external cache when one is available. Bitmaps are decoded as RGB_565
 * with downsampling on, and getDiskCacheDir with ensureFile chooses and creates the directory.
 */
package com.lormevio.lib_core.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.internal.Supplier;
import com.facebook.common.util.ByteConstants;
import com.facebook.imagepipeline.cache.MemoryCacheParams;
import com.facebook.imagepipeline.core.ImagePipelineConfig;

import java.io.File;

public class FrescoConfig {
    /**
     * A fifth of the maximum heap, fixed at class load; a 256 MB heap gives about 51 MB.
     */
    public static final int memoryCacheSize;
    private static final int maxMemoryBytes;
    static {
        maxMemoryBytes = (int) Runtime.getRuntime().maxMemory();
        memoryCacheSize = maxMemoryBytes / 5;
    }
    private static ImagePipelineConfig pipelineConfig;
    public static ImagePipelineConfig getImagePipelineConfig(Context ctx) {
        // The first caller's Context builds the config; later calls ignore their argument and get
        // the cached instance.
        if (null == pipelineConfig) {
            ImagePipelineConfig.Builder builder = ImagePipelineConfig.newBuilder(ctx);
            configure(builder, ctx);
            pipelineConfig = builder.build();
        }
        return pipelineConfig;
    }
    private static void configure(ImagePipelineConfig.Builder builder, Context context) {
        final MemoryCacheParams bitmapCacheParams = new MemoryCacheParams(
                // 内存缓存中总图片的最大大小,以字节为单位。
                 memoryCacheSize,
                // 内存缓存中图片的最大数量。
                Integer.MAX_VALUE,
                // 内存缓存中准备清除但尚未被删除的总图片的最大大小,以字节为单位。
                memoryCacheSize,
                // 内存缓存中准备清除的总图片的最大数量。
                Integer.MAX_VALUE,
                // 内存缓存中单个图片的最大大小。
                Integer.MAX_VALUE);

        Supplier<MemoryCacheParams> supplier = new MemoryCacheSupplier((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        // When getDiskCacheDir yields null, the internal cache directory becomes the base; RGB_565
        // uses two bytes per pixel instead of four and has no alpha channel.
        builder.setBitmapMemoryCacheParamsSupplier(supplier)
                .setMainDiskCacheConfig(
                        //图片缓存
                        DiskCacheConfig.newBuilder(context)
                                .setBaseDirectoryPath(getDiskCacheDir(context) != null ? getDiskCacheDir(context) : context.getCacheDir())
                                .setBaseDirectoryName("imagepipeline_cache")
                                .setMaxCacheSize(200*ByteConstants.MB)
                                .build())
                .setBitmapsConfig(Bitmap.Config.RGB_565)
        .setDownsampleEnabled(true);
    }

    public static File getDiskCacheDir(final Context context) {
        File file;
        // On API 8 and later the external cache directory is returned as given, possibly null;
        // older devices get a path built under external storage, created if missing.
        file = isFroyoOrLater() ? context.getExternalCacheDir()
                : ensureFile(Environment.getExternalStorageDirectory().getPath()
                + "/Android/data/" + context.getPackageName() + "/cache/", "");
        return file;
    }

    public static boolean isFroyoOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    }

    /**
     * Creates the directory and its parents when absent, then returns fileName inside it; an empty
     * fileName yields the directory path itself.
     */
    public static File ensureFile(final String path, final String fileName) {
        final File file = new File(path);//通过路径创建文件夹
        if (!file.exists()) {
            file.mkdirs();
        }
        return new File(path, fileName);
    }
}
