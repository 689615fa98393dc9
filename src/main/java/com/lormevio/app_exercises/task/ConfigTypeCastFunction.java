/*
 * Untyped RxJava Function that casts each item to the given Class, throwing ClassCastException on
 * a mismatch; getLocalSource uses it to turn user states into User.
 */
package com.lormevio.app_exercises.task;

import io.reactivex.functions.Function;

final class ConfigTypeCastFunction implements Function {
    private final Class type;

    private ConfigTypeCastFunction(Class type) {
        this.type = type;
    }

    static Function create(Class type) {
        return new ConfigTypeCastFunction(type);
    }

    @Override
    public Object apply(Object configstate) {
        return type.cast(configstate);
    }
}
