/*
 * Provides an RxJava Function, made only through wrap, that casts its argument to ConfigState and
 * then to the given class. Class.cast returns null for null and throws on a mismatch.
 */
package com.lormevio.app_login.viewmodel;

import com.lormevio.lib_core.model.ConfigState;

import io.reactivex.functions.Function;

final class CastFunction implements Function {

    private final Class targetType;

    private CastFunction(Class targetType) {
        this.targetType = targetType;
    }

    static Function wrap(Class targetType) {
        return new CastFunction(targetType);
    }

    @Override
    public Object apply(Object o) {
        return targetType.cast((ConfigState)o);
    }

}
