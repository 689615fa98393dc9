package com.lormevio.lib_core.bean

import java.io.Serializable

/**
 *
 * 类说明：学校
 */
data class SchoolData(
    val schoolList: List<School>?
) : Serializable
