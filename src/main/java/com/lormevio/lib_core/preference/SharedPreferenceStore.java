/*
 * Backs a PreferenceStore with one key in a SharedPreferences file, so several stores can share a
 * file under distinct keys.
 */
package com.lormevio.lib_core.preference;

import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public final class SharedPreferenceStore implements PreferenceStore {
    /**
     * Shared preference
     */
    private final SharedPreferences preferences;

    /**
     * preference key
     */
    private final String key;

    /**
     * default value
     */
    @Nullable
    private final String defaultValue;

    /**
     * @param preferences shared preference
     * @param key key
     */
    public SharedPreferenceStore(@NonNull SharedPreferences preferences,
                                 @NonNull String key) {
        // With a null default, getValue returns null while the key is unset.
        this(preferences, key, null);
    }

    /**
     * @param preferences  shared preference
     * @param key          key
     * @param defaultValue default value
     */
    public SharedPreferenceStore(@NonNull SharedPreferences preferences,
                                 @NonNull String key,
                                 @Nullable String defaultValue) {
        this.preferences = preferences;
        this.key = key;
        this.defaultValue = defaultValue;
    }
    @Override
    public String getValue() {
        // Returns defaultValue when the key is absent, including after clear().
        return preferences.getString(key, defaultValue);
    }

    @Override
    public void setValue(@NonNull String value) {
        // apply() updates memory at once and writes to disk in the background, so a following
        // getValue already sees the new value.
        preferences.edit().putString(key,value).apply();
    }

    @Override
    public void clear() {
        // Removes the key rather than storing anything, so getValue falls back to the default.
        preferences.edit().remove(key).apply();
    }
}
