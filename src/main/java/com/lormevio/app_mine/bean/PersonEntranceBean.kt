package com.lormevio.app_mine.bean

import java.io.Serializable

/**
 * 个人页入口配置
 */
data class PersonEntranceBean(
        var id:Int = 0,

        /**
         * 事件类型
         */
        var type:Int = 2,

        /**
         * 位置类型
         */
        var positionType:Int = 1,

        /**
         * 位置名称
         */
        var positionName:String = "",

        /**
         * 端口
         */
        var port:String = "",

        /**
         * 地点
         */
        var place:String = "",

        var size:String = "",

        var positionConfigureList: List<PositionConfigure>? = null
) : Serializable
