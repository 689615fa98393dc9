/*
 * Serializable wrapper that carries a single child id.
 */
package com.lormevio.app_mine.bean

import java.io.Serializable

data class BabyInfo(val childId: Int) : Serializable
