/*
 * Wraps a Class as an RxJava Function whose apply casts its input to ConfigState and then to the
 * wrapped class. Null stays null, and any other type throws ClassCastException.
 */
package com.lormevio.app_login.viewmodel;

import com.lormevio.lib_core.model.ConfigState;

import io.reactivex.functions.Function;

final class CastConverter implements Function {

    private final Class targetType;

    private CastConverter(Class targetType) {
        this.targetType = targetType;
    }

    static Function wrap(Class targetType) {
        return new CastConverter(targetType);
    }

    @Override
    public Object apply(Object o) {
        return targetType.cast((ConfigState)o);
    }

}
