/*
 * Supplies Room with the schema, open callbacks and DAO for VideoDatabase. createOpenHelper wires
 * a RoomOpenHelper delegate that creates, drops and validates the single download-record table.
 * The same delegate forwards create and open events to registered callbacks and starts
 * invalidation tracking when the database opens. Schema statements go through the instrumentation
 * wrapper whenever the handle is a framework SQLiteDatabase.
 */
package com.lormevio.lib_core.video.room;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;
import android.database.sqlite.SQLiteDatabase;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.HashMap;
import java.util.HashSet;

@NBSInstrumented
public class VideoDatabase_Impl extends VideoDatabase {
  /**
   * The lazily created DAO; volatile lets the unsynchronized fast path in videoDao see a fully
   * built instance.
   */
  private volatile VideoDao _videoDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // The version 3 here matches the @Database version. RoomOpenHelper checks the two hash strings
    // at the end against the value stored in room_master_table to decide whether the schema on
    // disk is the expected one.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // SupportSQLiteDatabase and the final SQLiteDatabase class are unrelated types, so the
        // cast through Object is needed for the instanceof to compile. Both branches run identical
        // SQL.
        if (!((Object) _db instanceof SQLiteDatabase)) {
          // This CREATE statement must agree with VideoDownBean's fields and with the expected
          // TableInfo in validateMigration.
          _db.execSQL("CREATE TABLE IF NOT EXISTS `tb_video_down_bean` (`knowledgeId` TEXT NOT NULL, `videoId` TEXT, `imageUrl` TEXT, `progress` INTEGER NOT NULL, `playTime` INTEGER NOT NULL, `knowedgeName` TEXT, `curClass` TEXT, `curGrade` TEXT, `curChapter` TEXT, `curLessonId` TEXT, PRIMARY KEY(`knowledgeId`))");
        } else {
          NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "CREATE TABLE IF NOT EXISTS `tb_video_down_bean` (`knowledgeId` TEXT NOT NULL, `videoId` TEXT, `imageUrl` TEXT, `progress` INTEGER NOT NULL, `playTime` INTEGER NOT NULL, `knowedgeName` TEXT, `curClass` TEXT, `curGrade` TEXT, `curChapter` TEXT, `curLessonId` TEXT, PRIMARY KEY(`knowledgeId`))");
        }
        if (!((Object) _db instanceof SQLiteDatabase)) {
          _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        } else {
          NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        }
        if (!((Object) _db instanceof SQLiteDatabase)) {
          // Stores the first hash passed to RoomOpenHelper, so later opens of this file find a
          // matching value.
          _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"30b98879c6d993e44c86af8ef8c3fdc6\")");
        } else {
          NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"30b98879c6d993e44c86af8ef8c3fdc6\")");
        }
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the entity table is dropped; room_master_table stays.
        if (!((Object) _db instanceof SQLiteDatabase)) {
          _db.execSQL("DROP TABLE IF EXISTS `tb_video_down_bean`");
        } else {
          NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "DROP TABLE IF EXISTS `tb_video_down_bean`");
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks is null when no callbacks were added to the builder.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set before the invalidation tracker starts and before the callbacks run,
        // since both may use the open database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Each expected column gives its type, its NOT NULL flag and its primary-key position: 1
        // for knowledgeId, 0 for every other column.
        final HashMap<String, TableInfo.Column> _columnsTbVideoDownBean = new HashMap<String, TableInfo.Column>(10);
        _columnsTbVideoDownBean.put("knowledgeId", new TableInfo.Column("knowledgeId", "TEXT", true, 1));
        _columnsTbVideoDownBean.put("videoId", new TableInfo.Column("videoId", "TEXT", false, 0));
        _columnsTbVideoDownBean.put("imageUrl", new TableInfo.Column("imageUrl", "TEXT", false, 0));
        _columnsTbVideoDownBean.put("progress", new TableInfo.Column("progress", "INTEGER", true, 0));
        _columnsTbVideoDownBean.put("playTime", new TableInfo.Column("playTime", "INTEGER", true, 0));
        _columnsTbVideoDownBean.put("knowedgeName", new TableInfo.Column("knowedgeName", "TEXT", false, 0));
        _columnsTbVideoDownBean.put("curClass", new TableInfo.Column("curClass", "TEXT", false, 0));
        _columnsTbVideoDownBean.put("curGrade", new TableInfo.Column("curGrade", "TEXT", false, 0));
        _columnsTbVideoDownBean.put("curChapter", new TableInfo.Column("curChapter", "TEXT", false, 0));
        _columnsTbVideoDownBean.put("curLessonId", new TableInfo.Column("curLessonId", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTbVideoDownBean = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTbVideoDownBean = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTbVideoDownBean = new TableInfo("tb_video_down_bean", _columnsTbVideoDownBean, _foreignKeysTbVideoDownBean, _indicesTbVideoDownBean);
        final TableInfo _existingTbVideoDownBean = TableInfo.read(_db, "tb_video_down_bean");
        // Any difference between the expected table and the one read from disk, such as a missing
        // column or a changed nullability, throws with both descriptions.
        if (! _infoTbVideoDownBean.equals(_existingTbVideoDownBean)) {
          throw new IllegalStateException("Migration didn't properly handle tb_video_down_bean(com.lormevio.lib_core.video.room.VideoDownBean).\n"
                  + " Expected:\n" + _infoTbVideoDownBean + "\n"
                  + " Found:\n" + _existingTbVideoDownBean);
        }
      }
    }, "30b98879c6d993e44c86af8ef8c3fdc6", "00ff663c967acd3be5fe2162b7a2dc28");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
        .name(config.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Only tb_video_down_bean is observed for changes.
    return new InvalidationTracker(this, "tb_video_down_bean");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `tb_video_down_bean`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The WAL checkpoint runs after the delete commits. VACUUM follows only when no outer
      // transaction is still open, because SQLite cannot vacuum inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public VideoDao videoDao() {
    // Double-checked creation: later calls return the cached DAO without locking.
    if (_videoDao != null) {
      return _videoDao;
    } else {
      synchronized(this) {
        if(_videoDao == null) {
          _videoDao = new VideoDaoImpl(this);
        }
        return _videoDao;
      }
    }
  }
}
