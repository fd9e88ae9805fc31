/*
 * Holds one guidance direction point with its lane colour decoded from a raw code, and tells
 * whether two such points coincide.
 */
package com.brisavik.knsdk.guidance.knguidance.routeguide.objects

import com.brisavik.knsdk.KNDirNameType
import com.brisavik.knsdk.KNRGCode
import com.brisavik.knsdk.KNRGLaneColor
import com.brisavik.knsdk.download2.GeometryUtil
import com.brisavik.knsdk.guidance.knguidance.common.KNLocation

class KNDirection(internal val rgIdx: Int, val location: KNLocation, val rgCode: KNRGCode, val nodeName: String?, val directionNames: List<String>?, val dirNameType : KNDirNameType, val directionAng : Int, aLaneColor: Short) {
    /**
     * Codes 0 to 3 map to Pink, LightGreen, Green and SkyBlue in that order; any other value, e.g.
     * -1, gives None.
     */
    val laneColor : KNRGLaneColor = when(aLaneColor.toInt()) {
        0 ->
            KNRGLaneColor.KNRGLaneColor_Pink
        1 ->
            KNRGLaneColor.KNRGLaneColor_LightGreen
        2 ->
            KNRGLaneColor.KNRGLaneColor_Green
        3 ->
            KNRGLaneColor.KNRGLaneColor_SkyBlue
        else ->
            KNRGLaneColor.KNRGLaneColor_None
    }

    /**
     * Equal only when rgCode matches, GeometryUtil treats both positions as the same and distFromS
     * is exactly equal; rgIdx, names and directionAng are ignored.
     */
    fun isSameToDirection(aDirection : KNDirection): Boolean {
        return if (this.rgCode != aDirection.rgCode) {
            false
        } else if (!GeometryUtil.isSameDoublePoint(this.location.pos, aDirection.location.pos)) {
            false
        } else this.location.distFromS == aDirection.location.distFromS
    }
}
