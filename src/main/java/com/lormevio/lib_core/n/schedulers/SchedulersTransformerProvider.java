/*
 * Factory method that lets callers write compose(SchedulersTransformerProvider.create()) with the
 * item type inferred.
 */
package com.lormevio.lib_core.n.schedulers;

import android.support.annotation.NonNull;

public final class SchedulersTransformerProvider {
    @NonNull
    public static <T> SchedulersTransformer<T> create() {
        return new SchedulersTransformer<>();
    }
}
