/*
 * Room DAO for FaultRecordEx rows: reads all rows, reads one row by id (null when none), deletes a
 * batch and returns the number of rows removed, and inserts a row and returns its new row id.
 */
package com.lormevio.app_exercises.room;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;

import com.lormevio.app_exercises.bean.FaultRecordEx;

import java.util.List;

@Dao
public interface FaultRecordDao {

  @Query("SELECT * FROM FaultRecordEx")
  List<FaultRecordEx> getAllRecords();

  @Query("SELECT * FROM FaultRecordEx WHERE id = :id")
  FaultRecordEx getRecordById(long id);

  @Delete
  int deleteRecords(List<FaultRecordEx> list);

  @Insert
  Long insertRecord(FaultRecordEx faultRecord);
}
