/*
 * Holds tip text; PersonFragment reads it from its first and sixth zipped sources.
 */
package com.lormevio.app_mine.bean

import java.io.Serializable

data class PersonMsg(
        /**
         * 个人页各种信息的tip
         */
        var tipsInfo: String? = ""
):Serializable
