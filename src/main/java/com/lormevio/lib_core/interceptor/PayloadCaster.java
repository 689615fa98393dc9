/*
 * Wraps Class.cast as an RxJava map function that turns ConfigState values into a given subtype. A
 * value of another type throws ClassCastException.
 */
package com.lormevio.lib_core.interceptor;

import com.lormevio.lib_core.model.ConfigState;

import io.reactivex.functions.Function;

final class PayloadCaster implements Function<ConfigState, Object> {
    private final Class type;

    private PayloadCaster(Class type) {
        this.type = type;
    }

    static Function of(Class type) {
        return new PayloadCaster(type);
    }

    @Override
    public Object apply(ConfigState token) {
        return type.cast(token);
    }
}
