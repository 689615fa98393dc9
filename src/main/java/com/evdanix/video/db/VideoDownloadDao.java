/*
 * Reads and writes the download_video table through the VideoDb helper fetched in the constructor.
 * A row is added by insert, then separate update methods keyed on duiaId patch its state, file
 * length, path, lecture details and chapter. Finders and counts treat a downloadState other than
 * "false" as a download that has ended, and only "true" as a complete file. Rows come back as
 * DownLoadVideo beans built by read, ordered by chapter and then by insertion.
 */
package com.evdanix.video.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.evdanix.video.bean.DownLoadVideo;
import com.evdanix.video.bean.Video;

import java.util.ArrayList;
import java.util.List;

/**
 * The downloaded-video table, one row per video (duiaId), added when its download starts.
 */
public class VideoDownloadDao {
    /**
     * Fetched once, so this DAO keeps the helper it got even if VideoDb.getInstance later hands
     * out a new one.
     */
    private final VideoDb videoDb;

    public VideoDownloadDao(Context context) {
        videoDb = VideoDb.getInstance(context);
    }

    public void insert(DownLoadVideo video) {
        ContentValues values = new ContentValues();
        values.put("duiaId", video.getDuiaId());
        values.put("title", video.getTitle());
        values.put("skuId", video.getSkuId());
        values.put("diccodeId", video.getDiccodeId());
        values.put("diccodeName", video.getDiccodeName());
        values.put("courseId", video.getCourseId());
        values.put("userId", video.getUserId());
        values.put("isSavedSD", video.isSavedSD() ? 1 : 0);
        values.put("filePath", video.getFilePath());
        values.put("downloadState", video.getDownloadState());
        values.put("videoType", video.getVideoType());
        // Nothing in the table makes duiaId unique, so a second insert for one video adds a second
        // row; exists tells whether any row has it. Columns not set here stay NULL until an update
        // fills them.
        videoDb.getWritableDatabase().insert(VideoDb.TABLE_VIDEO, null, values);
    }

    /**
     * queryNumEntries runs a COUNT over the matching rows.
     */
    public boolean exists(int duiaId) {
        return DatabaseUtils.queryNumEntries(videoDb.getReadableDatabase(), VideoDb.TABLE_VIDEO, "duiaId = ?",
                new String[] {String.valueOf(duiaId)}) > 0;
    }

    /** "true", "false" or "1" (see DownLoadVideo); null without a row. */
    public String getCacheState(int duiaId) {
        try (Cursor cursor = videoDb.getReadableDatabase().query(VideoDb.TABLE_VIDEO, new String[] {"downloadState"},
                "duiaId = ?", new String[] {String.valueOf(duiaId)}, null, null, null)) {
            // If several rows share a duiaId, the first one the cursor returns wins.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /** As getCacheState, but "" without a row. */
    public String getDownloadState(int duiaId) {
        String state = getCacheState(duiaId);
        return state == null ? "" : state;
    }

    public boolean isDownloaded(int duiaId) {
        // A state of "1" and a missing row both count as not downloaded.
        return "true".equals(getCacheState(duiaId));
    }

    /** The videos whose download has ended, chapter by chapter. */
    public List<DownLoadVideo> getAllVideos() {
        List<DownLoadVideo> videos = new ArrayList<>();
        // In SQL, NULL <> 'false' is not true, so rows with a NULL state are left out along with
        // "false" ones. Because id is AUTOINCREMENT, videos within one chapter come in the order
        // they were inserted.
        try (Cursor cursor = videoDb.getReadableDatabase().query(VideoDb.TABLE_VIDEO, null, "downloadState <> ?",
                new String[] {"false"}, null, null, "myChapterId, id")) {
            while (cursor.moveToNext()) {
                videos.add(read(cursor));
            }
        }
        return videos;
    }

    public void updateLecture(int duiaId, Video.Lecture lecture) {
        ContentValues values = new ContentValues();
        values.put("title", lecture.lectureName);
        values.put("myChapterId", lecture.getChapterId());
        values.put("videoLength", lecture.videoLength);
        values.put("studyNum", lecture.studyNum);
        // Like every update here, this touches every row with the duiaId and does nothing when
        // there is none.
        update(duiaId, values);
    }

    public void updateDownloadState(int duiaId, String downloadState) {
        ContentValues values = new ContentValues();
        values.put("downloadState", downloadState);
        update(duiaId, values);
    }

    public void updateFileLength(int duiaId, long fileLength) {
        ContentValues values = new ContentValues();
        values.put("fileLength", fileLength);
        update(duiaId, values);
    }

    /** The number of rows changed. */
    public long updateFilePath(int duiaId, String filePath, boolean isSavedSD) {
        ContentValues values = new ContentValues();
        values.put("filePath", filePath);
        values.put("isSavedSD", isSavedSD ? 1 : 0);
        // SQLiteDatabase.update returns an int count, widened here to long; 0 means no row had the
        // duiaId.
        return update(duiaId, values);
    }

    public void deleteVideo(int duiaId) {
        // Removes every row of the video, whatever its course or dicCode; removeVideo and
        // removeByCourseId below narrow this to one dicCode or one course.
        videoDb.getWritableDatabase().delete(VideoDb.TABLE_VIDEO, "duiaId = ?", new String[] {String.valueOf(duiaId)});
    }

    public List<DownLoadVideo> findByDicCode(int diccodeId) {
        return find("diccodeId = ?", diccodeId);
    }

    public List<DownLoadVideo> findByCourseId(int courseId) {
        return find("courseId = ?", courseId);
    }

    /** Files the download under its chapter as the course now has it, with the lecture's type. */
    public void updateChapter(int duiaId, Video.Chapters chapter, int videoType) {
        ContentValues values = new ContentValues();
        values.put("myChapterId", chapter.getId());
        values.put("chapterName", chapter.getChapterName());
        values.put("videoType", videoType);
        update(duiaId, values);
    }

    /** Null without a row. */
    public String getSavePath(int duiaId) {
        try (Cursor cursor = videoDb.getReadableDatabase().query(VideoDb.TABLE_VIDEO, new String[] {"filePath"},
                "duiaId = ?", new String[] {String.valueOf(duiaId)}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    public void removeVideo(int duiaId, int diccodeId) {
        videoDb.getWritableDatabase().delete(VideoDb.TABLE_VIDEO, "duiaId = ? AND diccodeId = ?",
                new String[] {String.valueOf(duiaId), String.valueOf(diccodeId)});
    }

    public void removeByCourseId(int duiaId, int courseId) {
        videoDb.getWritableDatabase().delete(VideoDb.TABLE_VIDEO, "duiaId = ? AND courseId = ?",
                new String[] {String.valueOf(duiaId), String.valueOf(courseId)});
    }

    private List<DownLoadVideo> find(String where, int value) {
        List<DownLoadVideo> videos = new ArrayList<>();
        // Unlike getAllVideos, there is no downloadState filter, so running and "false" rows are
        // returned too.
        try (Cursor cursor = videoDb.getReadableDatabase().query(VideoDb.TABLE_VIDEO, null, where,
                new String[] {String.valueOf(value)}, null, null, "myChapterId, id")) {
            while (cursor.moveToNext()) {
                videos.add(read(cursor));
            }
        }
        return videos;
    }

    private int update(int duiaId, ContentValues values) {
        SQLiteDatabase db = videoDb.getWritableDatabase();
        return db.update(VideoDb.TABLE_VIDEO, values, "duiaId = ?", new String[] {String.valueOf(duiaId)});
    }

    /**
     * Copies each column into the bean by name, so the table's column order does not matter.
     */
    private static DownLoadVideo read(Cursor cursor) {
        DownLoadVideo video = new DownLoadVideo();
        video.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
        video.setDuiaId(cursor.getInt(cursor.getColumnIndexOrThrow("duiaId")));
        video.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
        video.setSkuId(cursor.getInt(cursor.getColumnIndexOrThrow("skuId")));
        video.setDiccodeId(cursor.getInt(cursor.getColumnIndexOrThrow("diccodeId")));
        video.setDiccodeName(cursor.getString(cursor.getColumnIndexOrThrow("diccodeName")));
        video.setCourseId(cursor.getInt(cursor.getColumnIndexOrThrow("courseId")));
        video.setUserId(cursor.getInt(cursor.getColumnIndexOrThrow("userId")));
        // Stored as 1 or 0 by insert and updateFilePath.
        video.setIsSavedSD(cursor.getInt(cursor.getColumnIndexOrThrow("isSavedSD")) == 1);
        video.setFilePath(cursor.getString(cursor.getColumnIndexOrThrow("filePath")));
        video.setDownloadState(cursor.getString(cursor.getColumnIndexOrThrow("downloadState")));
        video.setVideoType(cursor.getInt(cursor.getColumnIndexOrThrow("videoType")));
        video.setMyChapterId(cursor.getInt(cursor.getColumnIndexOrThrow("myChapterId")));
        // The chapterName column exists only from schema version 3; getColumnIndexOrThrow throws
        // if it is missing.
        video.setChapterName(cursor.getString(cursor.getColumnIndexOrThrow("chapterName")));
        video.setVideoLength(cursor.getString(cursor.getColumnIndexOrThrow("videoLength")));
        video.setStudyNum(cursor.getInt(cursor.getColumnIndexOrThrow("studyNum")));
        video.setFileLength(cursor.getLong(cursor.getColumnIndexOrThrow("fileLength")));
        return video;
    }

    /** The downloads of a course (finished or lost file) of a video type. */
    public int countByCourse(int courseId, int videoType) {
        // Excluding "false" means this counts rows in state "true" or "1".
        return (int) DatabaseUtils.queryNumEntries(videoDb.getReadableDatabase(), VideoDb.TABLE_VIDEO,
                "courseId = ? AND videoType = ? AND downloadState <> ?",
                new String[] {String.valueOf(courseId), String.valueOf(videoType), "false"});
    }

    public int countByDiccodeAndCourse(int diccodeId, int courseId, int videoType) {
        // The same count as countByCourse, further narrowed to one dicCode.
        return (int) DatabaseUtils.queryNumEntries(videoDb.getReadableDatabase(), VideoDb.TABLE_VIDEO,
                "diccodeId = ? AND courseId = ? AND videoType = ? AND downloadState <> ?",
                new String[] {String.valueOf(diccodeId), String.valueOf(courseId), String.valueOf(videoType), "false"});
    }

    /** MB of the finished downloads of a dicCode of a video type. */
    public double getSizeByDiccode(int diccodeId, int videoType) {
        // A SUM query always yields one row, so moveToFirst succeeds even when nothing matches.
        // Only state "true" is summed, not "1".
        try (Cursor cursor = videoDb.getReadableDatabase().rawQuery("SELECT SUM(fileLength) FROM " + VideoDb.TABLE_VIDEO
                + " WHERE diccodeId = ? AND videoType = ? AND downloadState = ?",
                new String[] {String.valueOf(diccodeId), String.valueOf(videoType), "true"})) {
            // Converts bytes to MB. For example, files of 1048576 and 2097152 bytes sum to
            // 3145728, which gives 3.0.
            return cursor.moveToFirst() ? cursor.getLong(0) / 1024d / 1024d : 0;
        }
    }
}
