/*
 * Marks configuration states; isNotNull tells a real AppConfig from a NullConfig.
 */
package com.lormevio.lib_core.model;

public interface ConfigState {
    boolean isNotNull();
}
