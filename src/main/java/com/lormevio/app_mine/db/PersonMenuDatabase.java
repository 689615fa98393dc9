/*
 * Gives one Room database per process that holds the person_menu table of PersonMenuBean rows.
 * getInstance builds it lazily under a class lock, and personMenuDao returns the DAO for that
 * table.
 */
package com.lormevio.app_mine.db;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;

import com.lormevio.lib_core.bean.PersonMenuBean;

@Database(entities = {PersonMenuBean.class}, version = 1)
public abstract class PersonMenuDatabase extends RoomDatabase{

    private static volatile PersonMenuDatabase instance;

    /** One database per process, on the application context. */
    public static PersonMenuDatabase getInstance(Context context) {
        // The volatile field and the second null check inside the lock let only one thread build
        // the database. Later calls return the cached instance without locking.
        if (instance == null) {
            synchronized (PersonMenuDatabase.class) {
                if (instance == null) {
                    // Using the application context keeps the shared instance from holding on to
                    // whatever Activity or Service was passed in. The file name "math-person-menu"
                    // is fixed.
                    instance = Room.databaseBuilder(context.getApplicationContext(), PersonMenuDatabase.class, "math-person-menu").build();
                }
            }
        }
        return instance;
    }

    public abstract PersonMenuDao personMenuDao();
}
