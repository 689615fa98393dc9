/*
 * Serializable holder for a province list that may be null, which is distinct from an empty list.
 */
package com.lormevio.lib_core.bean

import java.io.Serializable

data class ProvinceData(
    val provinceList: List<Province>?
) : Serializable
