/*
 * Consumer that stores each emitted User into the shared AtomicReference, replacing any earlier
 * value, for setDownloadAny.
 */
package com.lormevio.app_mine.viewmodel

import com.lormevio.lib_core.model.User
import io.reactivex.functions.Consumer
import java.util.concurrent.atomic.AtomicReference

internal class SetDownloadCapture(private val reference: AtomicReference<User>): Consumer<User> {
    override fun accept(t: User) {
        reference.set(t)
    }
}
