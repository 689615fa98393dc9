/*
 * Predicate for loadPush that keeps only user states whose isNotNull is true.
 */
package com.lormevio.app_mine.viewmodel

import com.lormevio.lib_core.model.UserState
import io.reactivex.functions.Predicate

internal object PushStateFilter : Predicate<UserState> {
    override fun test(t: UserState): Boolean {
        return t.isNotNull
    }
}
