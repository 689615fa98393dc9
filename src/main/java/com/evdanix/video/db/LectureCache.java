package com.evdanix.video.db;

import android.content.Context;
import android.database.Cursor;

import com.evdanix.video.bean.Video;

/**
 * The lectures of the courses seen, by lecture id.
 */
public class LectureCache {
    private static LectureCache instance;

    public static synchronized LectureCache getInstance() {
        if (instance == null) {
            instance = new LectureCache();
        }
        return instance;
    }

    /** Null when the lecture is not known. */
    public Video.Lecture getLecture(Context context, int lectureId) {
        try (Cursor cursor = VideoDb.getInstance(context).getReadableDatabase().query(VideoDb.TABLE_LECTURE, null,
                "id = ?", new String[] {String.valueOf(lectureId)}, null, null, null)) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            Video.Lecture lecture = new Video.Lecture();
            lecture.id = lectureId;
            lecture.lectureName = cursor.getString(cursor.getColumnIndexOrThrow("lectureName"));
            lecture.videoLength = cursor.getString(cursor.getColumnIndexOrThrow("videoLength"));
            lecture.studyNum = cursor.getInt(cursor.getColumnIndexOrThrow("studyNum"));
            lecture.setChapterId(cursor.getInt(cursor.getColumnIndexOrThrow("chapterId")));
            lecture.setCourseId(cursor.getInt(cursor.getColumnIndexOrThrow("courseId")));
            return lecture;
        }
    }
}
