/*
 * Lazily opens the notice database once and hands out the single greenDAO session built on it.
 * Only the first getInstance call uses its Context.
 */
package com.evdanix.notice.utils;

import android.content.Context;

import com.evdanix.notice.dao.DaoMaster;
import com.evdanix.notice.dao.DaoSession;

import org.greenrobot.greendao.database.Database;

public class DaoManager {
    private static volatile DaoManager instance = null;
    private static DaoSession daoSession;

    private DaoManager() {
    }

    /**
     * Uses double-checked locking. The static daoSession is written before the volatile instance,
     * so any thread that sees a non-null instance also sees the session.
     */
    public static DaoManager getInstance(Context context) {
        if (instance == null) {
            synchronized (DaoManager.class) {
                if (instance == null) {
                    NoticeDbOpenHelper helper = new NoticeDbOpenHelper(context, "duia_notice.db");
                    Database db = helper.getWritableDb();
                    daoSession = new DaoMaster(db).newSession();
                    instance = new DaoManager();
                }
            }
        }
        return instance;
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }
}
