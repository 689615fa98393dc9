/*
 * Keeps, for each course or each dicCode, the ordered chapter list behind lecture notes in
 * VideoDb's lecture_notes table, with a read mark per chapter. The two save methods pass a WHERE
 * clause and key to save, which replaces the matching rows and carries the read marks over. The
 * two get methods pass the same clause to query, which returns the rows in saved order. The course
 * clause keeps only rows with dicCodeId 0 or below, so a course's own list stays apart from
 * dicCode lists that share its courseId.
 */
package com.evdanix.video.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evdanix.video.bean.ChaptersLecture;
import com.evdanix.video.bean.LectureNotes;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The chapters with lecture notes of each course (or dicCode), in the server's order, and whether
 * the user has read each chapter's notes.
 */
public class LectureDao {
    private static LectureDao instance;

    /**
     * Lazily builds the one stateless instance, under the class lock so two threads cannot each
     * build one.
     */
    public static synchronized LectureDao getInstance() {
        if (instance == null) {
            instance = new LectureDao();
        }
        return instance;
    }

    public List<ChaptersLecture> getLecturesByDicCodeId(Context context, int dicCodeId) {
        return query(context, "dicCodeId = ?", dicCodeId);
    }

    public List<ChaptersLecture> getLecturesByCourseId(Context context, int courseId) {
        return query(context, "courseId = ? AND dicCodeId <= 0", courseId);
    }

    public void saveLecturesByDicCodeId(Context context, List<ChaptersLecture> lectures, int dicCodeId) {
        save(context, lectures, "dicCodeId = ?", dicCodeId);
    }

    public void saveLecturesByCourseId(Context context, List<ChaptersLecture> lectures, int courseId) {
        save(context, lectures, "courseId = ? AND dicCodeId <= 0", courseId);
    }

    /** Marks the chapter's notes read. */
    public void updateLectureRead(Context context, int id) {
        ContentValues values = new ContentValues();
        values.put("isRead", 1);
        // Matches on id alone, so the chapter is marked in every course and dicCode list that
        // holds it.
        VideoDb.getInstance(context).getWritableDatabase().update(VideoDb.TABLE_LECTURE_NOTES, values, "id = ?",
                new String[] {String.valueOf(id)});
    }

    /** Notes are not kept offline here: 0. */
    public int getLectureCacheState(Context context, int id) {
        return 0;
    }

    /** The rows of the list are replaced; a chapter's read mark is kept. */
    private void save(Context context, List<ChaptersLecture> lectures, String where, int key) {
        SQLiteDatabase db = VideoDb.getInstance(context).getWritableDatabase();
        // Reading the old marks, deleting and re-inserting run in one transaction. If any step
        // throws, endTransaction runs without setTransactionSuccessful, the work rolls back and
        // the old list stays.
        db.beginTransaction();
        try {
            // Ids of chapters already read under the same key, gathered before the delete below
            // would lose them.
            List<Integer> read = new ArrayList<>();
            try (Cursor cursor = db.query(VideoDb.TABLE_LECTURE_NOTES, new String[] {"id"}, where + " AND isRead = 1",
                    new String[] {String.valueOf(key)}, null, null, null)) {
                while (cursor.moveToNext()) {
                    read.add(cursor.getInt(0));
                }
            }
            db.delete(VideoDb.TABLE_LECTURE_NOTES, where, new String[] {String.valueOf(key)});
            for (int i = 0; i < lectures.size(); i++) {
                ChaptersLecture lecture = lectures.get(i);
                ContentValues values = new ContentValues();
                values.put("id", lecture.getId());
                values.put("courseId", lecture.getCourseId());
                values.put("dicCodeId", lecture.getDicCodeId());
                values.put("chapterName", lecture.getChapterName());
                // The list index becomes the rank that query sorts on, so the server's order
                // survives. For example, saving ids 7 then 3, where 3 was read before, writes 7
                // with rank 0 unread and 3 with rank 1 read.
                values.put("rank", i);
                values.put("isRead", read.contains(lecture.getId()) ? 1 : 0);
                // If the list holds an id twice, replace lets the later entry overwrite the
                // earlier under the (id, courseId, dicCodeId) key instead of failing.
                db.replace(VideoDb.TABLE_LECTURE_NOTES, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private List<ChaptersLecture> query(Context context, String where, int key) {
        List<ChaptersLecture> lectures = new ArrayList<>();
        Gson gson = new Gson();
        try (Cursor cursor = VideoDb.getInstance(context).getReadableDatabase().query(VideoDb.TABLE_LECTURE_NOTES, null,
                where, new String[] {String.valueOf(key)}, null, null, "rank")) {
            while (cursor.moveToNext()) {
                // Each row is rebuilt as JSON with the bean's field names and handed to Gson, so
                // ChaptersLecture needs no cursor-aware constructor; rank and isRead are not
                // copied into the bean.
                JsonObject row = new JsonObject();
                row.addProperty("id", cursor.getInt(cursor.getColumnIndexOrThrow("id")));
                row.addProperty("courseId", cursor.getInt(cursor.getColumnIndexOrThrow("courseId")));
                row.addProperty("dicCodeId", cursor.getInt(cursor.getColumnIndexOrThrow("dicCodeId")));
                row.addProperty("chapterName", cursor.getString(cursor.getColumnIndexOrThrow("chapterName")));
                lectures.add(gson.fromJson(row, ChaptersLecture.class));
            }
        }
        return lectures;
    }

    /** The lecture's notes kept offline; null, as no notes are kept offline here. */
    public LectureNotes getLectureNotes(Context context, int id) {
        return null;
    }

    /** The notes kept offline of a course or dicCode; none are kept offline here. */
    public List<LectureNotes> getLectureNotesList(Context context, int id) {
        return new ArrayList<>();
    }

    /** Forgets the chapter's notes row. */
    public void deleteLectureNotes(Context context, LectureNotes notes) {
        // Deletes by id only, so the chapter leaves every course and dicCode list that holds it.
        VideoDb.getInstance(context).getWritableDatabase().delete(VideoDb.TABLE_LECTURE_NOTES, "id = ?",
                new String[] {String.valueOf(notes.getId())});
    }
}
