/*
 * SlideIndexBar calls this with the touched character and its 1-based index.
 */
package com.lormevio.app_mine.other

//字母改变监听器
interface OnLetterChangedListener {
    fun onLetterChanged(letter: String, position:Int)
}
