/*
 * A rest area point that reports the RA type; its toString adds whether there is a rest room,
 * labelled in Korean, after the guide index and the node name.
 */
package com.brisavik.knsdk.guidance.knguidance.routeguide.objects

import com.brisavik.knsdk.guidance.knguidance.common.KNLocation

/**
 * A rest area; restRoomExist tells whether it has a rest room.
 */
class KNHighwayRG_RA(aRgIdx: Int, aNodeName: String?, aLocation: KNLocation, val restRoomExist: Boolean) : KNHighwayRG(aRgIdx, aNodeName, aLocation) {
    override fun highwayRGType(): KNHighwayRGType {
        return KNHighwayRGType.KNHighwayRGType_RA
    }

    override fun toString(): String {
        return "KNHighwayRG_RA : rgIdx($rgIdx), $nodeName, 화장실($restRoomExist)"
    }
}
