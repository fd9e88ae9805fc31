/*
 * Wraps a route PointInfo with its KNLocation, turning the raw numeric type into a
 * KNAroundInfoType and copying the id and position once at construction.
 */
package com.brisavik.knsdk.guidance.knguidance.routeguide.objects

import com.brisavik.knsdk.common.util.IntPoint
import com.brisavik.knsdk.guidance.knguidance.common.KNLocation
import com.brisavik.knsdk.route.PointInfo

class KNAroundInfo(val location: KNLocation, aAroundInfo: PointInfo) {
    /**
     * Type 0 maps to OilStation and 1 maps to CCTV; any other value, e.g. 5, becomes Unknown.
     */
    val infoType: KNAroundInfoType = when (aAroundInfo.type.toInt()) {
        0 -> KNAroundInfoType.KNAroundInfoType_OilStation
        1 -> KNAroundInfoType.KNAroundInfoType_CCTV
        else -> KNAroundInfoType.KNAroundInfoType_Unknown
    }

    val infoId: String = aAroundInfo.infoId

    val pos: IntPoint = aAroundInfo.pos

    override fun toString(): String {
        return "KNAroundInfo infoType($infoType), infoId($infoId), location($location)"
    }
}
