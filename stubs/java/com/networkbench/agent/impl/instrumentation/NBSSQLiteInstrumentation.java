/**
 * Stand-in for the NetworkBench (Tingyun) APM agent (not served): the wrapper its plugin puts
 * around SQLite statements. The statement runs on the given database, unmeasured.
 */
package com.networkbench.agent.impl.instrumentation;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public final class NBSSQLiteInstrumentation {

    private NBSSQLiteInstrumentation() {
    }

    public static void execSQL(SQLiteDatabase database, String sql) throws SQLException {
        database.execSQL(sql);
    }
}
