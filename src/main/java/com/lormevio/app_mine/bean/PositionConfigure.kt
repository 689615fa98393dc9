package com.lormevio.app_mine.bean

import java.io.Serializable

/**
 * 账号详情页面配置列表
 */
data class PositionConfigure(
        var name: String = "",//名字
        var port: Int = 0,//终端接口
        var orderNumber: Int = 0,//所有图标的排序
        var appType: Int = 1,//	应用类型
        var urlType: Int = 0,//跳转类型
        var url: String? = "",//	URL
        var pic: String? = "",//图片地址
        var color: String = "",//背景颜色
        var onlineTime: Long = 0,//上线时间
        var imageServerPath: String? = ""//图片服务器地址
) : Serializable
