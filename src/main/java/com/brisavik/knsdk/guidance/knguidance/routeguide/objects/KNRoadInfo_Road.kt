/*
 * A KNRoadInfo subclass for a road stretch: it forwards the name and endpoints to the base class
 * and reports the Road road-info type.
 */
package com.brisavik.knsdk.guidance.knguidance.routeguide.objects

import com.brisavik.knsdk.KNRoadType
import com.brisavik.knsdk.guidance.knguidance.common.KNLocation

class KNRoadInfo_Road(aName: String?, aFromLocation: KNLocation, aToLocation: KNLocation): KNRoadInfo(aName, aFromLocation, aToLocation) {
    /**
     * roadType is taken from the start location alone, and toString below leaves it out.
     */
    val roadType: KNRoadType = aFromLocation.roadType

    override fun roadInfoType(): KNRoadInfoType {
        return KNRoadInfoType.KNRoadInfoType_Road
    }

    override fun toString(): String {
        return "KNRoadInfo_Road : name($name), from($fromLocation), to($toLocation)"
    }
}
