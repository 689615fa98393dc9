/*
 * Serializable result holding a result code and a binding state, both 0 by default.
 */
package com.lormevio.app_mine.bean

import java.io.Serializable

data class BindMobile(
        var result: Int = 0,

        /**
         * 是否绑定手机号
         */
        var state: Int = 0

) : Serializable
