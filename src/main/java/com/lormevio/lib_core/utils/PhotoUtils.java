/*
 * Stores avatar photos in a photo folder under the external files dir. getUriFromPath shares a
 * file through the FileProvider named by AUTHORITY, getPathFromUri maps such Uris back into that
 * folder, and startCrop writes its 1:1 crop to an output Uri.
 */
package com.lormevio.lib_core.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.lormevio.lib_core.AppInitializer;

import java.io.File;

/**
 * 头像照片：存放目录、文件与 Uri 互转、系统裁剪
 */
public class PhotoUtils {

    /**
     * Must match the authority of the app's declared FileProvider; both building and mapping back
     * Uris compare against it.
     */
    private static final String AUTHORITY = "com.lormevio.math.fileprovider";

    /**
     * 照片目录，不存在时创建
     */
    public static String getDirPath() {
        File dir = new File(AppInitializer.getInstance().getApplication().getExternalFilesDir(null), "photo");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    public static File getFile(String name) {
        return new File(getDirPath(), name);
    }

    /**
     * 文件路径转成可以交给其他应用的 content Uri
     */
    public static Uri getUriFromPath(Context context, String path) {
        // FileProvider.getUriForFile throws IllegalArgumentException when the path is outside the
        // provider's configured roots.
        return FileProvider.getUriForFile(context, AUTHORITY, new File(path));
    }

    /**
     * file Uri 直接取路径；本应用 FileProvider 的 Uri 还原成照片目录下的文件；其余从媒体库查询
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Only the last path segment is kept, so a Uri from getUriFromPath for photo/a.jpg maps
        // back to getDirPath()/a.jpg.
        if (AUTHORITY.equals(uri.getAuthority())) {
            return getFile(uri.getLastPathSegment()).getAbsolutePath();
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        // try-with-resources closes the cursor; null comes back when the query yields no cursor or
        // no row.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        }
        return null;
    }

    /**
     * 系统裁剪，1:1，结果写到 output
     */
    public static void startCrop(Uri source, Uri output, Activity activity, int requestCode) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        // The grants let the crop activity read source and write output; return-data false makes
        // the result land in output instead of the Intent.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        activity.startActivityForResult(intent, requestCode);
    }
}
