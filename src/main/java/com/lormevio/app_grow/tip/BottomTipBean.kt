/*
 * Serializable holder for one tip text, which defaults to empty.
 */
package com.lormevio.app_grow.tip

import java.io.Serializable

data class BottomTipBean(var tipsInfo:String?="") : Serializable
