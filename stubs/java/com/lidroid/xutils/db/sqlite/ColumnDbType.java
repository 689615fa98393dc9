/**
 * Stand-in for xUtils 2's ColumnDbType (com.lidroid.xutils, not served): the SQLite type of a
 * column.
 */
package com.lidroid.xutils.db.sqlite;

public enum ColumnDbType {
    INTEGER, REAL, TEXT, BLOB
}
