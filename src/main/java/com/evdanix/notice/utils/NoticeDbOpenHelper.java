/*
 * Creates and upgrades the greenDAO schema of the notice database. Creation drops and recreates
 * every table, and an upgrade whose range passes version 2 runs the same rebuild, which discards
 * stored messages. Downgrades are handed to the parent class.
 */
package com.evdanix.notice.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.evdanix.notice.dao.DaoMaster;
import com.tencent.mars.xlog.Log;

import org.greenrobot.greendao.database.Database;

/**
 * 本地数据库的增、删、升级驱动类
 */
public class NoticeDbOpenHelper extends DaoMaster.OpenHelper {

    public NoticeDbOpenHelper(Context context, String name) {
        super(context, name);
    }

    @Override
    public void onCreate(Database db) {
        // Passing true to dropAllTables means it drops only tables that exist, so this also works
        // on a brand-new database.
        DaoMaster.dropAllTables(db, true);
        DaoMaster.createAllTables(db, false);
        Log.d("LG", "DbUpHelper,onCreate");
    }


    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        // 升级经过版本 2 时重建全部表
        for (int i = oldVersion + 1; i <= newVersion; i++) {
            switch (i) {
                case 2:
                    onCreate(db);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        super.onDowngrade(db, oldVersion, newVersion);
    }
}
