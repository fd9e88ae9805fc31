/*
 * Receives a touch flag in duringTouch and integer event codes in onEvent.
 */
package com.brisavik.knsdk.ui.events

interface NaviViewCallback {
    fun duringTouch(isTouch: Boolean)
    fun onEvent(type: Int)
}
