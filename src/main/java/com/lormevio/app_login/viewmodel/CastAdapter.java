/*
 * Turns a Class into an RxJava Function that casts each input to ConfigState and then to that
 * class. A mismatch at either step throws ClassCastException, and null passes through unchanged.
 */
package com.lormevio.app_login.viewmodel;

import com.lormevio.lib_core.model.ConfigState;

import io.reactivex.functions.Function;

final class CastAdapter implements Function {

    private final Class targetType;

    private CastAdapter(Class targetType) {
        this.targetType = targetType;
    }

    static Function wrap(Class targetType) {
        return new CastAdapter(targetType);
    }

    @Override
    public Object apply(Object o) {
        return targetType.cast((ConfigState)o);
    }

}
