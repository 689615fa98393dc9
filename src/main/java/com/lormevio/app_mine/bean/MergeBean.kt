/*
 * Holds the six values of PersonFragment's six-source zip, in source order.
 */
package com.lormevio.app_mine.bean

import java.io.Serializable

data class MergeBean(
         var o1:Any?,
        var o2:Any?,
        var o3:Any?,
        var o4:Any?,
        var o5:Any?,
        var o6:Any?
):Serializable
