package com.lormevio.lib_core.bean

import java.io.Serializable

/**
 * All fields have defaults, so a no-argument constructor exists; ranks start at -1 and fromCache
 * at true until set.
 */
data class UserGrowthDto(
    //正确率
    var accuracy: String = "0",
    //答题数
    var answerNumber: Int = 0,
    //学校名
    var schoolName: String = "",
    //用户Id
    var userId: Int = 0,
    //用户名
    var userName: String = "",
    //用户头像
    var userPic: String = "",
    //基础前缀
    var basePrefix: String = "",
    //上次排名
    var lastRank: Int = -1,
    //本次排名
    var nowRank: Int = -1,
    //是否前三名
    var inFirstUtilThird: Boolean = false,
    //是否显示个人排名
    var showSelfRankInfo: Boolean = false,
    //是否从缓存读取的
    var fromCache: Boolean = true
) : Serializable
