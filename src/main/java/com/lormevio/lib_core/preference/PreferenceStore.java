/*
 * Abstraction over one stored string value: read it, replace it, or remove it.
 */
package com.lormevio.lib_core.preference;

public interface PreferenceStore {
    String getValue();
    void setValue(String value);
    void clear();
}
