/*
 * Lets an overlay report its bounds, as one box or as a list, for a given map scale and screen
 * rectangle.
 */
package com.brisavik.knsdk.map.idl

import android.graphics.RectF
import com.brisavik.knsdk.common.util.MBR

/** The bounding boxes an overlay covers at a map scale on a screen of the given size. */
interface KNMbrInfo {
    fun getMBR(scale: Float, screenSize: RectF): MBR
    fun getMBRList(scale: Float, screenSize: RectF): List<MBR>
}
