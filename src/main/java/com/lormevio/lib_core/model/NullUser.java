/*
 * A signed-out user state whose isNotNull is false, so the stores and filtering subscribers ignore
 * it.
 */
package com.lormevio.lib_core.model;

import java.io.Serializable;

public final class NullUser implements UserState, Serializable {

    @Override
    public boolean isNotNull() {
        return false;
    }

}
