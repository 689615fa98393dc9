/*
 * Adapts Class.cast to an RxJava Function for map(): each item is cast to ConfigState, then to the
 * given class, and a mismatch throws ClassCastException.
 */
package com.lormevio.app_exercises.adapter;

import com.lormevio.lib_core.model.ConfigState;

import io.reactivex.functions.Function;

/**
 * Casts each emitted config state to the given type.
 */
final class CastFunction implements Function {
    private final Class type;

    private CastFunction(Class o) {
        type = o;
    }

    static Function of(Class type) {
        return new CastFunction(type);
    }

    @Override
    public Object apply(Object o) {
        return type.cast((ConfigState) o);
    }
}
