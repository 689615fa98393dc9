/*
 * An RxJava mapping function that casts each item to a fixed class, failing with
 * ClassCastException when an item is of another type.
 */
package com.lormevio.lib_core.model;

import io.reactivex.functions.Function;

final class ClassCastMapper implements Function {

    private final Class type;

    private ClassCastMapper(Class t) {
        type = t;
    }

     static Function of(Class t) {
        return new ClassCastMapper(t);
    }

    @Override
    public Object apply(Object value) {
        return type.cast(value);
    }
}
