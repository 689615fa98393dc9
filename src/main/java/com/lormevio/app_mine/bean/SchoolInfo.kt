/*
 * Mutable serializable holder for a child's location and school, each level stored as a numeric id
 * and name.
 */
package com.lormevio.app_mine.bean

import java.io.Serializable

class SchoolInfo : Serializable {
    var provinceId: Int = 0
    var province : String = ""
    var cityId: Int = 0
    var city : String = ""
    var districtId: Int = 0
    var district : String = ""
    var schoolId: Int = 0
    var school : String = ""
    var childId : String = ""


    /**
     * A plain class gets no generated toString, so this one lists every field.
     */
    override fun toString(): String {
        return "SchoolInfo(provinceId=$provinceId, province='$province', cityId=$cityId, city='$city', districtId=$districtId, district='$district', schoolId=$schoolId, school='$school', childId='$childId')"
    }
}
