/*
 * Keeps each user's watch progress per lecture in VideoDb's upload table, with a flag saying
 * whether it has been sent. saveUpload writes a row marked pending, getPending lists a user's
 * pending rows, and markUploaded flips the flag once the row is sent. The getters read rows back
 * as UploadBean through one shared query helper.
 */
package com.evdanix.video.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.evdanix.video.bean.UploadBean;

import java.util.ArrayList;
import java.util.List;

/**
 * How far each user watched each lecture (a percentage of its length), and whether that was
 * uploaded yet (UploadHelper).
 */
public class UploadDao {
    private static UploadDao instance;

    public static synchronized UploadDao getInstance() {
        if (instance == null) {
            instance = new UploadDao();
        }
        return instance;
    }

    /** Keeps the progress as not uploaded yet. */
    public void saveUpload(Context context, int userId, int courseId, int lectureId, String progress) {
        ContentValues values = new ContentValues();
        values.put("userId", userId);
        values.put("lectureId", lectureId);
        values.put("courseId", courseId);
        values.put("progress", progress);
        // Every save resets the flag, so progress that changes after an upload is sent again.
        // Replace on the (userId, lectureId) key keeps one row per lecture.
        values.put("uploaded", 0);
        VideoDb.getInstance(context).getWritableDatabase().replace(VideoDb.TABLE_UPLOAD, null, values);
    }

    /** Null when the user has no progress in the lecture. */
    public UploadBean getUpload(int lectureId, int userId, Context context) {
        List<UploadBean> list = query(context, "lectureId = ? AND userId = ?", lectureId, userId);
        // The primary key allows at most one row for the pair, so the first row is the only one.
        return list.isEmpty() ? null : list.get(0);
    }

    public List<UploadBean> getUploadList(Context context, int courseId, int userId) {
        return query(context, "courseId = ? AND userId = ?", courseId, userId);
    }

    public List<UploadBean> getPending(Context context, int userId) {
        return query(context, "uploaded = 0 AND userId = ?", userId);
    }

    public void markUploaded(Context context, int userId, int lectureId) {
        ContentValues values = new ContentValues();
        values.put("uploaded", 1);
        // Changes nothing if no progress was saved for that user and lecture.
        VideoDb.getInstance(context).getWritableDatabase().update(VideoDb.TABLE_UPLOAD, values,
                "userId = ? AND lectureId = ?", new String[] {String.valueOf(userId), String.valueOf(lectureId)});
    }

    private List<UploadBean> query(Context context, String where, int... args) {
        // The ints become the selection arguments in the order given, so each caller must pass
        // them in the order of the ? marks in its clause.
        String[] values = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            values[i] = String.valueOf(args[i]);
        }
        List<UploadBean> list = new ArrayList<>();
        try (Cursor cursor = VideoDb.getInstance(context).getReadableDatabase().query(VideoDb.TABLE_UPLOAD,
                new String[] {"lectureId", "progress"}, where, values, null, null, null)) {
            while (cursor.moveToNext()) {
                // Columns 0 and 1 follow the projection above; only lectureId and progress reach
                // the bean.
                list.add(new UploadBean(cursor.getInt(0), cursor.getString(1)));
            }
        }
        return list;
    }
}
