package com.evdanix.video.utils;

import android.content.Context;

import com.evdanix.video.bean.Video;

import java.io.File;

/**
 * Where downloaded videos go: "video/<courseId>" under the app's folder on the shared storage, or
 * on the removable SD card when asked for and present.
 */
public class CacheSizeUtils {

    public static String getVideoDir(Context context, Video.Lecture lecture) {
        return getVideoDir(context, lecture, false);
    }

    /** Without a lecture, the folder of all downloaded videos (made if missing). */
    public static String getVideoDir(Context context, Video.Lecture lecture, boolean sdCard) {
        if (lecture == null) {
            File root = videoRoot(context, sdCard);
            root.mkdirs();
            return root.getAbsolutePath();
        }
        return getDownloadDir(context, lecture.getCourseId(), sdCard);
    }

    /** Made if missing. */
    public static String getDownloadDir(Context context, int courseId, boolean sdCard) {
        File dir = new File(videoRoot(context, sdCard), String.valueOf(courseId));
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /** Makes the folders that the file at path will be in. */
    public static void prepareFile(String path) {
        File parent = new File(path).getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
    }

    /** MB of all downloaded videos, on both storages. */
    public static double getCacheSize(Context context) {
        File shared = videoRoot(context, false);
        File sdCard = videoRoot(context, true);
        long bytes = sizeOf(shared) + (sdCard.equals(shared) ? 0 : sizeOf(sdCard));
        return bytes / 1024d / 1024d;
    }

    /** MB of the downloaded videos in the folder name (a course id), on both storages. */
    public static double getDirSize(Context context, String name) {
        File shared = new File(videoRoot(context, false), name);
        File sdCard = new File(videoRoot(context, true), name);
        long bytes = sizeOf(shared) + (sdCard.equals(shared) ? 0 : sizeOf(sdCard));
        return bytes / 1024d / 1024d;
    }

    private static File videoRoot(Context context, boolean sdCard) {
        String sdPath = sdCard ? NetStorageUtils.getExternalSdPath(context) : null;
        File base = sdPath != null ? new File(sdPath) : context.getExternalFilesDir(null);
        return new File(base != null ? base : context.getFilesDir(), "video");
    }

    private static long sizeOf(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            return file.isFile() ? file.length() : 0;
        }
        long size = 0;
        for (File child : children) {
            size += sizeOf(child);
        }
        return size;
    }
}
