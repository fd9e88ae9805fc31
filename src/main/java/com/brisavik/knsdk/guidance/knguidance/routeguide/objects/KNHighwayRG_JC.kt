/*
 * A junction point with no fields of its own; it reports the JC type, and its toString prints the
 * guide index and the node name.
 */
package com.brisavik.knsdk.guidance.knguidance.routeguide.objects

import com.brisavik.knsdk.guidance.knguidance.common.KNLocation

class KNHighwayRG_JC(aRgIdx: Int, aNodeName: String?, aLocation: KNLocation) : KNHighwayRG(aRgIdx, aNodeName, aLocation) {
    override fun highwayRGType(): KNHighwayRGType {
        return KNHighwayRGType.KNHighwayRGType_JC
    }

    override fun toString(): String {
        return "KNHighwayRG_JC : rgIdx($rgIdx), $nodeName"
    }
}
