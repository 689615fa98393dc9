/*
 * Serializable result carrying isCorrect as an Int, defaulting to 0.
 */
package com.lormevio.app_mine.bean

import java.io.Serializable

data class Validate(
        //是否校验成功
        val isCorrect: Int = 0
) : Serializable
