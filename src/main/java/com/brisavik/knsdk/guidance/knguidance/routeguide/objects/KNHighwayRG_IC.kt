/*
 * An interchange point with no fields of its own; it reports the IC type, and its toString prints
 * the guide index and the name for logs.
 */
package com.brisavik.knsdk.guidance.knguidance.routeguide.objects

import com.brisavik.knsdk.guidance.knguidance.common.KNLocation

class KNHighwayRG_IC(aRgIdx: Int, aNodeName: String?, aLocation: KNLocation) : KNHighwayRG(aRgIdx, aNodeName, aLocation) {
    override fun highwayRGType(): KNHighwayRGType {
        return KNHighwayRGType.KNHighwayRGType_IC
    }

    override fun toString(): String {
        return "KNHighwayRG_IC : rgIdx($rgIdx), $nodeName"
    }
}
