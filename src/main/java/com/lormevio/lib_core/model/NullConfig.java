/*
 * A placeholder configuration state whose isNotNull is false, so persistence and consumers skip
 * it.
 */
package com.lormevio.lib_core.model;

import java.io.Serializable;

public final class NullConfig implements ConfigState, Serializable {

    @Override
    public boolean isNotNull() {
        return false;
    }
}
