/*
 * Appends a query string holding uid, an optional code and a fixed appCode to a given URL and
 * returns the result. Both methods fill one shared builder, clearing it first, and then pick the
 * joining separator from how the URL ends.
 */
package com.lormevio.lib_core.utils

import android.text.SpannableStringBuilder

/**
 * @describe 构建一个带code的url
 */
object UserUrlBuilder {
    private val builder: SpannableStringBuilder = SpannableStringBuilder()
    fun buildUrlWithCode(userId: String, questionCode: String, originUrl: String): String {
        // The builder is shared by both methods, so clearing drops text left from the previous
        // call before new parameters are appended.
        builder.clear()
        with(builder) {
            append("uid").append("=").append(userId)
            append("&").append("code").append("=").append(questionCode)
            append("&").append("appCode=20001")
        }
        return if (originUrl.contains("?") && !originUrl.endsWith("?")) {
            "$originUrl&$builder"
        } else if (originUrl.endsWith("?")) {
            "$originUrl$builder"
        } else {
            "$originUrl?$builder"
        }
    }
    /**
     * Same as buildUrlWithCode, but without the code parameter, so the query is only uid and
     * appCode.
     */
    fun buildUrl(userId: String, originUrl: String): String {
        builder.clear()
        with(builder) {
            append("uid").append("=").append(userId)
            append("&").append("appCode=20001")
        }
        return if (originUrl.contains("?") && !originUrl.endsWith("?")) {
            "$originUrl&$builder"
        } else if (originUrl.endsWith("?")) {
            "$originUrl$builder"
        } else {
            "$originUrl?$builder"
        }
    }
}
