package com.lormevio.app_mine.db;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.RoomDatabase;

import com.lormevio.lib_core.bean.PersonMenuBean;

/**
 * Version 1 here must match the Delegate(1) in PersonMenuDatabase_Impl.
 */
@Database(entities = {PersonMenuBean.class}, version = 1)
public abstract class PersonMenuDatabase extends RoomDatabase{

}
