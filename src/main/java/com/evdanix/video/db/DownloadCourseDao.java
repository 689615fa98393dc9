/*
 * Stores one row per downloaded course in VideoDb's course table, looked up by course id or by
 * dicCode. Per-course and per-dicCode synced flags are kept in preferences, not in that table.
 * Each call asks the shared VideoDb helper for its database, and the private get turns the first
 * matching row into a DownLoadCourse.
 */
package com.evdanix.video.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.evdanix.video.bean.DownLoadCourse;
import com.evdanix.video.utils.PrefUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The courses that have finished downloads.
 */
public class DownloadCourseDao {
    private final VideoDb videoDb;
    private final Context appContext;

    public DownloadCourseDao(Context context) {
        videoDb = VideoDb.getInstance(context);
        // The application context serves the preference calls, so the dao holds no activity.
        appContext = context.getApplicationContext();
    }

    public void insert(DownLoadCourse course) {
        ContentValues values = new ContentValues();
        values.put("courseId", course.getCourseId());
        values.put("diccodeId", course.getDiccodeId());
        values.put("diccodeName", course.getDiccodeName());
        values.put("skuId", course.getSkuId());
        values.put("picpath", course.getPicpath());
        // Adds a row on every call with no duplicate check here; a caller can use the exists
        // methods to look first.
        videoDb.getWritableDatabase().insert(VideoDb.TABLE_COURSE, null, values);
    }

    public boolean existsByCourseId(int courseId) {
        return exists("courseId", courseId);
    }

    public boolean existsByDiccodeId(int diccodeId) {
        return exists("diccodeId", diccodeId);
    }

    private boolean exists(String column, int value) {
        // Counts the matching rows; any count above zero means the course is present.
        return DatabaseUtils.queryNumEntries(videoDb.getReadableDatabase(), VideoDb.TABLE_COURSE, column + " = ?",
                new String[] {String.valueOf(value)}) > 0;
    }

    /** The course row of a dicCode; null when none. */
    public DownLoadCourse getCourseByDicCode(int diccodeId) {
        return get("diccodeId", diccodeId);
    }

    public DownLoadCourse getCourseById(int courseId) {
        return get("courseId", courseId);
    }

    /** The cover of the course (by course id or dicCode) as it is now. */
    public void updateCover(int id, String coverUrl) {
        ContentValues values = new ContentValues();
        values.put("picpath", coverUrl);
        // One id is matched against both columns: updateCover(12, url) changes rows whose courseId
        // is 12 and rows whose diccodeId is 12.
        videoDb.getWritableDatabase().update(VideoDb.TABLE_COURSE, values, "courseId = ? OR diccodeId = ?",
                new String[] {String.valueOf(id), String.valueOf(id)});
    }

    /** Whether the downloads of the dicCode were checked against its course once. */
    public boolean isDicCodeSynced(int diccodeId) {
        // The flag is stored under a key such as synced_diccode_7, and reads as false when it was
        // never set.
        return PrefUtils.getBoolean(appContext, "synced_diccode_" + diccodeId, false);
    }

    public void setDicCodeSynced(int diccodeId, boolean synced) {
        PrefUtils.putBoolean(appContext, "synced_diccode_" + diccodeId, synced);
    }

    public boolean isCourseSynced(int courseId) {
        return PrefUtils.getBoolean(appContext, "synced_course_" + courseId, false);
    }

    public void setCourseSynced(int courseId, boolean synced) {
        PrefUtils.putBoolean(appContext, "synced_course_" + courseId, synced);
    }

    private DownLoadCourse get(String column, int value) {
        // try-with-resources closes the cursor on every path; when several rows match, only the
        // first is read.
        try (Cursor cursor = videoDb.getReadableDatabase().query(VideoDb.TABLE_COURSE, null, column + " = ?",
                new String[] {String.valueOf(value)}, null, null, null)) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            DownLoadCourse course = new DownLoadCourse();
            course.setCourseId(cursor.getInt(cursor.getColumnIndexOrThrow("courseId")));
            course.setDiccodeId(cursor.getInt(cursor.getColumnIndexOrThrow("diccodeId")));
            course.setDiccodeName(cursor.getString(cursor.getColumnIndexOrThrow("diccodeName")));
            course.setSkuId(cursor.getInt(cursor.getColumnIndexOrThrow("skuId")));
            course.setPicpath(cursor.getString(cursor.getColumnIndexOrThrow("picpath")));
            return course;
        }
    }

    public List<DownLoadCourse> getAllCourses() {
        List<DownLoadCourse> courses = new ArrayList<>();
        try (Cursor cursor = videoDb.getReadableDatabase().query(VideoDb.TABLE_COURSE, new String[] {"courseId"},
                null, null, null, null, "id")) {
            while (cursor.moveToNext()) {
                // Each id is read again through getCourseById, so two rows with the same courseId
                // return the first row twice.
                courses.add(getCourseById(cursor.getInt(0)));
            }
        }
        return courses;
    }

    public void deleteByCourseId(int courseId) {
        videoDb.getWritableDatabase().delete(VideoDb.TABLE_COURSE, "courseId = ?", new String[] {String.valueOf(courseId)});
    }

    public void deleteByDiccodeId(int diccodeId) {
        // Deletes only the course rows; the synced flags in preferences stay.
        videoDb.getWritableDatabase().delete(VideoDb.TABLE_COURSE, "diccodeId = ?", new String[] {String.valueOf(diccodeId)});
    }
}
