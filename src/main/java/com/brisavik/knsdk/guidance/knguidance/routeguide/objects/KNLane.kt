/*
 * Converts a list of route LaneInfo into KNLane_LaneInfo copies at construction, and keeps them
 * alongside the link index and location.
 */
package com.brisavik.knsdk.guidance.knguidance.routeguide.objects

import com.brisavik.knsdk.guidance.knguidance.common.KNLocation
import com.brisavik.knsdk.route.LaneInfo

class KNLane(internal val linkIdx: Int, val location: KNLocation, aLanes: List<LaneInfo>?) {
    var laneInfos : List<KNLane_LaneInfo>? = null

    init {
        // Null input leaves laneInfos null, while an empty list gives an empty list.
        aLanes?.let { it ->
            val newLaneInfos = arrayListOf<KNLane_LaneInfo>()
            for (aLaneInfo in aLanes) {
                newLaneInfos.add(KNLane_LaneInfo(aLaneInfo))
            }

            laneInfos = newLaneInfos.toList()
        }
    }
}
