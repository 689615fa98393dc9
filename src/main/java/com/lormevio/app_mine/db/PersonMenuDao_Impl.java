/*
 * Implements the menu DAO over a RoomDatabase. insertAll writes a whole list inside one
 * transaction through a reusable insertion adapter. deleteAll runs a shared prepared DELETE inside
 * a transaction. getAll reads every row, ordered by id, into new beans. The write and read sides
 * must cover the same 30 columns: binding uses indexes 1 to 30 in INSERT column order, while
 * reading looks each column up by name.
 */
package com.lormevio.app_mine.db;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.lormevio.lib_core.bean.PersonMenuBean;

import java.util.ArrayList;
import java.util.List;

/**
 * PersonMenuDao over person_menu, in the form Room 1.1.1 generates: the columns bound and read
 * by name as PersonMenuDatabase_Impl creates them; an id of 0 is bound as NULL (nullif), so
 * SQLite gives the row a new one.
 */
public class PersonMenuDao_Impl implements PersonMenuDao {
  /**
   * The database that supplies the connection and the transactions each method here opens.
   */
  private final RoomDatabase __db;

  /**
   * Built once in the constructor; it holds the INSERT text and the per-bean binding, and its
   * compiled statement is reused across inserts.
   */
  private final EntityInsertionAdapter __insertionAdapterOfPersonMenuBean;

  /**
   * One shared DELETE statement; deleteAll releases it after each use so the next call can acquire
   * it again.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public PersonMenuDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPersonMenuBean = new EntityInsertionAdapter<PersonMenuBean>(__db) {
      @Override
      public String createQuery() {
        // With INSERT OR ABORT, a conflicting row such as a duplicate non-zero id fails the
        // statement. The exception that follows makes insertAll roll back the whole list.
        return "INSERT OR ABORT INTO `person_menu`(`id`,`type`,`name`,`port`,`userType`,`appType`,`urltype`,`pic`,`message`,`orderNumber`,`tips`,`username`,`headPic`,`picPrefix`,`namePrefix`,`age`,`sex`,`schoolName`,`className`,`childId`,`color`,`url`,`count`,`isClicked`,`isLastedOrFirst`,`gradeName`,`needAddNumber`,`gradeUpdateTime`,`childBirthday`,`imageServerPath`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PersonMenuBean value) {
        // Index 1 feeds nullif(?, 0), so a bean with id 5 is stored with id 5, and only an id of 0
        // is replaced.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getType());
        // A null string field is bound as NULL through bindNull instead of being passed to
        // bindString. The same check repeats for each string column below.
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        stmt.bindLong(4, value.getPort());
        stmt.bindLong(5, value.getUserType());
        stmt.bindLong(6, value.getAppType());
        stmt.bindLong(7, value.getUrltype());
        if (value.getPic() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getPic());
        }
        if (value.getMessage() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getMessage());
        }
        stmt.bindLong(10, value.getOrderNumber());
        if (value.getTips() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getTips());
        }
        if (value.getUsername() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getUsername());
        }
        if (value.getHeadPic() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getHeadPic());
        }
        if (value.getPicPrefix() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getPicPrefix());
        }
        if (value.getNamePrefix() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getNamePrefix());
        }
        stmt.bindLong(16, value.getAge());
        stmt.bindLong(17, value.getSex());
        if (value.getSchoolName() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getSchoolName());
        }
        if (value.getClassName() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getClassName());
        }
        stmt.bindLong(20, value.getChildId());
        if (value.getColor() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getColor());
        }
        if (value.getUrl() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getUrl());
        }
        stmt.bindLong(23, value.getCount());
        // Booleans are stored as 1 or 0, and getAll turns any non-zero value back into true.
        stmt.bindLong(24, value.isClicked() ? 1 : 0);
        stmt.bindLong(25, value.isLastedOrFirst() ? 1 : 0);
        if (value.getGradeName() == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.getGradeName());
        }
        stmt.bindLong(27, value.getNeedAddNumber());
        // gradeUpdateTime is bound as a long, and getAll reads it back with getLong, so values
        // beyond int range survive the round trip.
        stmt.bindLong(28, value.getGradeUpdateTime());
        if (value.getChildBirthday() == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindString(29, value.getChildBirthday());
        }
        if (value.getImageServerPath() == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindString(30, value.getImageServerPath());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM person_menu";
      }
    };
  }

  @Override
  public void insertAll(List<PersonMenuBean> menu) {
    // The whole list goes through one transaction. If any insert throws, setTransactionSuccessful
    // is skipped and endTransaction rolls back every row written so far. An empty list commits
    // with nothing written.
    __db.beginTransaction();
    try {
      __insertionAdapterOfPersonMenuBean.insert(menu);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    // The statement is acquired before the transaction and released in finally after
    // endTransaction, so it goes back to the shared slot even if the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // The count of deleted rows is not used, and an empty table is not an error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<PersonMenuBean> getAll() {
    // The query has no bind arguments, so it is acquired with 0 slots. It and the cursor are freed
    // in finally even if reading a row throws.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM person_menu ORDER BY id", 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // The list is sized from the row count up front. An empty table gives an empty list, not
      // null.
      final List<PersonMenuBean> _result = new ArrayList<PersonMenuBean>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final PersonMenuBean _item = new PersonMenuBean();
        // Each column is found by name for every row. getColumnIndexOrThrow throws
        // IllegalArgumentException if the result has no such column.
        _item.setId(_cursor.getInt(_cursor.getColumnIndexOrThrow("id")));
        _item.setType(_cursor.getInt(_cursor.getColumnIndexOrThrow("type")));
        // getString returns null for a NULL column, so string fields that insertAll bound as NULL
        // read back as null.
        _item.setName(_cursor.getString(_cursor.getColumnIndexOrThrow("name")));
        _item.setPort(_cursor.getInt(_cursor.getColumnIndexOrThrow("port")));
        _item.setUserType(_cursor.getInt(_cursor.getColumnIndexOrThrow("userType")));
        _item.setAppType(_cursor.getInt(_cursor.getColumnIndexOrThrow("appType")));
        _item.setUrltype(_cursor.getInt(_cursor.getColumnIndexOrThrow("urltype")));
        _item.setPic(_cursor.getString(_cursor.getColumnIndexOrThrow("pic")));
        _item.setMessage(_cursor.getString(_cursor.getColumnIndexOrThrow("message")));
        _item.setOrderNumber(_cursor.getInt(_cursor.getColumnIndexOrThrow("orderNumber")));
        _item.setTips(_cursor.getString(_cursor.getColumnIndexOrThrow("tips")));
        _item.setUsername(_cursor.getString(_cursor.getColumnIndexOrThrow("username")));
        _item.setHeadPic(_cursor.getString(_cursor.getColumnIndexOrThrow("headPic")));
        _item.setPicPrefix(_cursor.getString(_cursor.getColumnIndexOrThrow("picPrefix")));
        _item.setNamePrefix(_cursor.getString(_cursor.getColumnIndexOrThrow("namePrefix")));
        _item.setAge(_cursor.getInt(_cursor.getColumnIndexOrThrow("age")));
        _item.setSex(_cursor.getInt(_cursor.getColumnIndexOrThrow("sex")));
        _item.setSchoolName(_cursor.getString(_cursor.getColumnIndexOrThrow("schoolName")));
        _item.setClassName(_cursor.getString(_cursor.getColumnIndexOrThrow("className")));
        _item.setChildId(_cursor.getInt(_cursor.getColumnIndexOrThrow("childId")));
        _item.setColor(_cursor.getString(_cursor.getColumnIndexOrThrow("color")));
        _item.setUrl(_cursor.getString(_cursor.getColumnIndexOrThrow("url")));
        _item.setCount(_cursor.getInt(_cursor.getColumnIndexOrThrow("count")));
        // Booleans are read back from the stored integer: 0 gives false and any other value gives
        // true.
        _item.setClicked(_cursor.getInt(_cursor.getColumnIndexOrThrow("isClicked")) != 0);
        _item.setLastedOrFirst(_cursor.getInt(_cursor.getColumnIndexOrThrow("isLastedOrFirst")) != 0);
        _item.setGradeName(_cursor.getString(_cursor.getColumnIndexOrThrow("gradeName")));
        _item.setNeedAddNumber(_cursor.getInt(_cursor.getColumnIndexOrThrow("needAddNumber")));
        _item.setGradeUpdateTime(_cursor.getLong(_cursor.getColumnIndexOrThrow("gradeUpdateTime")));
        _item.setChildBirthday(_cursor.getString(_cursor.getColumnIndexOrThrow("childBirthday")));
        _item.setImageServerPath(_cursor.getString(_cursor.getColumnIndexOrThrow("imageServerPath")));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
