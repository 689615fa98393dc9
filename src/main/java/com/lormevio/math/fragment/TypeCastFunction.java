/*
 * Adapts Class.cast to an RxJava Function so a UserState stream can be narrowed to a subtype such
 * as User.
 */
package com.lormevio.math.fragment;

import com.lormevio.lib_core.model.UserState;

import io.reactivex.functions.Function;

// Casts the emitted user state to the requested type
final class TypeCastFunction<T> implements Function<UserState, T> {
    private final Class<T> type;

    private TypeCastFunction(final Class<T> type) {
        this.type = type;
    }

    static <T> Function<UserState, T> forType(final Class<T> type) {
        return new TypeCastFunction<>(type);
    }

    @Override
    public T apply(final UserState userState) {
        // Throws ClassCastException when the state is not of the requested type.
        return type.cast(userState);
    }
}
