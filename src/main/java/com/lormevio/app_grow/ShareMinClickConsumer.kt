/*
 * Click handler for the small share button; each click is ignored.
 */
package com.lormevio.app_grow

import io.reactivex.functions.Consumer

object ShareMinClickConsumer : Consumer<Any> {
    // 点击无操作
    override fun accept(t: Any) {
    }
}
