/*
 * Serializable study statistics: answer accuracy, answer count and study time.
 */
package com.lormevio.lib_core.bean

import java.io.Serializable

data class GrowBaseBean(
        var accuracy: String = "0",//答题正确率
        var answerNumber: Int = 0,//答题数量
        var studyTime: Int = 0//学习时长
) : Serializable
