/*
 * Serializable region record whose four fields are all read-only, so any change needs copy().
 */
package com.lormevio.lib_core.bean

import java.io.Serializable

data class Region(
    val cityCode: String,
    val code: String,
    val id: Int,
    val name: String
) : Serializable
