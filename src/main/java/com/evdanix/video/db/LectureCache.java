/*
 * Keeps each course tree twice in VideoDb: the whole tree as Gson JSON per course id, and one row
 * per lecture with its chapter and course ids. A lookup by lecture or chapter goes through the
 * lecture table to a course id, then parses that course's JSON and searches it, so every lookup
 * reads the database and builds new objects. The singleton holds no state of its own, and lookups
 * find nothing until saveVideo has stored a course.
 */
package com.evdanix.video.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evdanix.video.bean.UserVideoInfo;
import com.evdanix.video.bean.Video;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * The courses seen: each course's tree as the server gave it, and its lectures by lecture id.
 */
public class LectureCache {
    /**
     * Created lazily; the synchronized getter keeps two threads from making two instances.
     */
    private static LectureCache instance;

    public static synchronized LectureCache getInstance() {
        if (instance == null) {
            instance = new LectureCache();
        }
        return instance;
    }

    /** Keeps the tree under its course's id and every lecture of it by id. */
    public void saveVideo(Context context, Video video) {
        if (video == null || video.getCourse() == null) {
            return;
        }
        int courseId = video.getCourse().getId();
        SQLiteDatabase db = VideoDb.getInstance(context).getWritableDatabase();
        // The tree and its lecture rows are written in one transaction, so either all of them are
        // stored or none are.
        db.beginTransaction();
        try {
            ContentValues tree = new ContentValues();
            tree.put("courseId", courseId);
            tree.put("json", new Gson().toJson(video));
            // replace writes INSERT OR REPLACE, so a conflicting row is swapped out rather than
            // added beside it.
            db.replace(VideoDb.TABLE_COURSE_TREE, null, tree);
            if (video.getChapters() != null) {
                for (Video.Chapters chapter : video.getChapters()) {
                    // A chapter without lectures stays in the JSON but adds no lecture rows.
                    if (chapter.lectures == null) {
                        continue;
                    }
                    for (Video.Lecture lecture : chapter.lectures) {
                        ContentValues row = new ContentValues();
                        row.put("id", lecture.getId());
                        // The chapter id comes from the enclosing chapter, and chapterById later
                        // searches by this column.
                        row.put("chapterId", chapter.getId());
                        row.put("courseId", courseId);
                        row.put("lectureName", lecture.getLectureName());
                        row.put("videoLength", lecture.getVideoLength());
                        row.put("studyNum", lecture.getStudyNum());
                        // When a course is saved again, rows of lectures no longer in its tree are
                        // not removed here.
                        db.replace(VideoDb.TABLE_LECTURE, null, row);
                    }
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The user's course as last saved, with each lecture's chapter and course filled in; null when
     * it was never loaded.
     */
    public Video getVideo(Context context, UserVideoInfo userInfo) {
        // userInfo must be non-null, and only its course id is used.
        return getVideo(context, userInfo.getCourseId());
    }

    public Video getVideo(Context context, int courseId) {
        try (Cursor cursor = VideoDb.getInstance(context).getReadableDatabase().query(VideoDb.TABLE_COURSE_TREE,
                new String[] {"json"}, "courseId = ?", new String[] {String.valueOf(courseId)}, null, null, null)) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            // The tree is parsed anew on each call, so changes made to the returned objects are
            // not kept.
            Video video = new Gson().fromJson(cursor.getString(0), Video.class);
            if (video.getChapters() != null) {
                for (Video.Chapters chapter : video.getChapters()) {
                    if (chapter.lectures != null) {
                        for (Video.Lecture lecture : chapter.lectures) {
                            // Both ids are set from the nesting, whatever the JSON held for them.
                            lecture.setChapterId(chapter.getId());
                            lecture.setCourseId(courseId);
                        }
                    }
                }
            }
            return video;
        }
    }

    public boolean hasLocalData(Context context, UserVideoInfo userInfo) {
        // True when the user's course tree was saved, even if it has no chapters.
        return getVideo(context, userInfo) != null;
    }

    /** The course as last saved; the dicCode is not used to find it. */
    public Video.Course getCourse(Context context, int dicCodeId, int courseId) {
        // dicCodeId is ignored here; getCourseByDicCode is the lookup that uses a dicCode.
        Video video = getVideo(context, courseId);
        return video == null ? null : video.getCourse();
    }

    /** The first chapter of the user's course. */
    public Video.Chapters getChapter(Context context, UserVideoInfo userInfo) {
        Video video = getVideo(context, userInfo);
        if (video == null || video.getChapters() == null || video.getChapters().isEmpty()) {
            return null;
        }
        return video.getChapters().get(0);
    }

    /** The lectures of a chapter, from the saved course that holds it; null when none does. */
    public ArrayList<Video.Lecture> getLectures(Context context, int chapterId) {
        Video.Chapters chapter = chapterById(context, chapterId);
        // Returns a new list of the same Lecture objects, so adding to it or removing from it does
        // not touch the chapter.
        return chapter == null || chapter.lectures == null ? null : new ArrayList<>(chapter.lectures);
    }

    /** The chapter a lecture belongs to; null when the lecture is not known. */
    public Video.Chapters getChapterOfLecture(Context context, int lectureId) {
        Video.Lecture lecture = getLecture(context, lectureId);
        // Takes two lookups: the lecture row gives the chapter id, then chapterById parses the
        // course tree to find that chapter.
        return lecture == null ? null : chapterById(context, lecture.getChapterId());
    }

    /**
     * Same lookup as getChapterOfLecture.
     */
    public Video.Chapters findChapter(Context context, int lectureId) {
        return getChapterOfLecture(context, lectureId);
    }

    public Video getCourseByUser(Context context, UserVideoInfo userInfo) {
        return getVideo(context, userInfo);
    }

    /** Saves the tree; false when the answer had no course. */
    public boolean saveCourse(Context context, Video video) {
        // Applies the same null checks as saveVideo but reports the result to the caller.
        if (video == null || video.getCourse() == null) {
            return false;
        }
        saveVideo(context, video);
        return true;
    }

    public Video.Course getCourse(Context context, int courseId) {
        // Passes 0 as the dicCode, which getCourse ignores.
        return getCourse(context, 0, courseId);
    }

    public Video.Course getCourseById(Context context, int courseId) {
        return getCourse(context, 0, courseId);
    }

    /** The saved course of that dicCode; null when none is saved. */
    public Video.Course getCourseByDicCode(Context context, int dicCodeId) {
        try (Cursor cursor = VideoDb.getInstance(context).getReadableDatabase().query(VideoDb.TABLE_COURSE_TREE,
                new String[] {"courseId"}, null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                Video.Course course = getCourse(context, 0, cursor.getInt(0));
                if (course != null && course.getDicCodeId() == dicCodeId) {
                    return course;
                }
            }
        }
        return null;
    }

    /** The lecture as saved; null when it is not in a saved course. */
    public Video.Lecture findLecture(Video.Lecture lecture, Context context) {
        // Only the argument's id is used; the result is a new object built from the lecture table.
        return getLecture(context, lecture.getId());
    }

    /** The lecture's type as the server gave it (0 when not known). */
    public int getLectureStatus(int lectureId, Context context) {
        // The type is read from the tree because the lecture table keeps no type column.
        Video.Chapters chapter = getChapterOfLecture(context, lectureId);
        if (chapter != null) {
            for (Video.Lecture lecture : chapter.lectures) {
                if (lecture.getId() == lectureId) {
                    return lecture.getType();
                }
            }
        }
        return 0;
    }

    private Video.Chapters chapterById(Context context, int chapterId) {
        try (Cursor cursor = VideoDb.getInstance(context).getReadableDatabase().query(VideoDb.TABLE_LECTURE,
                new String[] {"courseId"}, "chapterId = ?", new String[] {String.valueOf(chapterId)}, null, null, null, "1")) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            Video video = getVideo(context, cursor.getInt(0));
            // Compares chapter ids across the whole course and returns null when no chapter has
            // the id.
            for (Video.Chapters chapter : video.getChapters()) {
                if (chapter.getId() == chapterId) {
                    return chapter;
                }
            }
            return null;
        }
    }

    /** Null when the lecture is not known. */
    public Video.Lecture getLecture(Context context, int lectureId) {
        try (Cursor cursor = VideoDb.getInstance(context).getReadableDatabase().query(VideoDb.TABLE_LECTURE, null,
                "id = ?", new String[] {String.valueOf(lectureId)}, null, null, null)) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            // Rebuilt from the table only, so type, lsVideoId, lsUuId, videoPosition and progress
            // keep their defaults.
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
