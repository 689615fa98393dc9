/*
 * Stores each user's last playback position per lecture in VideoDb's play_record table. On every
 * call it reads the user, and their current course, dicCode and sku, from LectureDbManager. Saving
 * replaces that user's row for the lecture, so each lecture keeps one record whose time says when
 * it was last played. getLastRecord picks the newest such record in the current course,
 * createRecord wipes them for a course, and hasRecord tells PlayStateDao whether a lecture was
 * ever played.
 */
package com.evdanix.video.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.evdanix.video.bean.PlayRecords;
import com.evdanix.video.bean.UserVideoInfo;
import com.evdanix.video.bean.Video;

/**
 * Where the user stopped in each lecture, kept per user (the user LectureDbManager holds).
 */
public class PlayRecordDao {
    private static PlayRecordDao instance;

    /**
     * Lazily builds the single stateless instance under the class lock.
     */
    public static synchronized PlayRecordDao getInstance() {
        if (instance == null) {
            instance = new PlayRecordDao();
        }
        return instance;
    }

    /** Keeps the position (ms) reached in the lecture as the user's latest record. */
    public void savePlayPosition(Context context, Video.Lecture lecture, String dicCodeName, long progress) {
        UserVideoInfo user = LectureDbManager.getInstance().getUserVideoInfo(context);
        ContentValues values = new ContentValues();
        values.put("userId", user.getUserId());
        values.put("lectureId", lecture.getId());
        // A lecture with courseId 0 is filed under the user's current course, which is also the
        // course getLastRecord searches.
        values.put("courseId", lecture.getCourseId() != 0 ? lecture.getCourseId() : user.getCourseId());
        values.put("dicCodeId", user.getDicCodeId());
        values.put("skuId", user.getSkuId());
        values.put("chapterId", lecture.getChapterId());
        values.put("videoName", lecture.getLectureName());
        values.put("progress", progress);
        values.put("time", System.currentTimeMillis());
        // The (userId, lectureId) key makes replace overwrite the earlier record. Saving 30000 and
        // later 45000 ms for one lecture leaves a single row at 45000 with the later time.
        VideoDb.getInstance(context).getWritableDatabase().replace(VideoDb.TABLE_PLAY_RECORD, null, values);
    }

    public void savePosition(Context context, Video.Lecture lecture, String dicCodeName, long progress) {
        savePlayPosition(context, lecture, dicCodeName, progress);
    }

    /** The user's latest record in the current course; null when there is none. */
    public PlayRecords getLastRecord(Context context) {
        UserVideoInfo user = LectureDbManager.getInstance().getUserVideoInfo(context);
        try (Cursor cursor = VideoDb.getInstance(context).getReadableDatabase().query(VideoDb.TABLE_PLAY_RECORD, null,
                "userId = ? AND courseId = ?", new String[] {String.valueOf(user.getUserId()), String.valueOf(user.getCourseId())},
                null, null, "time DESC", "1")) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            return new PlayRecords(cursor.getInt(cursor.getColumnIndexOrThrow("lectureId")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("dicCodeId")),
                    cursor.getString(cursor.getColumnIndexOrThrow("lsvu")),
                    cursor.getString(cursor.getColumnIndexOrThrow("lsuu")),
                    cursor.getString(cursor.getColumnIndexOrThrow("videoName")),
                    cursor.getLong(cursor.getColumnIndexOrThrow("progress")));
        }
    }

    /** Starts the course afresh: the user's records in it are dropped. */
    public void createRecord(Context context, int skuId, int courseId, int dicCodeId) {
        UserVideoInfo user = LectureDbManager.getInstance().getUserVideoInfo(context);
        // The delete is limited to the current user and the courseId argument; other users' rows
        // for the course stay.
        VideoDb.getInstance(context).getWritableDatabase().delete(VideoDb.TABLE_PLAY_RECORD, "userId = ? AND courseId = ?",
                new String[] {String.valueOf(user.getUserId()), String.valueOf(courseId)});
    }

    /** Whether the user has played the lecture. */
    boolean hasRecord(Context context, int lectureId) {
        UserVideoInfo user = LectureDbManager.getInstance().getUserVideoInfo(context);
        try (Cursor cursor = VideoDb.getInstance(context).getReadableDatabase().query(VideoDb.TABLE_PLAY_RECORD,
                new String[] {"lectureId"}, "userId = ? AND lectureId = ?",
                new String[] {String.valueOf(user.getUserId()), String.valueOf(lectureId)}, null, null, null)) {
            // Any row counts, whatever progress it holds.
            return cursor.moveToFirst();
        }
    }
}
