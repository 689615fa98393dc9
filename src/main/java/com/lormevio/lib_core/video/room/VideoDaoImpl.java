/*
 * Implements VideoDao by hand against Room's runtime classes. The constructor compiles statement
 * adapters once, and each adapter maps a VideoDownBean onto numbered placeholders. The inserts run
 * inside a transaction on the shared database, and the two finders map the first cursor row back
 * into a bean. The placeholder order in every SQL string must stay in step with its bind method
 * and with the table created in VideoDatabase_Impl.
 */
package com.lormevio.lib_core.video.room;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import java.util.List;

public class VideoDaoImpl implements VideoDao {
  /**
   * The database that supplies every transaction and query issued here.
   */
  private final RoomDatabase __db;

  /**
   * Uses INSERT OR REPLACE, so inserting a bean whose knowledgeId already exists deletes the old
   * row and stores the new one, instead of failing.
   */
  private final EntityInsertionAdapter __insertionAdapterOfVideoDownBean;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfVideoDownBean;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfVideoDownBean;

  public VideoDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfVideoDownBean = new EntityInsertionAdapter<VideoDownBean>(__db) {
      @Override
      public String createQuery() {
        // The column order here fixes the 1-based indices used in bind below; for example,
        // progress is placeholder 4.
        return "INSERT OR REPLACE INTO `tb_video_down_bean`(`knowledgeId`,`videoId`,`imageUrl`,`progress`,`playTime`,`knowedgeName`,`curClass`,`curGrade`,`curChapter`,`curLessonId`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VideoDownBean value) {
        // Each nullable String field binds SQL NULL explicitly. A null knowledgeId still makes the
        // insert fail, because the column is NOT NULL and has no default for REPLACE to fall back
        // on.
        if (value.getKnowledgeId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getKnowledgeId());
        }
        if (value.getVideoId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getVideoId());
        }
        if (value.getImageUrl() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getImageUrl());
        }
        // progress and playTime are primitive ints, so they need no null check and are widened to
        // long.
        stmt.bindLong(4, value.getProgress());
        stmt.bindLong(5, value.getPlayTime());
        if (value.getKnowedgeName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getKnowedgeName());
        }
        if (value.getCurClass() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getCurClass());
        }
        if (value.getCurGrade() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getCurGrade());
        }
        if (value.getCurChapter() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getCurChapter());
        }
        if (value.getCurLessonId() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getCurLessonId());
        }
      }
    };
    this.__deletionAdapterOfVideoDownBean = new EntityDeletionOrUpdateAdapter<VideoDownBean>(__db) {
      @Override
      public String createQuery() {
        // Deletion matches on the primary key only; all other fields of the bean are ignored.
        return "DELETE FROM `tb_video_down_bean` WHERE `knowledgeId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VideoDownBean value) {
        if (value.getKnowledgeId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getKnowledgeId());
        }
      }
    };
    this.__updateAdapterOfVideoDownBean = new EntityDeletionOrUpdateAdapter<VideoDownBean>(__db) {
      @Override
      public String createQuery() {
        // Rewrites every column, the key included, of the row whose knowledgeId equals placeholder
        // 11. If no row has that key, nothing changes.
        return "UPDATE OR ABORT `tb_video_down_bean` SET `knowledgeId` = ?,`videoId` = ?,`imageUrl` = ?,`progress` = ?,`playTime` = ?,`knowedgeName` = ?,`curClass` = ?,`curGrade` = ?,`curChapter` = ?,`curLessonId` = ? WHERE `knowledgeId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VideoDownBean value) {
        if (value.getKnowledgeId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getKnowledgeId());
        }
        if (value.getVideoId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getVideoId());
        }
        if (value.getImageUrl() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getImageUrl());
        }
        stmt.bindLong(4, value.getProgress());
        stmt.bindLong(5, value.getPlayTime());
        if (value.getKnowedgeName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getKnowedgeName());
        }
        if (value.getCurClass() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getCurClass());
        }
        if (value.getCurGrade() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getCurGrade());
        }
        if (value.getCurChapter() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getCurChapter());
        }
        if (value.getCurLessonId() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getCurLessonId());
        }
        // The WHERE value repeats the bean's own knowledgeId, so this adapter cannot move a row to
        // a new key: the same value both locates the row and is written back.
        if (value.getKnowledgeId() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getKnowledgeId());
        }
      }
    };
  }

  @Override
  public List<Long> insertAll(VideoDownBean... users) {
    // The whole batch shares one transaction. setTransactionSuccessful runs only after every row
    // is written, so if the second of three beans throws, endTransaction rolls back and none are
    // stored.
    this.__db.beginTransaction();
    try {
      // The list holds one rowid per bean, in argument order.
      List<Long> _result = this.__insertionAdapterOfVideoDownBean.insertAndReturnIdsList(users);
      this.__db.setTransactionSuccessful();
      return _result;
    } finally {
      this.__db.endTransaction();
    }
  }

  @Override
  public Long insert(VideoDownBean videoDownBean) {
    this.__db.beginTransaction();
    try {
      // The returned id is SQLite's rowid for the row, not the knowledgeId.
      long _result = this.__insertionAdapterOfVideoDownBean.insertAndReturnId(videoDownBean);
      this.__db.setTransactionSuccessful();
      return _result;
    } finally {
      this.__db.endTransaction();
    }
  }

  @Override
  public VideoDownBean findByVideoId(String videoId) {
    // acquire takes a pooled query sized for one argument; release in the finally block returns it
    // to the pool.
    final RoomSQLiteQuery _sql = RoomSQLiteQuery.acquire("SELECT * FROM tb_video_down_bean WHERE videoId = ?", 1);
    // A null videoId binds NULL, and videoId = NULL never matches in SQL, so a null argument
    // always yields null.
    if (videoId == null) {
      _sql.bindNull(1);
    } else {
      _sql.bindString(1, videoId);
    }
    final Cursor _cursor = this.__db.query(_sql);
    try {
      // Column positions are resolved once by name; a column missing from the table throws
      // IllegalArgumentException here.
      final int _cursorIndexOfKnowledgeId = _cursor.getColumnIndexOrThrow("knowledgeId");
      final int _cursorIndexOfVideoId = _cursor.getColumnIndexOrThrow("videoId");
      final int _cursorIndexOfImageUrl = _cursor.getColumnIndexOrThrow("imageUrl");
      final int _cursorIndexOfProgress = _cursor.getColumnIndexOrThrow("progress");
      final int _cursorIndexOfPlayTime = _cursor.getColumnIndexOrThrow("playTime");
      final int _cursorIndexOfKnowedgeName = _cursor.getColumnIndexOrThrow("knowedgeName");
      final int _cursorIndexOfCurClass = _cursor.getColumnIndexOrThrow("curClass");
      final int _cursorIndexOfCurGrade = _cursor.getColumnIndexOrThrow("curGrade");
      final int _cursorIndexOfCurChapter = _cursor.getColumnIndexOrThrow("curChapter");
      final int _cursorIndexOfCurLessonId = _cursor.getColumnIndexOrThrow("curLessonId");
      final VideoDownBean _result;
      // Only the first row is read, and an empty cursor gives null. videoId is not unique, so when
      // several rows share it, SQLite's row order decides which one comes back.
      if(_cursor.moveToFirst()) {
        _result = new VideoDownBean();
        _result.setKnowledgeId(_cursor.getString(_cursorIndexOfKnowledgeId));
        _result.setVideoId(_cursor.getString(_cursorIndexOfVideoId));
        _result.setImageUrl(_cursor.getString(_cursorIndexOfImageUrl));
        // progress and playTime are NOT NULL INTEGER columns, so getInt reads them directly.
        _result.setProgress(_cursor.getInt(_cursorIndexOfProgress));
        _result.setPlayTime(_cursor.getInt(_cursorIndexOfPlayTime));
        _result.setKnowedgeName(_cursor.getString(_cursorIndexOfKnowedgeName));
        _result.setCurClass(_cursor.getString(_cursorIndexOfCurClass));
        _result.setCurGrade(_cursor.getString(_cursorIndexOfCurGrade));
        _result.setCurChapter(_cursor.getString(_cursorIndexOfCurChapter));
        _result.setCurLessonId(_cursor.getString(_cursorIndexOfCurLessonId));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the query released even when mapping throws.
      _cursor.close();
      _sql.release();
    }
  }

  @Override
  public VideoDownBean findByKnowledgeId(String knowledgeId) {
    // knowledgeId is the primary key, so at most one row can match.
    final RoomSQLiteQuery _sql = RoomSQLiteQuery.acquire("SELECT * FROM tb_video_down_bean WHERE knowledgeId = ?", 1);
    // A null knowledgeId binds NULL, which matches no row, so the method returns null.
    if (knowledgeId == null) {
      _sql.bindNull(1);
    } else {
      _sql.bindString(1, knowledgeId);
    }
    final Cursor _cursor = this.__db.query(_sql);
    try {
      final int _cursorIndexOfKnowledgeId = _cursor.getColumnIndexOrThrow("knowledgeId");
      final int _cursorIndexOfVideoId = _cursor.getColumnIndexOrThrow("videoId");
      final int _cursorIndexOfImageUrl = _cursor.getColumnIndexOrThrow("imageUrl");
      final int _cursorIndexOfProgress = _cursor.getColumnIndexOrThrow("progress");
      final int _cursorIndexOfPlayTime = _cursor.getColumnIndexOrThrow("playTime");
      final int _cursorIndexOfKnowedgeName = _cursor.getColumnIndexOrThrow("knowedgeName");
      final int _cursorIndexOfCurClass = _cursor.getColumnIndexOrThrow("curClass");
      final int _cursorIndexOfCurGrade = _cursor.getColumnIndexOrThrow("curGrade");
      final int _cursorIndexOfCurChapter = _cursor.getColumnIndexOrThrow("curChapter");
      final int _cursorIndexOfCurLessonId = _cursor.getColumnIndexOrThrow("curLessonId");
      final VideoDownBean _result;
      if(_cursor.moveToFirst()) {
        _result = new VideoDownBean();
        _result.setKnowledgeId(_cursor.getString(_cursorIndexOfKnowledgeId));
        _result.setVideoId(_cursor.getString(_cursorIndexOfVideoId));
        _result.setImageUrl(_cursor.getString(_cursorIndexOfImageUrl));
        _result.setProgress(_cursor.getInt(_cursorIndexOfProgress));
        _result.setPlayTime(_cursor.getInt(_cursorIndexOfPlayTime));
        _result.setKnowedgeName(_cursor.getString(_cursorIndexOfKnowedgeName));
        _result.setCurClass(_cursor.getString(_cursorIndexOfCurClass));
        _result.setCurGrade(_cursor.getString(_cursorIndexOfCurGrade));
        _result.setCurChapter(_cursor.getString(_cursorIndexOfCurChapter));
        _result.setCurLessonId(_cursor.getString(_cursorIndexOfCurLessonId));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _sql.release();
    }
  }
}
