/*
 * Wraps one private SharedPreferences file named by NAME with typed get and put calls; each call
 * looks the file up again from the context, and every write goes through apply.
 */
package com.evdanix.onlineconfig.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 在线参数的本地存储, 独立的文件, clear 只清除在线参数
 */
public class SharedPrefsUtils {

    private static final String NAME = "online_config";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static long getLong(Context context, String key, long defValue) {
        return prefs(context).getLong(key, defValue);
    }

    public static void putLong(Context context, String key, long value) {
        // apply returns before the disk write finishes, but later reads in the same process see
        // the new value at once.
        prefs(context).edit().putLong(key, value).apply();
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void clear(Context context) {
        prefs(context).edit().clear().apply();
    }
}
