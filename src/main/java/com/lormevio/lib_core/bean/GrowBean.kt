/*
 * Bundles a base growth record, weekly and monthly rank entries, a province list and a tips string
 * into one Java-serializable object. All fields start empty and are set one by one through paired
 * setters and getters.
 */
package com.lormevio.lib_core.bean

import java.io.Serializable

class GrowBean : Serializable {

    private var growBase:GrowBaseBean?= null

    private var weekRank:RankBean ?= null
    private var monthRank:RankBean ?= null
    private var provinces: List<Province?> ?= null
    /**
     * Starts as an empty string rather than null, but can be set to null because the type is
     * nullable.
     */
    var tipsInfo:String? = ""

    /**
     * The setters take non-null values, yet the getters return nullable types because each field
     * stays null until its setter is called.
     */
    fun setGrowBase(growBase: GrowBaseBean) {
        this.growBase = growBase
    }

    fun getGrowBase(): GrowBaseBean? {
        return growBase
    }

    fun setWeekRank(weekRank: RankBean) {
        this.weekRank = weekRank
    }

    fun getWeekRank(): RankBean? {
        return weekRank
    }

    fun setMonthRank(monthRank: RankBean) {
        this.monthRank = monthRank
    }

    fun getMonthRank(): RankBean? {
        return monthRank
    }

    /**
     * Unlike the other setters, this one accepts null, and the list itself may hold null entries.
     */
    fun setProvince(provinces: List<Province?>?) {
        this.provinces = provinces
    }

    fun getProvince(): List<Province?>? {
        return provinces
    }

    override fun toString(): String {
        return "GrowBean(growBase=$growBase, weekRank=$weekRank, monthRank=$monthRank, provinces=$provinces, tipsInfo=$tipsInfo)"
    }


}
