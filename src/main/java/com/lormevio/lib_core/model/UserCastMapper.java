/*
 * An RxJava mapping function that casts each item to a fixed class, throwing ClassCastException
 * for items of another type.
 */
package com.lormevio.lib_core.model;

import io.reactivex.functions.Function;

final class UserCastMapper implements Function {

    private final Class type;

    private UserCastMapper(Class t) {
        type = t;
    }

     static Function of(Class t) {
        return new UserCastMapper(t);
    }

    @Override
    public Object apply(Object value) {
        return type.cast(value);
    }
}
