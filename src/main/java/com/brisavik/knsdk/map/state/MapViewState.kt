/*
 * Holds a map view's position, tilt, bearing, zoom and anchor, plus optional bounds and region,
 * with value-based equality. equals and hashCode cover all seven fields, so two states that are
 * equal by field also hash alike. toString leaves out bounds and region.
 */
package com.brisavik.knsdk.map.state

import android.graphics.RectF
import com.brisavik.knsdk.common.util.FloatPoint
import com.brisavik.knsdk.map.knmaprenderer.objects.KNMapCoordinateRegion

class MapViewState(
    var position: FloatPoint = FloatPoint(-1f, -1f),
    var tilt: Float = -1f,
    var bearing: Float = -999f,
    var zoom: Float = -1f,
    var anchor: FloatPoint = FloatPoint(-1f, -1f),
    var bounds: RectF? = null,
    var region: KNMapCoordinateRegion? = null,
) {
    /**
     * Folds each field in with multiplier 31; a null bounds or region adds 0.
     */
    override fun hashCode(): Int {
        var result = position.hashCode()
        result = result * 31 + tilt.hashCode()
        result = result * 31 + bearing.hashCode()
        result = result * 31 + zoom.hashCode()
        result = result * 31 + anchor.hashCode()
        result = result * 31 + (bounds?.hashCode() ?: 0)
        result = result * 31 + (region?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "pos : " + position + ", \n" +
                " tilt : " + tilt + ",  bearing : " + bearing +
                " \n zoom : " + zoom + ", anchor : " + anchor
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        if (other !is MapViewState) {
            return false
        }

        val otherPosition = other
        if (this.position != otherPosition.position) {
            return false
        }
        // Float compareTo treats NaN as equal to NaN and 0f as different from -0f. This matches
        // Float.hashCode, so equal states never hash differently.
        if (tilt.compareTo(otherPosition.tilt) != 0) {
            return false
        }

        if (bearing.compareTo(otherPosition.bearing) != 0) {
            return false
        }

        if (zoom.compareTo(otherPosition.zoom) != 0) {
            return false
        }
        if (anchor != otherPosition.anchor) {
            return false
        }
        if (bounds != otherPosition.bounds) {
            return false
        }
        if (region != otherPosition.region) {
            return false
        }
        return true
    }
}
