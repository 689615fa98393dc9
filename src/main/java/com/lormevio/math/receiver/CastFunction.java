/*
 * Maps each RxJava item to the class given to create, casting it first to UserState and then to
 * that class.
 */
package com.lormevio.math.receiver;

import com.lormevio.lib_core.model.UserState;

import io.reactivex.functions.Function;

final class CastFunction<T> implements Function {
    private final Class<T> targetClass;

    private CastFunction(Class<T> targetClass) {
        this.targetClass = targetClass;
    }

    static <T> Function create(Class<T> targetClass) {
        return new CastFunction<>(targetClass);
    }

    @Override
    public T apply(Object o) {
        // A value that is not a UserState fails here with ClassCastException before the
        // target-class cast runs.
        return targetClass.cast((UserState) o);
    }
}
