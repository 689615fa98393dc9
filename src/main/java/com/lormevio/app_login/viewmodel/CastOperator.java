/*
 * Builds, through wrap, an RxJava Function that casts each element to ConfigState and then to the
 * stored class. A wrong type fails with ClassCastException, and a null element passes through.
 */
package com.lormevio.app_login.viewmodel;

import com.lormevio.lib_core.model.ConfigState;

import io.reactivex.functions.Function;

final class CastOperator implements Function {

    private final Class targetType;

    private CastOperator(Class targetType) {
        this.targetType = targetType;
    }

    static Function wrap(Class targetType) {
        return new CastOperator(targetType);
    }

    @Override
    public Object apply(Object o) {
        return targetType.cast((ConfigState)o);
    }

}
