package com.lormevio.lib_core.bean

import java.io.Serializable

/**
 * 孩子信息
 */
data class Child(
        var id: Int,
        var childId: Int = -1,
        var headPic: String? = "",//头像
        var username: String = "",//名字
        var age: Int = 0,//年龄
        var sex: Int = -1,//性别
        var className: String? = "",
        var schoolName: String? = "",//学校名字
        var gradeName: String? = "",
        var needAddNumber: Int = 0,
        var namePrefix: String? = "",
        var gradeUpdateTime: Long = 0,
        var childBirthday: String? = ""
) : Serializable
