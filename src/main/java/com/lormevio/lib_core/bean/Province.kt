/*
 * Serializable province record with a fixed code and a mutable id and name; data-class equality
 * compares all three.
 */
package com.lormevio.lib_core.bean

import java.io.Serializable

data class Province(val code: String, var id: Int, var name: String) : Serializable {

}
