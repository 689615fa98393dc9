package com.lormevio.lib_core.bean

import java.io.Serializable

/**
 *
 * 类说明：学校
 */
data class School(
    var headLetter: String? = "",
    val id: Int,
    val name: String,
    val regionCode: String,
    val stageId: String
) : Serializable
