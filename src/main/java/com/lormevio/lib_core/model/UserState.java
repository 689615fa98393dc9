/*
 * Marks user states; isNotNull tells a real User from a NullUser.
 */
package com.lormevio.lib_core.model;

public interface UserState {
    boolean isNotNull();
}
