/*
 * This is the callback for a tap on any recommended station row, and it takes no arguments.
 */
package com.brisavik.knsdk.popup

interface OnItemClickListener {
    fun onItemClick()
}
