/*
 * Serializable pair of a head picture and its base prefix.
 */
package com.lormevio.app_mine.bean

import java.io.Serializable

data class Portrait(
        val headPic: String,
        val basePrefix: String
) : Serializable
