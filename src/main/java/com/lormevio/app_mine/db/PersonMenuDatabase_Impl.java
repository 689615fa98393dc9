/*
 * Implements PersonMenuDatabase for Room. createOpenHelper wraps a RoomOpenHelper delegate that
 * creates, drops, opens and checks the person_menu table. The delegate stores an identity hash in
 * room_master_table, and the same hash is passed to RoomOpenHelper, so the schema on disk can be
 * matched against this code. While tables are created or dropped, every statement goes through
 * NBSSQLiteInstrumentation when the handle is an android SQLiteDatabase. The invalidation tracker
 * watches person_menu, clearAllTables empties it, and personMenuDao lazily creates one
 * PersonMenuDao_Impl per database instance.
 */
package com.lormevio.app_mine.db;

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
public class PersonMenuDatabase_Impl extends PersonMenuDatabase {
  /**
   * Volatile so the unlocked read in personMenuDao sees a fully built DAO once another thread has
   * published it.
   */
  private volatile PersonMenuDao _personMenuDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // The 1 passed to Delegate is the schema version and matches version = 1 in the @Database
    // annotation on PersonMenuDatabase.
    final RoomOpenHelper _openHelper = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Each statement goes through the instrumented execSQL when _db is an android
        // SQLiteDatabase, and through _db.execSQL otherwise. The two copies of every SQL string must
        // stay identical.
        if (!((Object) _db instanceof SQLiteDatabase)) {
          // Only pic and imageServerPath allow NULL. The column map in validateMigration marks just these two as
          // not required, and the two must agree.
          _db.execSQL("CREATE TABLE IF NOT EXISTS `person_menu` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `type` INTEGER NOT NULL, `name` TEXT NOT NULL, `port` INTEGER NOT NULL, `userType` INTEGER NOT NULL, `appType` INTEGER NOT NULL, `urltype` INTEGER NOT NULL, `pic` TEXT, `message` TEXT NOT NULL, `orderNumber` INTEGER NOT NULL, `tips` TEXT NOT NULL, `username` TEXT NOT NULL, `headPic` TEXT NOT NULL, `picPrefix` TEXT NOT NULL, `namePrefix` TEXT NOT NULL, `age` INTEGER NOT NULL, `sex` INTEGER NOT NULL, `schoolName` TEXT NOT NULL, `className` TEXT NOT NULL, `childId` INTEGER NOT NULL, `color` TEXT NOT NULL, `url` TEXT NOT NULL, `count` INTEGER NOT NULL, `isClicked` INTEGER NOT NULL, `isLastedOrFirst` INTEGER NOT NULL, `gradeName` TEXT NOT NULL, `needAddNumber` INTEGER NOT NULL, `gradeUpdateTime` INTEGER NOT NULL, `childBirthday` TEXT NOT NULL, `imageServerPath` TEXT)");
        } else {
          NBSSQLiteInstrumentation.execSQL(((SQLiteDatabase) (Object) _db), "CREATE TABLE IF NOT EXISTS `person_menu` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `type` INTEGER NOT NULL, `name` TEXT NOT NULL, `port` INTEGER NOT NULL, `userType` INTEGER NOT NULL, `appType` INTEGER NOT NULL, `urltype` INTEGER NOT NULL, `pic` TEXT, `message` TEXT NOT NULL, `orderNumber` INTEGER NOT NULL, `tips` TEXT NOT NULL, `username` TEXT NOT NULL, `headPic` TEXT NOT NULL, `picPrefix` TEXT NOT NULL, `namePrefix` TEXT NOT NULL, `age` INTEGER NOT NULL, `sex` INTEGER NOT NULL, `schoolName` TEXT NOT NULL, `className` TEXT NOT NULL, `childId` INTEGER NOT NULL, `color` TEXT NOT NULL, `url` TEXT NOT NULL, `count` INTEGER NOT NULL, `isClicked` INTEGER NOT NULL, `isLastedOrFirst` INTEGER NOT NULL, `gradeName` TEXT NOT NULL, `needAddNumber` INTEGER NOT NULL, `gradeUpdateTime` INTEGER NOT NULL, `childBirthday` TEXT NOT NULL, `imageServerPath` TEXT)");
        }
        // room_master_table has one row, id 42, whose identity_hash records which schema created
        // the file.
        if (!((Object) _db instanceof SQLiteDatabase)) {
          _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        } else {
          NBSSQLiteInstrumentation.execSQL(((SQLiteDatabase) (Object) _db), "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        }
        if (!((Object) _db instanceof SQLiteDatabase)) {
          // This hash must equal the first hash passed to RoomOpenHelper below. If it does not,
          // Room treats the file as built from another schema.
          _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"cbaaedacb0c52758f7f37bf65b81bb3d\")");
        } else {
          NBSSQLiteInstrumentation.execSQL(((SQLiteDatabase) (Object) _db), "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"cbaaedacb0c52758f7f37bf65b81bb3d\")");
        }
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only person_menu is dropped, so room_master_table and its row stay in place.
        if (!((Object) _db instanceof SQLiteDatabase)) {
          _db.execSQL("DROP TABLE IF EXISTS `person_menu`");
        } else {
          NBSSQLiteInstrumentation.execSQL(((SQLiteDatabase) (Object) _db), "DROP TABLE IF EXISTS `person_menu`");
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks may be null when no callbacks were added on the builder. The list is walked
        // by index in registration order.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The field is assigned before the invalidation tracker is set up and before any callback's
        // onOpen is called.
        mDatabase = _db;
        // Sets up change tracking on this connection, so queries observing person_menu get
        // notified after writes.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // The expected schema, column by column. Each entry gives name, SQL type, whether it is
        // NOT NULL, and its position in the primary key, so id is 1 and every other column is 0.
        // Adding a field to PersonMenuBean means changing this map, both CREATE TABLE strings and
        // the hash together.
        final HashMap<String, TableInfo.Column> _columnsPersonMenu = new HashMap<String, TableInfo.Column>(30);
        _columnsPersonMenu.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsPersonMenu.put("type", new TableInfo.Column("type", "INTEGER", true, 0));
        _columnsPersonMenu.put("name", new TableInfo.Column("name", "TEXT", true, 0));
        _columnsPersonMenu.put("port", new TableInfo.Column("port", "INTEGER", true, 0));
        _columnsPersonMenu.put("userType", new TableInfo.Column("userType", "INTEGER", true, 0));
        _columnsPersonMenu.put("appType", new TableInfo.Column("appType", "INTEGER", true, 0));
        _columnsPersonMenu.put("urltype", new TableInfo.Column("urltype", "INTEGER", true, 0));
        _columnsPersonMenu.put("pic", new TableInfo.Column("pic", "TEXT", false, 0));
        _columnsPersonMenu.put("message", new TableInfo.Column("message", "TEXT", true, 0));
        _columnsPersonMenu.put("orderNumber", new TableInfo.Column("orderNumber", "INTEGER", true, 0));
        _columnsPersonMenu.put("tips", new TableInfo.Column("tips", "TEXT", true, 0));
        _columnsPersonMenu.put("username", new TableInfo.Column("username", "TEXT", true, 0));
        _columnsPersonMenu.put("headPic", new TableInfo.Column("headPic", "TEXT", true, 0));
        _columnsPersonMenu.put("picPrefix", new TableInfo.Column("picPrefix", "TEXT", true, 0));
        _columnsPersonMenu.put("namePrefix", new TableInfo.Column("namePrefix", "TEXT", true, 0));
        _columnsPersonMenu.put("age", new TableInfo.Column("age", "INTEGER", true, 0));
        _columnsPersonMenu.put("sex", new TableInfo.Column("sex", "INTEGER", true, 0));
        _columnsPersonMenu.put("schoolName", new TableInfo.Column("schoolName", "TEXT", true, 0));
        _columnsPersonMenu.put("className", new TableInfo.Column("className", "TEXT", true, 0));
        _columnsPersonMenu.put("childId", new TableInfo.Column("childId", "INTEGER", true, 0));
        _columnsPersonMenu.put("color", new TableInfo.Column("color", "TEXT", true, 0));
        _columnsPersonMenu.put("url", new TableInfo.Column("url", "TEXT", true, 0));
        _columnsPersonMenu.put("count", new TableInfo.Column("count", "INTEGER", true, 0));
        _columnsPersonMenu.put("isClicked", new TableInfo.Column("isClicked", "INTEGER", true, 0));
        _columnsPersonMenu.put("isLastedOrFirst", new TableInfo.Column("isLastedOrFirst", "INTEGER", true, 0));
        _columnsPersonMenu.put("gradeName", new TableInfo.Column("gradeName", "TEXT", true, 0));
        _columnsPersonMenu.put("needAddNumber", new TableInfo.Column("needAddNumber", "INTEGER", true, 0));
        _columnsPersonMenu.put("gradeUpdateTime", new TableInfo.Column("gradeUpdateTime", "INTEGER", true, 0));
        _columnsPersonMenu.put("childBirthday", new TableInfo.Column("childBirthday", "TEXT", true, 0));
        _columnsPersonMenu.put("imageServerPath", new TableInfo.Column("imageServerPath", "TEXT", false, 0));
        // Empty foreign key and index sets, so a person_menu table that has any index or foreign
        // key fails the comparison below.
        final HashSet<TableInfo.ForeignKey> _foreignKeysPersonMenu = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPersonMenu = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPersonMenu = new TableInfo("person_menu", _columnsPersonMenu, _foreignKeysPersonMenu, _indicesPersonMenu);
        final TableInfo _existingPersonMenu = TableInfo.read(_db, "person_menu");
        // The table read from disk must match the expected TableInfo, columns, keys and indices
        // alike. Any difference throws and stops the database from opening.
        if (! _infoPersonMenu.equals(_existingPersonMenu)) {
          throw new IllegalStateException("Migration didn't properly handle person_menu(com.lormevio.lib_core.bean.PersonMenuBean).\n"
                  + " Expected:\n" + _infoPersonMenu + "\n"
                  + " Found:\n" + _existingPersonMenu);
        }
      }
    }, "cbaaedacb0c52758f7f37bf65b81bb3d", "5b2121adde98817c218fde0de85f9ff8");
    // The open helper is built from the name and factory in the Room configuration, with
    // RoomOpenHelper as its callback, so create, upgrade and open events reach the delegate above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
        .name(config.name)
        .callback(_openHelper)
        .build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Only person_menu is tracked. A table name that does not match the schema would not be
    // observed.
    return new InvalidationTracker(this, "person_menu");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, because the delete, checkpoint and VACUUM below all
    // block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The DELETE runs in a transaction, so if it fails nothing is committed and endTransaction
      // rolls it back.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `person_menu`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint and VACUUM run in finally, so they also run after a failed delete. The
      // checkpoint moves WAL pages into the main file and its cursor is closed at once.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so it is skipped while an outer transaction on
      // this connection is still open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public PersonMenuDao personMenuDao() {
    // The same double-checked locking as getInstance: the fast path reads the volatile field, and
    // creation happens under this instance's lock, so each database makes at most one DAO.
    if (_personMenuDao != null) {
      return _personMenuDao;
    } else {
      synchronized(this) {
        if(_personMenuDao == null) {
          _personMenuDao = new PersonMenuDao_Impl(this);
        }
        return _personMenuDao;
      }
    }
  }
}
