/*
 * A tollgate point that reports the TG type; its toString prints the guide index, the node name
 * and tollFare, with the fare labelled in Korean.
 */
package com.brisavik.knsdk.guidance.knguidance.routeguide.objects

import com.brisavik.knsdk.guidance.knguidance.common.KNLocation

/**
 * A tollgate with the fare charged there.
 */
class KNHighwayRG_TG(aRgIdx: Int, aNodeName: String?, aLocation: KNLocation, val tollFare: Int) : KNHighwayRG(aRgIdx, aNodeName, aLocation) {
    override fun highwayRGType(): KNHighwayRGType {
        return KNHighwayRGType.KNHighwayRGType_TG
    }

    override fun toString(): String {
        return "KNHighwayRG_TG : rgIdx($rgIdx), $nodeName, 요금($tollFare)"
    }
}
