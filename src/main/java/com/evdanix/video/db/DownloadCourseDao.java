package com.evdanix.video.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;

import com.evdanix.video.bean.DownLoadCourse;

/**
 * The courses that have finished downloads.
 */
public class DownloadCourseDao {
    private final VideoDb videoDb;

    public DownloadCourseDao(Context context) {
        videoDb = VideoDb.getInstance(context);
    }

    public void insert(DownLoadCourse course) {
        ContentValues values = new ContentValues();
        values.put("courseId", course.getCourseId());
        values.put("diccodeId", course.getDiccodeId());
        values.put("diccodeName", course.getDiccodeName());
        values.put("skuId", course.getSkuId());
        values.put("picpath", course.getPicpath());
        videoDb.getWritableDatabase().insert(VideoDb.TABLE_COURSE, null, values);
    }

    public boolean existsByCourseId(int courseId) {
        return exists("courseId", courseId);
    }

    public boolean existsByDiccodeId(int diccodeId) {
        return exists("diccodeId", diccodeId);
    }

    private boolean exists(String column, int value) {
        return DatabaseUtils.queryNumEntries(videoDb.getReadableDatabase(), VideoDb.TABLE_COURSE, column + " = ?",
                new String[] {String.valueOf(value)}) > 0;
    }
}
