/*
 * Defines one row of the Room table person_menu, holding a menu entry's display fields together
 * with profile and child details. The class is Serializable, and portraitFile is kept only in
 * memory.
 */
package com.lormevio.lib_core.bean

import android.arch.persistence.room.Entity
import android.arch.persistence.room.Ignore
import android.arch.persistence.room.PrimaryKey
import java.io.File
import java.io.Serializable

@Entity(tableName = "person_menu")
data class PersonMenuBean(
        @PrimaryKey(autoGenerate = true) var id: Int,
        var type: Int = 0,
        var name: String = "",
        var port: Int = 0,
        var userType: Int = -1,
        var appType: Int = 1,
        var urltype: Int = 0,
        var pic: String? = "",
        var message: String = "",
        var orderNumber: Int = 0,
        var tips: String = "",
        var username: String = "",
        var headPic: String = "",
        var picPrefix: String = "",
        var namePrefix: String = "",
        var age: Int = 0,
        var sex: Int = -1,
        var schoolName: String = "" //学校
        , var className: String = "" //班级
        , var childId: Int = 0,
        var color: String = "",
        var url: String = "",
        var count: Int = 0,
        var isClicked: Boolean = false,
        var isLastedOrFirst: Boolean = false,
        var gradeName: String = "-1",
        var needAddNumber: Int = 0,
        var gradeUpdateTime: Long = 0,
        var childBirthday: String = "",
        var imageServerPath: String? = "",

        @Ignore var portraitFile: File? = null

) : Serializable {

    /**
     * Builds a row with id 0 and every default, giving Room a no-argument constructor since the
     * primary one also takes the ignored portraitFile.
     */
    constructor() : this(0)
}
