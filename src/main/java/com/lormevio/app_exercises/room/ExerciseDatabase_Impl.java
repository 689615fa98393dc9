/*
 * Concrete ExerciseDatabase that supplies the open helper, the invalidation tracker, a bulk clear
 * and lazily created DAOs. RoomOpenHelper calls createAllTables on a new file, validateMigration
 * after migrations run, and onOpen when the database opens. validateMigration compares the live
 * schema of both tables with the expected columns and throws on any difference. The identity hash
 * written to room_master_table is the same one passed to RoomOpenHelper, which checks the stored
 * value when it opens the file.
 */
package com.lormevio.app_exercises.room;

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
public class ExerciseDatabase_Impl extends ExerciseDatabase {
    private volatile FaultRecordDao _faultRecordDao;

    private volatile KnowledgeDao _knowledgeDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The 2 is the schema version and matches the version in the @Database annotation.
        final RoomOpenHelper _openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // As in the migration, each statement goes through the instrumentation wrapper for
                // platform SQLiteDatabase handles and through execSQL otherwise.
                if (!((Object) _db instanceof SQLiteDatabase)) {
                    _db.execSQL("CREATE TABLE IF NOT EXISTS `FaultRecordEx` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `doStatus` INTEGER NOT NULL, `userAnswerA` TEXT, `userAnswerB` TEXT, `userAnswerC` TEXT, `userAnswerD` TEXT)");
                } else {
                    NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db,"CREATE TABLE IF NOT EXISTS `FaultRecordEx` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `doStatus` INTEGER NOT NULL, `userAnswerA` TEXT, `userAnswerB` TEXT, `userAnswerC` TEXT, `userAnswerD` TEXT)");
                }
                if (!((Object) _db instanceof SQLiteDatabase)) {
                    // The primary key is the pair userId and knowledgeId. The knowledgeImage
                    // column is the one added by MIGRATION_1_2, so new and migrated files end up
                    // with the same shape.
                    _db.execSQL("CREATE TABLE IF NOT EXISTS `knowledgeDbBean` (`userId` TEXT NOT NULL, `knowledgeId` INTEGER NOT NULL, `vedioId` TEXT, `examStatus` INTEGER NOT NULL, `playStatus` INTEGER NOT NULL, `progress` INTEGER NOT NULL, `playTime` INTEGER NOT NULL, `knowledgeImage` TEXT, PRIMARY KEY(`userId`, `knowledgeId`))");
                } else {
                    NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db,"CREATE TABLE IF NOT EXISTS `knowledgeDbBean` (`userId` TEXT NOT NULL, `knowledgeId` INTEGER NOT NULL, `vedioId` TEXT, `examStatus` INTEGER NOT NULL, `playStatus` INTEGER NOT NULL, `progress` INTEGER NOT NULL, `playTime` INTEGER NOT NULL, `knowledgeImage` TEXT, PRIMARY KEY(`userId`, `knowledgeId`))");
                }
                if (!((Object) _db instanceof SQLiteDatabase)) {
                    // Holds a single row with the schema identity hash that RoomOpenHelper
                    // compares on open.
                    _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                } else {
                    NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db,"CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                }
                if (!((Object) _db instanceof SQLiteDatabase)) {
                    _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"dae09e9ac4db19c783b6dcf67bc0592e\")");
                } else {
                    NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db,"INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"dae09e9ac4db19c783b6dcf67bc0592e\")");
                }
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Only the two entity tables are dropped; room_master_table is left in place.
                if (!((Object) _db instanceof SQLiteDatabase)) {
                    _db.execSQL("DROP TABLE IF EXISTS `FaultRecordEx`");
                } else {
                    NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db,"DROP TABLE IF EXISTS `FaultRecordEx`");
                }
                if (!((Object) _db instanceof SQLiteDatabase)) {
                    _db.execSQL("DROP TABLE IF EXISTS `knowledgeDbBean`");
                } else {
                    NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db,"DROP TABLE IF EXISTS `knowledgeDbBean`");
                }
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                // mCallbacks is null when no callbacks were registered on the builder.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // The handle is stored and invalidation tracking is started before user callbacks
                // run, so callbacks see a ready database.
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
                // The Column arguments are name, type, not-null flag and primary-key position,
                // where 0 means not part of the key. Here id is key column 1.
                final HashMap<String, TableInfo.Column> _columnsFaultRecordEx = new HashMap<String, TableInfo.Column>(6);
                _columnsFaultRecordEx.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                _columnsFaultRecordEx.put("doStatus", new TableInfo.Column("doStatus", "INTEGER", true, 0));
                _columnsFaultRecordEx.put("userAnswerA", new TableInfo.Column("userAnswerA", "TEXT", false, 0));
                _columnsFaultRecordEx.put("userAnswerB", new TableInfo.Column("userAnswerB", "TEXT", false, 0));
                _columnsFaultRecordEx.put("userAnswerC", new TableInfo.Column("userAnswerC", "TEXT", false, 0));
                _columnsFaultRecordEx.put("userAnswerD", new TableInfo.Column("userAnswerD", "TEXT", false, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysFaultRecordEx = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesFaultRecordEx = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoFaultRecordEx = new TableInfo("FaultRecordEx", _columnsFaultRecordEx, _foreignKeysFaultRecordEx, _indicesFaultRecordEx);
                final TableInfo _existingFaultRecordEx = TableInfo.read(_db, "FaultRecordEx");
                // A migration that leaves the table in a different shape fails here at open.
                // Example: if MIGRATION_1_2 skipped knowledgeImage, the knowledgeDbBean check
                // would throw.
                if (! _infoFaultRecordEx.equals(_existingFaultRecordEx)) {
                    throw new IllegalStateException("Migration didn't properly handle FaultRecordEx(com.lormevio.app_exercises.bean.FaultRecordEx).\n"
                            + " Expected:\n" + _infoFaultRecordEx + "\n"
                            + " Found:\n" + _existingFaultRecordEx);
                }
                final HashMap<String, TableInfo.Column> _columnsKnowledgeDbBean = new HashMap<String, TableInfo.Column>(8);
                _columnsKnowledgeDbBean.put("userId", new TableInfo.Column("userId", "TEXT", true, 1));
                // userId and knowledgeId take key positions 1 and 2, matching the composite
                // primary key created above.
                _columnsKnowledgeDbBean.put("knowledgeId", new TableInfo.Column("knowledgeId", "INTEGER", true, 2));
                _columnsKnowledgeDbBean.put("vedioId", new TableInfo.Column("vedioId", "TEXT", false, 0));
                _columnsKnowledgeDbBean.put("examStatus", new TableInfo.Column("examStatus", "INTEGER", true, 0));
                _columnsKnowledgeDbBean.put("playStatus", new TableInfo.Column("playStatus", "INTEGER", true, 0));
                _columnsKnowledgeDbBean.put("progress", new TableInfo.Column("progress", "INTEGER", true, 0));
                _columnsKnowledgeDbBean.put("playTime", new TableInfo.Column("playTime", "INTEGER", true, 0));
                _columnsKnowledgeDbBean.put("knowledgeImage", new TableInfo.Column("knowledgeImage", "TEXT", false, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysKnowledgeDbBean = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesKnowledgeDbBean = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoKnowledgeDbBean = new TableInfo("knowledgeDbBean", _columnsKnowledgeDbBean, _foreignKeysKnowledgeDbBean, _indicesKnowledgeDbBean);
                final TableInfo _existingKnowledgeDbBean = TableInfo.read(_db, "knowledgeDbBean");
                if (! _infoKnowledgeDbBean.equals(_existingKnowledgeDbBean)) {
                    throw new IllegalStateException("Migration didn't properly handle knowledgeDbBean(com.lormevio.app_exercises.bean.KnowledgeDbBean).\n"
                            + " Expected:\n" + _infoKnowledgeDbBean + "\n"
                            + " Found:\n" + _existingKnowledgeDbBean);
                }
            }
        }, "dae09e9ac4db19c783b6dcf67bc0592e", "3543c3c4b1a59ad07c6d8a7d7cc125c6");
        // _openHelper is the callback, so its create, migrate and open hooks run when the
        // factory's helper opens the file.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openHelper)
                .build();
        return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // LiveData and other observers of these two tables are invalidated through this tracker.
        return new InvalidationTracker(this, "FaultRecordEx", "knowledgeDbBean");
    }

    @Override
    public void clearAllTables() {
        // Throws if called on the main thread.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `FaultRecordEx`");
            _db.execSQL("DELETE FROM `knowledgeDbBean`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // After the transaction ends, a full WAL checkpoint runs. VACUUM follows only when no
            // outer transaction is still open, because SQLite cannot vacuum inside a transaction.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public FaultRecordDao getFaultRecordDao() {
        // Each DAO is built at most once, using double-checked locking on a volatile field and
        // synchronizing on the database.
        if (_faultRecordDao != null) {
            return _faultRecordDao;
        } else {
            synchronized(this) {
                if(_faultRecordDao == null) {
                    _faultRecordDao = new FaultRecordDaoImpl(this);
                }
                return _faultRecordDao;
            }
        }
    }

    @Override
    public KnowledgeDao getKnowledgeDao() {
        if (_knowledgeDao != null) {
            return _knowledgeDao;
        } else {
            synchronized(this) {
                if(_knowledgeDao == null) {
                    _knowledgeDao = new KnowledgeDaoImpl(this);
                }
                return _knowledgeDao;
            }
        }
    }
}
