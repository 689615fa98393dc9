/*
 * Callback contract taking a position and an item of any type.
 */
package com.lormevio.app_mine.other

interface OnItemActionListener {
    fun onAction(position: Int, item: Any)
}
