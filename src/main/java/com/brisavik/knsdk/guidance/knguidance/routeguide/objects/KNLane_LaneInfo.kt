/*
 * Copies the seven byte lane attributes from a route LaneInfo into mutable fields.
 */
package com.brisavik.knsdk.guidance.knguidance.routeguide.objects

import com.brisavik.knsdk.route.LaneInfo

class KNLane_LaneInfo(aRouteLane: LaneInfo) {
    /**
     * The -1 defaults are overwritten in init before construction ends, so callers only see -1 if
     * the LaneInfo carries it.
     */
    var turnType: Byte = -1
    var pocketType: Byte = -1
    var busType: Byte = -1
    var facilityType: Byte = -1
    var highlightType: Byte = -1
    var suggest: Byte = -1
    var colorType: Byte = -1

    init {
        turnType = aRouteLane.turnType
        pocketType = aRouteLane.pocketType
        busType = aRouteLane.busType
        facilityType = aRouteLane.facilityType
        highlightType = aRouteLane.highlightType
        suggest = aRouteLane.suggest
        colorType = aRouteLane.colorType
    }
}
