package com.brisavik.knsdk.mapview

/**
 * Implementers get no arguments, so any state they need must be read elsewhere.
 */
internal interface FrameListener {
    fun onUpdate()
}
