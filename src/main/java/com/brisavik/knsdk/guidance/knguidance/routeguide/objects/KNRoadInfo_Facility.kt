/*
 * A KNRoadInfo subclass for a facility stretch: it passes the name and both locations to the base
 * class and reports itself as the Facility road-info type.
 */
package com.brisavik.knsdk.guidance.knguidance.routeguide.objects

import com.brisavik.knsdk.KNFacilityType
import com.brisavik.knsdk.guidance.knguidance.common.KNLocation

class KNRoadInfo_Facility(aName: String?, aFromLocation: KNLocation, aToLocation: KNLocation): KNRoadInfo(aName, aFromLocation, aToLocation) {
    /**
     * The type is read from the start location only; the facilityType of aToLocation is not used.
     */
    val facilityType: KNFacilityType = aFromLocation.facilityType

    override fun roadInfoType(): KNRoadInfoType {
        return KNRoadInfoType.KNRoadInfoType_Facility
    }

    override fun toString(): String {
        return "KNRoadInfo_Facility : name($name), from($fromLocation), to($toLocation)"
    }
}
