/*
 * Holds the two values of PersonFragment's menu-config and menu-list zip.
 */
package com.lormevio.app_mine.bean

import java.io.Serializable

data class MergeCacheBean(
        var  o1:Any?,
        var  o2:Any?
):Serializable
