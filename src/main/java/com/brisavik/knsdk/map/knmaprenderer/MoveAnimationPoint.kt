/*
 * A single callback, called again for each step, so an implementer can follow a move point by
 * point.
 */
package com.brisavik.knsdk.map.knmaprenderer

import com.brisavik.knsdk.common.util.FloatPoint

/** Receives each screen point of an animated camera move with its step count. */
interface MoveAnimationPoint {
    fun onMove(point: FloatPoint, currentCount: Int)
}
