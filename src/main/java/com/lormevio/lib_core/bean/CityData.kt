/*
 * Serializable wrapper holding a type and a nullable list of City records.
 */
package com.lormevio.lib_core.bean

import java.io.Serializable

data class CityData(
    val type: Int = 0,
    val cityList: List<City>?
):Serializable
