package com.lormevio.app_mine.db;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;

import com.lormevio.lib_core.bean.PersonMenuBean;

import java.util.List;

/**
 * 我的页菜单
 */
@Dao
public interface PersonMenuDao {

    /** The saved menu in the order it was saved. */
    @Query("SELECT * FROM person_menu ORDER BY id")
    List<PersonMenuBean> getAll();

    @Query("DELETE FROM person_menu")
    void deleteAll();

    /** Each row gets a new id (a bean's id 0 is not kept). */
    @Insert
    void insertAll(List<PersonMenuBean> menu);
}
