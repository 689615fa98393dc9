/*
 * Serializable ranking snapshot holding growth entries, an optional own-rank entry, a request time
 * that defaults to 0 and a prefix string.
 */
package com.lormevio.lib_core.bean

import java.io.Serializable

data class RankBean(
    var userGrowthDtos: List<UserGrowthDto>,
    var userRankInfo: UserGrowthDto?,
    var needRequestTime: Long = 0L,
    var basePrefix: String
) : Serializable {

}
