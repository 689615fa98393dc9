/*
 * Data that can report through isNotNull whether it holds a usable value.
 */
package com.lormevio.lib_core.viewcache.request;

public interface ValidatableData {
    boolean isNotNull();
}
