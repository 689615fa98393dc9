/*
 * Maps FaultRecordEx objects to rows of the FaultRecordEx table and back, over a Room database.
 * The constructor builds statement adapters, each pairing a SQL string from createQuery with a
 * bind method that fills its placeholders from one object. The write methods pass objects to these
 * adapters inside a transaction, while the read methods run a pooled query and copy each cursor
 * row into a new FaultRecordEx by column name. All members share the one database given to the
 * constructor, and every method opens and closes its own cursor or transaction, so calls need no
 * set order.
 */
package com.lormevio.app_exercises.room;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import com.lormevio.app_exercises.bean.FaultRecordEx;

import java.util.ArrayList;
import java.util.List;

public class FaultRecordDaoImpl implements FaultRecordDao {
    /**
     * Database that every adapter and query in this class runs against; each adapter is bound to
     * it at construction.
     */
    private final RoomDatabase __db;
    /**
     * Backs insertRecord; it writes all six columns and replaces any stored row that clashes with
     * the new one on a unique key.
     */
    private final EntityInsertionAdapter<FaultRecordEx> __insertionAdapterOfFaultRecordEx;
    private final EntityDeletionOrUpdateAdapter<FaultRecordEx> __deletionAdapterOfFaultRecordEx;
    private final EntityDeletionOrUpdateAdapter<FaultRecordEx> __updateAdapterOfFaultRecordEx;

    public FaultRecordDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfFaultRecordEx = new EntityInsertionAdapter<FaultRecordEx>(__db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) turns an id of 0 into NULL and leaves any other id as it is: id 0
                // is sent as NULL, while id 7 is sent as 7 and, because of OR REPLACE, overwrites
                // any row already holding id 7.
                return "INSERT OR REPLACE INTO `FaultRecordEx`(`id`,`doStatus`,`userAnswerA`,`userAnswerB`,`userAnswerC`,`userAnswerD`) VALUES (nullif(?, 0),?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, FaultRecordEx value) {
                // Placeholder indexes are 1-based and follow the column list in createQuery, so
                // changing one means changing the other to match.
                stmt.bindLong(1, value.getId());
                stmt.bindLong(2, value.getDoStatus());
                // Each answer string is bound as SQL NULL when it is absent, so a missing answer
                // is stored as NULL.
                if (value.getUserAnswerA() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getUserAnswerA());
                }
                if (value.getUserAnswerB() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getUserAnswerB());
                }
                if (value.getUserAnswerC() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getUserAnswerC());
                }
                if (value.getUserAnswerD() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getUserAnswerD());
                }
            }
        };
        this.__deletionAdapterOfFaultRecordEx = new EntityDeletionOrUpdateAdapter<FaultRecordEx>(__db) {
            @Override
            public String createQuery() {
                // Rows are matched on id alone, so only the id of each passed object counts.
                return "DELETE FROM `FaultRecordEx` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, FaultRecordEx value) {
                stmt.bindLong(1, value.getId());
            }
        };
        this.__updateAdapterOfFaultRecordEx = new EntityDeletionOrUpdateAdapter<FaultRecordEx>(__db) {
            @Override
            public String createQuery() {
                // OR ABORT makes a constraint conflict abort this statement and undo its changes,
                // instead of replacing or ignoring.
                return "UPDATE OR ABORT `FaultRecordEx` SET `id` = ?,`doStatus` = ?,`userAnswerA` = ?,`userAnswerB` = ?,`userAnswerC` = ?,`userAnswerD` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, FaultRecordEx value) {
                stmt.bindLong(1, value.getId());
                stmt.bindLong(2, value.getDoStatus());
                if (value.getUserAnswerA() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getUserAnswerA());
                }
                if (value.getUserAnswerB() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getUserAnswerB());
                }
                if (value.getUserAnswerC() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getUserAnswerC());
                }
                if (value.getUserAnswerD() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getUserAnswerD());
                }
                // Index 7 feeds the WHERE clause, so the row is found by the same id that index 1
                // writes back.
                stmt.bindLong(7, value.getId());
            }
        };
    }

    @Override
    public Long insertRecord(FaultRecordEx records) {
        // This call sits outside the try, so if it throws, endTransaction in the finally block is
        // never reached.
        this.__db.beginTransaction();
        try {
            // insertAndReturnId gives the row id of the new row, and that long is boxed into the
            // Long return value.
            long _result = this.__insertionAdapterOfFaultRecordEx.insertAndReturnId(records);
            // setTransactionSuccessful is reached only when the insert returned normally.
            // endTransaction in finally runs on every exit, including exceptions.
            this.__db.setTransactionSuccessful();
            return _result;
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public int deleteRecords(List<FaultRecordEx> records) {
        int _total = 0;
        this.__db.beginTransaction();
        try {
            // handleMultiple runs the delete once for each list element and returns the total
            // number of rows removed; an element whose id matches no row adds nothing.
            _total += this.__deletionAdapterOfFaultRecordEx.handleMultiple(records);
            // Without this call, endTransaction would roll back every delete in the list, so the
            // deletes succeed or fail together.
            this.__db.setTransactionSuccessful();
            return _total;
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public List<FaultRecordEx> getAllRecords() {
        final String _sql = "SELECT * FROM FaultRecordEx";
        // acquire takes a pooled query object sized for 0 arguments, and the release in the
        // finally block returns it after the cursor is closed.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = this.__db.query(_statement);
        try {
            // Column positions are looked up once, before the loop; getColumnIndexOrThrow throws
            // if the result lacks a named column, so renaming a column here or in the table must
            // stay in step.
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfDoStatus = _cursor.getColumnIndexOrThrow("doStatus");
            final int _cursorIndexOfUserAnswerA = _cursor.getColumnIndexOrThrow("userAnswerA");
            final int _cursorIndexOfUserAnswerB = _cursor.getColumnIndexOrThrow("userAnswerB");
            final int _cursorIndexOfUserAnswerC = _cursor.getColumnIndexOrThrow("userAnswerC");
            final int _cursorIndexOfUserAnswerD = _cursor.getColumnIndexOrThrow("userAnswerD");
            // The list is sized from the row count so it need not grow; an empty table gives an
            // empty list, never null.
            final List<FaultRecordEx> _result = new ArrayList<FaultRecordEx>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final FaultRecordEx _item;
                _item = new FaultRecordEx();
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _item.setId(_tmpId);
                final int _tmpDoStatus;
                _tmpDoStatus = _cursor.getInt(_cursorIndexOfDoStatus);
                _item.setDoStatus(_tmpDoStatus);
                final String _tmpUserAnswerA;
                // getString yields null for a NULL column, so an answer the insert stored as NULL
                // reads back as null.
                _tmpUserAnswerA = _cursor.getString(_cursorIndexOfUserAnswerA);
                _item.setUserAnswerA(_tmpUserAnswerA);
                final String _tmpUserAnswerB;
                _tmpUserAnswerB = _cursor.getString(_cursorIndexOfUserAnswerB);
                _item.setUserAnswerB(_tmpUserAnswerB);
                final String _tmpUserAnswerC;
                _tmpUserAnswerC = _cursor.getString(_cursorIndexOfUserAnswerC);
                _item.setUserAnswerC(_tmpUserAnswerC);
                final String _tmpUserAnswerD;
                _tmpUserAnswerD = _cursor.getString(_cursorIndexOfUserAnswerD);
                _item.setUserAnswerD(_tmpUserAnswerD);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public FaultRecordEx getRecordById(long id) {
        // The id is bound as a parameter rather than joined into the SQL string.
        final String _sql = "SELECT * FROM FaultRecordEx WHERE id = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, id);
        final Cursor _cursor = this.__db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfDoStatus = _cursor.getColumnIndexOrThrow("doStatus");
            final int _cursorIndexOfUserAnswerA = _cursor.getColumnIndexOrThrow("userAnswerA");
            final int _cursorIndexOfUserAnswerB = _cursor.getColumnIndexOrThrow("userAnswerB");
            final int _cursorIndexOfUserAnswerC = _cursor.getColumnIndexOrThrow("userAnswerC");
            final int _cursorIndexOfUserAnswerD = _cursor.getColumnIndexOrThrow("userAnswerD");
            final FaultRecordEx _result;
            // Only the first row is read; with no matching row the method returns null, so callers
            // must check for it.
            if (_cursor.moveToFirst()) {
                _result = new FaultRecordEx();
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _result.setId(_tmpId);
                final int _tmpDoStatus;
                _tmpDoStatus = _cursor.getInt(_cursorIndexOfDoStatus);
                _result.setDoStatus(_tmpDoStatus);
                final String _tmpUserAnswerA;
                _tmpUserAnswerA = _cursor.getString(_cursorIndexOfUserAnswerA);
                _result.setUserAnswerA(_tmpUserAnswerA);
                final String _tmpUserAnswerB;
                _tmpUserAnswerB = _cursor.getString(_cursorIndexOfUserAnswerB);
                _result.setUserAnswerB(_tmpUserAnswerB);
                final String _tmpUserAnswerC;
                _tmpUserAnswerC = _cursor.getString(_cursorIndexOfUserAnswerC);
                _result.setUserAnswerC(_tmpUserAnswerC);
                final String _tmpUserAnswerD;
                _tmpUserAnswerD = _cursor.getString(_cursorIndexOfUserAnswerD);
                _result.setUserAnswerD(_tmpUserAnswerD);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // The cursor is closed before the query object goes back to the pool, on both the
            // normal path and the exception path.
            _cursor.close();
            _statement.release();
        }
    }
}
