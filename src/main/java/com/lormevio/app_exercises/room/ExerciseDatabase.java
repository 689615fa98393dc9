/*
 * Room database holding the FaultRecordEx and knowledgeDbBean tables at schema version 2, shared
 * as one lazily built instance through getInstance. The 1-to-2 migration empties knowledgeDbBean
 * and then adds a nullable knowledgeImage TEXT column. Each statement goes through the
 * instrumentation wrapper when the handle is a platform SQLiteDatabase, and through execSQL
 * otherwise.
 */
package com.lormevio.app_exercises.room;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.migration.Migration;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.lormevio.app_exercises.bean.FaultRecordEx;
import com.lormevio.app_exercises.bean.KnowledgeDbBean;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

@Database(entities = {FaultRecordEx.class, KnowledgeDbBean.class}, version = 2)
public abstract class ExerciseDatabase extends RoomDatabase {

  public static final Migration MIGRATION_1_2 = new Migration(1, 2) {
    @Override
    public void migrate(SupportSQLiteDatabase database) {
      // The cast to Object lets instanceof test an interface-typed handle against the final
      // SQLiteDatabase class.
      if (!((Object) database instanceof SQLiteDatabase)) {
        database.execSQL("DELETE FROM knowledgeDbBean");
      } else {
        NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) database, "DELETE FROM knowledgeDbBean");
      }
      if (!((Object) database instanceof SQLiteDatabase)) {
        database.execSQL("ALTER TABLE knowledgeDbBean  ADD COLUMN knowledgeImage TEXT");
      } else {
        NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) database,
            "ALTER TABLE knowledgeDbBean  ADD COLUMN knowledgeImage TEXT");
      }
    }
  };

  public abstract FaultRecordDao getFaultRecordDao();
  public abstract KnowledgeDao getKnowledgeDao();

  private static volatile ExerciseDatabase instance;

  // Double-checked locking on a volatile field builds the database once, and the application
  // context keeps it from holding an Activity.
  public static ExerciseDatabase getInstance(Context context) {
    if (null == instance) {
      synchronized (ExerciseDatabase.class) {
        if (null == instance) {
          instance = buildDatabase(context.getApplicationContext());
        }
      }
    }
    return instance;
  }

  private static ExerciseDatabase buildDatabase(Context context) {
    // Without MIGRATION_1_2 registered, Room would refuse to open an existing version 1 file.
    return Room.databaseBuilder(context,
        ExerciseDatabase.class, "Exercise-database")
        .addMigrations(MIGRATION_1_2)
        .build();
  }
}
