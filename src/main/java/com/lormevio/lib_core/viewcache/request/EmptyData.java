/*
 * Null object for missing data: isNotNull always returns false.
 */
package com.lormevio.lib_core.viewcache.request;

import java.io.Serializable;

public class EmptyData implements ValidatableData, Serializable {
    public boolean isNotNull() {
        return false;
    }
}
