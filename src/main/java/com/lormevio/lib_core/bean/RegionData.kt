/*
 * Serializable holder for a region list that may be null; readers must check for null before
 * iterating.
 */
package com.lormevio.lib_core.bean

import java.io.Serializable

data class RegionData(
    val regionList: List<Region>?
) : Serializable
