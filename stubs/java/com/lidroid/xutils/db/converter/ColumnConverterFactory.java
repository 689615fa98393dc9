/**
 * Stand-in for xUtils 2's ColumnConverterFactory (com.lidroid.xutils, not served): the converter
 * for each field type, the built-in ones (numbers, boolean as 0/1, String) and those registered.
 */
package com.lidroid.xutils.db.converter;

import android.database.Cursor;

import com.lidroid.xutils.db.sqlite.ColumnDbType;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Maps the name of a field type to its converter, shared by all callers and open to registration.
 * The built-in converters cover the boxed and primitive numbers, boolean and String only, so
 * getColumnConverter gives null for char, byte[], java.util.Date and java.sql.Date in this stub,
 * unlike xUtils 2, which ships converters for those types.
 */
public class ColumnConverterFactory {

    private static final ConcurrentHashMap<String, ColumnConverter> converters = new ConcurrentHashMap<>();

    static {
        BasicConverter bool = new BasicConverter(Boolean.class);
        converters.put(boolean.class.getName(), bool);
        converters.put(Boolean.class.getName(), bool);
        for (Class<?> type : new Class<?>[] {Integer.class, Long.class, Short.class, Byte.class, Float.class, Double.class}) {
            BasicConverter converter = new BasicConverter(type);
            converters.put(type.getName(), converter);
            try {
                converters.put(((Class<?>) type.getField("TYPE").get(null)).getName(), converter);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        converters.put(String.class.getName(), new BasicConverter(String.class));
    }

    private ColumnConverterFactory() {
    }

    /** Null for a type that has no converter. */
    public static ColumnConverter getColumnConverter(Class columnType) {
        return converters.get(columnType.getName());
    }

    public static void registerColumnConverter(Class columnType, ColumnConverter columnConverter) {
        converters.put(columnType.getName(), columnConverter);
    }

    private static final class BasicConverter implements ColumnConverter<Object> {
        private final Class<?> type;

        BasicConverter(Class<?> type) {
            this.type = type;
        }

        @Override
        public Object getFieldValue(Cursor cursor, int index) {
            if (cursor.isNull(index)) {
                return null;
            }
            if (type == Boolean.class) {
                return cursor.getInt(index) == 1;
            } else if (type == Integer.class) {
                return cursor.getInt(index);
            } else if (type == Long.class) {
                return cursor.getLong(index);
            } else if (type == Short.class) {
                return cursor.getShort(index);
            } else if (type == Byte.class) {
                return (byte) cursor.getInt(index);
            } else if (type == Float.class) {
                return cursor.getFloat(index);
            } else if (type == Double.class) {
                return cursor.getDouble(index);
            }
            return cursor.getString(index);
        }

        @Override
        public Object getFieldValue(String fieldStringValue) {
            if (fieldStringValue == null) {
                return null;
            }
            if (type == Boolean.class) {
                return fieldStringValue.length() == 1 ? "1".equals(fieldStringValue) : Boolean.valueOf(fieldStringValue);
            } else if (type == Integer.class) {
                return Integer.valueOf(fieldStringValue);
            } else if (type == Long.class) {
                return Long.valueOf(fieldStringValue);
            } else if (type == Short.class) {
                return Short.valueOf(fieldStringValue);
            } else if (type == Byte.class) {
                return Byte.valueOf(fieldStringValue);
            } else if (type == Float.class) {
                return Float.valueOf(fieldStringValue);
            } else if (type == Double.class) {
                return Double.valueOf(fieldStringValue);
            }
            return fieldStringValue;
        }

        @Override
        public Object fieldValue2ColumnValue(Object fieldValue) {
            if (fieldValue instanceof Boolean) {
                return (Boolean) fieldValue ? 1 : 0;
            }
            return fieldValue;
        }

        @Override
        public ColumnDbType getColumnDbType() {
            if (type == String.class) {
                return ColumnDbType.TEXT;
            } else if (type == Float.class || type == Double.class) {
                return ColumnDbType.REAL;
            }
            return ColumnDbType.INTEGER;
        }
    }
}
