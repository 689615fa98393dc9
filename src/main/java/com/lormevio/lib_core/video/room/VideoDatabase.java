/*
 * Builds one process-wide Room database for download records lazily and hands out its DAO.
 */
package com.lormevio.lib_core.video.room;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.migration.Migration;
import android.content.Context;

/**
 * 视频下载记录数据库
 */
@Database(entities = {VideoDownBean.class}, version = 3)
public abstract class VideoDatabase extends RoomDatabase {

    // volatile lets the double-checked lock publish a fully built instance to other threads.
    private static volatile VideoDatabase instance;

    public static VideoDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (VideoDatabase.class) {
                if (instance == null) {
                    // The application context is stored, so the singleton does not hold the
                    // caller's context.
                    instance = buildDatabase(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private static VideoDatabase buildDatabase(Context appContext) {
        // No migrations are registered, so Room has no upgrade path from any older schema version.
        return Room.databaseBuilder(appContext, VideoDatabase.class, "math-video-database")
                .addMigrations(new Migration[0]).build();
    }

    // Implemented by VideoDatabase_Impl.
    public abstract VideoDao videoDao();
}
