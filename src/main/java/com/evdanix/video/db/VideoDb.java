/*
 * Opens video.db at schema version 3 and creates or upgrades its seven tables. The DAOs in this
 * package reach the tables through the shared instance and the package-private table name
 * constants. A fresh database gets the three version-1 tables and then runs the same upgrade steps
 * an old one would, so both end with the same schema.
 */
package com.evdanix.video.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The video module's own tables: downloaded videos, courses with finished downloads, the
 * lectures of the courses seen; from version 2 each course's tree as the server gave it, the play
 * records, the chapters' lecture notes and the watch history to upload.
 */
public class VideoDb extends SQLiteOpenHelper {
    static final String TABLE_VIDEO = "download_video";
    static final String TABLE_COURSE = "download_course";
    static final String TABLE_LECTURE = "lecture";
    static final String TABLE_COURSE_TREE = "course_tree";
    static final String TABLE_PLAY_RECORD = "play_record";
    static final String TABLE_LECTURE_NOTES = "lecture_notes";
    static final String TABLE_UPLOAD = "upload";

    private static VideoDb instance;
    private final Context appContext;

    private VideoDb(Context context) {
        // Raising this number to 4 makes SQLiteOpenHelper call onUpgrade with oldVersion 3 on
        // existing installs, so every new step must be added there as well.
        super(context.getApplicationContext(), "video.db", null, 3);
        appContext = context.getApplicationContext();
    }

    /** One helper for the application that context belongs to. */
    public static synchronized VideoDb getInstance(Context context) {
        // Compared by identity: a different application context replaces the helper, otherwise all
        // callers share one.
        if (instance == null || instance.appContext != context.getApplicationContext()) {
            instance = new VideoDb(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Created without chapterName because the version-3 step adds it; listing it here as well
        // would make that ALTER fail on a fresh database.
        db.execSQL("CREATE TABLE " + TABLE_VIDEO + " (id INTEGER PRIMARY KEY AUTOINCREMENT, duiaId INTEGER, title TEXT,"
                + " skuId INTEGER, diccodeId INTEGER, diccodeName TEXT, courseId INTEGER, userId INTEGER, isSavedSD INTEGER,"
                + " filePath TEXT, downloadState TEXT, videoType INTEGER, myChapterId INTEGER, videoLength TEXT,"
                + " studyNum INTEGER, fileLength INTEGER)");
        db.execSQL("CREATE TABLE " + TABLE_COURSE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, courseId INTEGER,"
                + " diccodeId INTEGER, diccodeName TEXT, skuId INTEGER, picpath TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_LECTURE + " (id INTEGER PRIMARY KEY, chapterId INTEGER, courseId INTEGER,"
                + " lectureName TEXT, videoLength TEXT, studyNum INTEGER)");
        // Runs every upgrade step, as though coming from version 1.
        onUpgrade(db, 1, 3);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 2) {
            db.execSQL("CREATE TABLE " + TABLE_COURSE_TREE + " (courseId INTEGER PRIMARY KEY, json TEXT)");
            db.execSQL("CREATE TABLE " + TABLE_PLAY_RECORD + " (userId INTEGER, lectureId INTEGER, courseId INTEGER,"
                    + " dicCodeId INTEGER, skuId INTEGER, chapterId INTEGER, videoName TEXT, lsvu TEXT, lsuu TEXT,"
                    + " progress INTEGER, time INTEGER, PRIMARY KEY (userId, lectureId))");
            db.execSQL("CREATE TABLE " + TABLE_LECTURE_NOTES + " (id INTEGER, courseId INTEGER, dicCodeId INTEGER,"
                    + " chapterName TEXT, rank INTEGER, isRead INTEGER DEFAULT 0, PRIMARY KEY (id, courseId, dicCodeId))");
            db.execSQL("CREATE TABLE " + TABLE_UPLOAD + " (userId INTEGER, lectureId INTEGER, courseId INTEGER,"
                    + " progress TEXT, uploaded INTEGER DEFAULT 0, PRIMARY KEY (userId, lectureId))");
        }
        // A database at version 2 skips the block above and only gets this column; one at version
        // 1 gets both.
        if (oldVersion < 3) {
            db.execSQL("ALTER TABLE " + TABLE_VIDEO + " ADD COLUMN chapterName TEXT");
        }
    }
}
