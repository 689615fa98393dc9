/*
 * Same cast-as-function for UserState streams: apply returns the state cast to the given class and
 * throws ClassCastException when it is not an instance.
 */
package com.lormevio.lib_core.interceptor;

import com.lormevio.lib_core.model.UserState;

import io.reactivex.functions.Function;

final class UserCaster implements Function<UserState, Object> {
    private final Class type;

    private UserCaster(Class type) {
        this.type = type;
    }

    static Function of(Class type) {
        return new UserCaster(type);
    }

    @Override
    public Object apply(UserState token) {
        return type.cast(token);
    }
}
