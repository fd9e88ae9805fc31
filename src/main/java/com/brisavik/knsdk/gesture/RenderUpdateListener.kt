/*
 * Declares callbacks requesting a delayed render update or render interval.
 */
package com.brisavik.knsdk.gesture

/** @suppress */
interface RenderUpdateListener {
    fun onDelayedRenderUpdate(delay: Long)
    fun onUpdateRenderer(interval: Int)
}
