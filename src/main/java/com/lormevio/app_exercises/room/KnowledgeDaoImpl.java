/*
 * Stores and reads KnowledgeDbBean rows in the knowledgeDbBean table, where the pair of userId and
 * knowledgeId picks out a row. The constructor sets up insert, delete and update adapters whose
 * bind methods fill SQL placeholders from a bean, and the write methods run these adapters inside
 * a transaction. The lookup works differently: it binds its arguments at once but defers the query
 * itself into a Maybe. The database is therefore touched only when that Maybe is subscribed, and
 * the cursor is turned into at most one bean.
 */
package com.lormevio.app_exercises.room;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import com.lormevio.app_exercises.bean.KnowledgeDbBean;

import io.reactivex.Maybe;

import java.util.concurrent.Callable;

public class KnowledgeDaoImpl implements KnowledgeDao {
    /**
     * Shared by the three adapters and by the deferred lookup, which reads it from inside its
     * callable.
     */
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<KnowledgeDbBean> __insertionAdapterOfKnowledgeDbBean;
    private final EntityDeletionOrUpdateAdapter<KnowledgeDbBean> __deletionAdapterOfKnowledgeDbBean;
    private final EntityDeletionOrUpdateAdapter<KnowledgeDbBean> __updateAdapterOfKnowledgeDbBean;

    public KnowledgeDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfKnowledgeDbBean = new EntityInsertionAdapter<KnowledgeDbBean>(__db) {
            @Override
            public String createQuery() {
                // All eight columns are sent, and with OR REPLACE a bean that clashes with a
                // stored row on a unique key takes that row's place.
                return "INSERT OR REPLACE INTO `knowledgeDbBean`(`userId`,`knowledgeId`,`vedioId`,`examStatus`,`playStatus`,`progress`,`playTime`,`knowledgeImage`) VALUES (?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement stmt, final KnowledgeDbBean value) {
                // Nullable strings bind SQL NULL when absent; the int fields go through bindLong,
                // which widens them to long.
                if (value.getUserId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getUserId());
                }
                stmt.bindLong(2, value.getKnowledgeId());
                if (value.getVedioId() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getVedioId());
                }
                stmt.bindLong(4, value.getExamStatus());
                stmt.bindLong(5, value.getPlayStatus());
                stmt.bindLong(6, value.getProgress());
                stmt.bindLong(7, value.getPlayTime());
                if (value.getKnowledgeImage() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getKnowledgeImage());
                }
            }
        };
        this.__deletionAdapterOfKnowledgeDbBean = new EntityDeletionOrUpdateAdapter<KnowledgeDbBean>(__db) {
            @Override
            public String createQuery() {
                // The delete matches on both userId and knowledgeId, so only those two fields of
                // each passed bean matter.
                return "DELETE FROM `knowledgeDbBean` WHERE `userId` = ? AND `knowledgeId` = ?";
            }

            @Override
            public void bind(final SupportSQLiteStatement stmt, final KnowledgeDbBean value) {
                if (value.getUserId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getUserId());
                }
                stmt.bindLong(2, value.getKnowledgeId());
            }
        };
        this.__updateAdapterOfKnowledgeDbBean = new EntityDeletionOrUpdateAdapter<KnowledgeDbBean>(__db) {
            @Override
            public String createQuery() {
                // Indexes 1 to 8 write the new values and 9 to 10 pick the row by userId and
                // knowledgeId; OR ABORT aborts the statement on a constraint conflict.
                return "UPDATE OR ABORT `knowledgeDbBean` SET `userId` = ?,`knowledgeId` = ?,`vedioId` = ?,`examStatus` = ?,`playStatus` = ?,`progress` = ?,`playTime` = ?,`knowledgeImage` = ? WHERE `userId` = ? AND `knowledgeId` = ?";
            }

            @Override
            public void bind(final SupportSQLiteStatement stmt, final KnowledgeDbBean value) {
                if (value.getUserId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getUserId());
                }
                stmt.bindLong(2, value.getKnowledgeId());
                if (value.getVedioId() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getVedioId());
                }
                stmt.bindLong(4, value.getExamStatus());
                stmt.bindLong(5, value.getPlayStatus());
                stmt.bindLong(6, value.getProgress());
                stmt.bindLong(7, value.getPlayTime());
                if (value.getKnowledgeImage() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getKnowledgeImage());
                }
                // The WHERE pair is bound from the same bean as the SET values, so the key used to
                // find the row is also the key written back.
                if (value.getUserId() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getUserId());
                }
                stmt.bindLong(10, value.getKnowledgeId());
            }
        };
    }

    @Override
    public long[] insert(final KnowledgeDbBean... knowledgeDbBean) {
        // beginTransaction runs before the try, setTransactionSuccessful only after a successful
        // insert, and endTransaction on every exit.
        this.__db.beginTransaction();
        try {
            // Returns one row id per bean, in the order the beans were passed; all inserts share
            // this transaction, so a failure partway through leaves none of them stored.
            long[] _result = this.__insertionAdapterOfKnowledgeDbBean.insertAndReturnIdsArray(knowledgeDbBean);
            this.__db.setTransactionSuccessful();
            return _result;
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public void delete(final KnowledgeDbBean... knowledgeDbBean) {
        this.__db.beginTransaction();
        try {
            // All deletes commit together, and the count of deleted rows that handleMultiple
            // returns is dropped, since this method returns nothing.
            this.__deletionAdapterOfKnowledgeDbBean.handleMultiple(knowledgeDbBean);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public Maybe<KnowledgeDbBean> findByKnowledgeIdAndUserId(final int knowledgeId,
            final String userId) {
        final String _sql = "SELECT * FROM knowledgeDbBean where knowledgeId = ? and userId LIKE ?";
        // A pooled query for two arguments; its bindings are set now, at call time, and not when
        // the Maybe runs.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, knowledgeId);
        _argIndex = 2;
        // A null userId binds SQL NULL, and LIKE NULL matches no row, so such a lookup always
        // completes empty.
        if (userId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, userId);
        }
        // fromCallable defers the work to each subscription, and a null from call completes the
        // Maybe without a value instead of signalling an error; each new subscriber reruns the
        // same bound query.
        return Maybe.fromCallable(new Callable<KnowledgeDbBean>() {
            @Override
            public KnowledgeDbBean call() throws Exception {
                // The query runs on whatever thread subscribes, since fromCallable adds no
                // scheduler of its own.
                final Cursor _cursor = __db.query(_statement);
                try {
                    // Column lookups happen inside call, so a missing column surfaces as an error
                    // through the Maybe and not from this method.
                    final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
                    final int _cursorIndexOfKnowledgeId = _cursor.getColumnIndexOrThrow("knowledgeId");
                    final int _cursorIndexOfVedioId = _cursor.getColumnIndexOrThrow("vedioId");
                    final int _cursorIndexOfExamStatus = _cursor.getColumnIndexOrThrow("examStatus");
                    final int _cursorIndexOfPlayStatus = _cursor.getColumnIndexOrThrow("playStatus");
                    final int _cursorIndexOfProgress = _cursor.getColumnIndexOrThrow("progress");
                    final int _cursorIndexOfPlayTime = _cursor.getColumnIndexOrThrow("playTime");
                    final int _cursorIndexOfKnowledgeImage = _cursor.getColumnIndexOrThrow("knowledgeImage");
                    final KnowledgeDbBean _result;
                    // Only the first row is mapped; if several rows match, as LIKE patterns can
                    // allow, the rest are ignored.
                    if (_cursor.moveToFirst()) {
                        _result = new KnowledgeDbBean();
                        final String _tmpUserId;
                        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
                        _result.setUserId(_tmpUserId);
                        final int _tmpKnowledgeId;
                        _tmpKnowledgeId = _cursor.getInt(_cursorIndexOfKnowledgeId);
                        _result.setKnowledgeId(_tmpKnowledgeId);
                        final String _tmpVedioId;
                        _tmpVedioId = _cursor.getString(_cursorIndexOfVedioId);
                        _result.setVedioId(_tmpVedioId);
                        final int _tmpExamStatus;
                        _tmpExamStatus = _cursor.getInt(_cursorIndexOfExamStatus);
                        _result.setExamStatus(_tmpExamStatus);
                        final int _tmpPlayStatus;
                        _tmpPlayStatus = _cursor.getInt(_cursorIndexOfPlayStatus);
                        _result.setPlayStatus(_tmpPlayStatus);
                        final int _tmpProgress;
                        _tmpProgress = _cursor.getInt(_cursorIndexOfProgress);
                        _result.setProgress(_tmpProgress);
                        final int _tmpPlayTime;
                        _tmpPlayTime = _cursor.getInt(_cursorIndexOfPlayTime);
                        _result.setPlayTime(_tmpPlayTime);
                        final String _tmpKnowledgeImage;
                        _tmpKnowledgeImage = _cursor.getString(_cursorIndexOfKnowledgeImage);
                        _result.setKnowledgeImage(_tmpKnowledgeImage);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    // Closing only the cursor here keeps the bound query usable for the next
                    // subscription.
                    _cursor.close();
                }
            }

            // The query is released only once the callable itself is collected.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }
}
