/*
 * Casts each filtered UserState to User for loadPush; any other subtype throws ClassCastException.
 */
package com.lormevio.app_mine.viewmodel

import com.lormevio.lib_core.model.User
import com.lormevio.lib_core.model.UserState
import io.reactivex.functions.Function

internal object PushStateMapper : Function<UserState, User> {
    override fun apply(t: UserState): User {
        return t as User
    }
}
