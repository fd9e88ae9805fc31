/*
 * Holds viewport state for the map. The center is taken from the screen's pixel size at
 * construction, so KNSDK.appContext must be ready first. The corners start as eight zeros, the
 * ratios start at 0.5 each, and minScale and maxScale both start at 500.
 */
package com.brisavik.knsdk.map.state

import com.brisavik.knsdk.KNSDK
import com.brisavik.knsdk.common.util.FloatPoint
import com.brisavik.knsdk.gesture.RenderUpdateListener

class MapViewport {

    var visible: Boolean = false
    var animating: Boolean = false
    val center: FloatPoint
    val corners: FloatArray
    var enabled: Boolean = true
    internal var listener : RenderUpdateListener? = null
    var ratios: FloatArray
    var maxScale: Float
    var minScale: Float

    init {
        val width = KNSDK.appContext.resources.displayMetrics.widthPixels
        val height = KNSDK.appContext.resources.displayMetrics.heightPixels
        // On a 1080 by 1920 screen, this gives a center of (540, 960).
        this.center = FloatPoint(width / 2f, height / 2f)
        this.corners = FloatArray(8)
        this.ratios = floatArrayOf(0.5f, 0.5f, 0.5f, 0.5f)
        this.minScale = 500f
        this.maxScale = this.minScale
        System.identityHashCode(this)
    }


    /**
     * Replaces any earlier listener; passing null clears it.
     */
    fun setListener(renderUpdateListener: RenderUpdateListener?) {
        this.listener = renderUpdateListener
    }
}
