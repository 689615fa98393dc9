/*
 * Holds one person's profile fields, such as name, school, contact handles, user type and child
 * list, as a Java-serializable data class. Because every property has a default, it can be built
 * with no arguments.
 */
package com.lormevio.lib_core.bean

import java.io.Serializable

/**
 * Numeric and handle defaults of -1 (sex, userType, parentType, qq, wx) differ from the
 * empty-string defaults of the other text fields.
 */
data class PersonInfo(
        var headPic: String = "",
        var username: String = "",
        var sex: Int = -1,
        var birthday: Long = 0L,
        var birthdayFormat: String = "",
        var schoolName: String = "",
        var className: String = "",
        var phone: String = "",
        var qq: String = "-1",
        var userType: Int = -1,
        var parentType: Int = -1,
        var childList: List<Child>? = null,
        var wx: String = "-1",
        var userId: String = "",
        var gradeName: String = "",
        var needAddNumber: Int = 0,
        var picPrefix: String? = "",
        var gradeUpdateTime: Long = 0L,
        @Transient
        var tips: String = ""
) : Serializable {


    /**
     * Replaces the generated data-class toString and prints all 19 properties, including the
     * transient tips.
     */
    override fun toString(): String {
        return "PersonMenu(headPic=$headPic, username=$username, sex=$sex, birthday=$birthday, birthdayFormat=$birthdayFormat, schoolName=$schoolName, className=$className, phone=$phone, qq=$qq, userType=$userType, parentType=$parentType, childList=$childList, wx=$wx, userId=$userId, gradeName=$gradeName, needAddNumber=$needAddNumber, picPrefix=$picPrefix, gradeUpdateTime=$gradeUpdateTime, tips=$tips)"
    }


}
