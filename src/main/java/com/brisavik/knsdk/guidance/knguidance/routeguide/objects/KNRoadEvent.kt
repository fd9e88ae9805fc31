/*
 * Builds a road event at a given location with an optional icon, reading the needed fields out of
 * a RouteNotice once, at construction.
 */
package com.brisavik.knsdk.guidance.knguidance.routeguide.objects

import android.graphics.Bitmap
import com.brisavik.knsdk.common.util.IntPoint
import com.brisavik.knsdk.guidance.knguidance.common.KNLocation
import com.brisavik.knsdk.route.RouteNotice
import java.util.Calendar

/**
 * aRoadEventInfo is a plain constructor parameter, not a property, so the event keeps only the
 * fields read below.
 */
class KNRoadEvent(val location: KNLocation,  aRoadEventInfo: RouteNotice, val icon: Bitmap?) {
    internal val infoId : String = aRoadEventInfo.infoId
    val title : String = aRoadEventInfo.title
    val desc : String = aRoadEventInfo.desc
    /**
     * code holds the notice's level value.
     */
    val code : Int = aRoadEventInfo.level
    val type: Int = aRoadEventInfo.type
    val startTime : Calendar = aRoadEventInfo.startTime
    val endTime : Calendar = aRoadEventInfo.endTime
    val pos : IntPoint = aRoadEventInfo.pos

    /**
     * Only title, desc, location and icon appear here; infoId, code, type, the times and pos are
     * left out.
     */
    override fun toString(): String {
        return "KNRoadEvent title($title), desc($desc), location($location), icon($icon)"
    }
}
