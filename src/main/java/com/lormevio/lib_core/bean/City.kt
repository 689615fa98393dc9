/*
 * Serializable city record tied to its province through provinceCode.
 */
package com.lormevio.lib_core.bean

import java.io.Serializable

data class City(
    var type: Int = 0,
    val code: String,
    val id: Int,
    val name: String,
    val provinceCode: String
) : Serializable
