/*
 * Input filter that caps text by weighted length, counting a character below 0x80 as 1 and any
 * other as 2. Kept text outside the replaced range [dstart, dend) is counted first. If it is
 * already over maxLength the insertion is dropped. Otherwise the longest fitting prefix of src is
 * kept.
 */
package com.lormevio.app_mine.other

import android.text.InputFilter
import android.text.Spanned

class LengthLimitFilter(private val maxLength: Int) : InputFilter {

    override fun filter(src: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence {
        var length = 0
        var index = 0
        var result: CharSequence

        while (length <= maxLength && index < dest.length) {
            if (index < dstart || index >= dend) length += if (dest[index].toInt() < 0x80) 1 else 2
            index++
        }

        result = if (length > maxLength) {
            ""
        } else {
            index = 0
            while (length <= maxLength && index < src.length) {
                length += if (src[index].toInt() < 0x80) 1 else 2
                index++
            }
            // Example: maxLength 4, dest "ab" weighs 2 and src holds two non-ASCII characters. The
            // first one brings the total to 4, the second to 6, so index ends at 2 and only the
            // first character is kept.
            src.subSequence(0, if (length > maxLength) index - 1 else index)
        }
        return result
    }

}
