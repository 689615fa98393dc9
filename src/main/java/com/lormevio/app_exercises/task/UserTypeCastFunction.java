/*
 * Untyped RxJava Function that casts each item to the given Class, throwing ClassCastException on
 * a mismatch; saveToCache uses it to narrow user states to User.
 */
package com.lormevio.app_exercises.task;

import io.reactivex.functions.Function;

final class UserTypeCastFunction implements Function {
    private final Class type;

    private UserTypeCastFunction(Class type) {
        this.type = type;
    }

    static Function create(Class type) {
        return new UserTypeCastFunction(type);
    }

    @Override
    public Object apply(Object user) {
        return type.cast(user);
    }
}
