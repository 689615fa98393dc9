/*
 * Accepts an insertion only if the whole of it is ASCII letters or characters in U+4E00–U+9FA5.
 * Otherwise it returns "" to drop the insertion, and null keeps the source as typed.
 */
package com.lormevio.app_mine.other

import android.text.InputFilter
import android.text.Spanned
import java.util.regex.Pattern

class LetterOrChineseFilter : InputFilter {
    private val pattern = Pattern.compile("[a-zA-Z\\u4e00-\\u9fa5]+")

    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int): CharSequence? {
        val matcher = pattern.matcher(source)
        if (!matcher.matches()) {
            return ""
        }
        return null
    }
}
