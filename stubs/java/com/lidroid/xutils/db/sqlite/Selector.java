/**
 * Stand-in for xUtils 2's Selector (com.lidroid.xutils, not served): the rows of one entity class
 * that DbUtils.findAll and count read, with one condition. "==" is SQL's "=", "!=" is "<>"; the
 * value goes through the column converter of its type and is bound as a parameter.
 */
package com.lidroid.xutils.db.sqlite;

import com.lidroid.xutils.db.converter.ColumnConverter;
import com.lidroid.xutils.db.converter.ColumnConverterFactory;

public class Selector {

    private final Class<?> entityType;
    private String columnName;
    private String op;
    private Object value;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Selector where(String columnName, String op, Object value) {
        this.columnName = columnName;
        this.op = op;
        this.value = value;
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    /** The condition after WHERE ("\"state\" <> ?"), or null when there is none. */
    public String getWhereClause() {
        if (columnName == null) {
            return null;
        }
        String sqlOp = "==".equals(op) ? "=" : "!=".equals(op) ? "<>" : op;
        if (value == null) {
            return "\"" + columnName + "\"" + ("=".equals(sqlOp) ? " IS NULL" : " IS NOT NULL");
        }
        return "\"" + columnName + "\" " + sqlOp + " ?";
    }

    public String[] getWhereArgs() {
        if (columnName == null || value == null) {
            return null;
        }
        ColumnConverter converter = ColumnConverterFactory.getColumnConverter(value.getClass());
        Object columnValue = converter == null ? value : converter.fieldValue2ColumnValue(value);
        return new String[] {String.valueOf(columnValue)};
    }
}
