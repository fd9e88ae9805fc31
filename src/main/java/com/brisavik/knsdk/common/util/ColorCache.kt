/*
 * Maps a ColorType to one of the four colors of its group in a RouteColorSet. resolve first picks
 * the group by traffic kind and then indexes into it using the type's night and border flags.
 * ColorPalette is only another name for this class.
 */
package com.brisavik.knsdk.common.util

import com.brisavik.knsdk.routecolor.RouteColorSet

typealias ColorPalette = ColorCache

/**
 * Picks a route line colour from a colour set by traffic type, day or night, and fill or border.
 */
class ColorCache internal constructor(private val colorSet: RouteColorSet) {

    /**
     * isAlternative is already folded into aType by ColorType.fromCaseType.
     */
    internal fun resolve(aType: ColorType, isAlternative: Boolean): FloatArray {
        val set = colorSet
        // There is no else branch, so adding a ColorType value stops this from compiling until the
        // new value gets a group here.
        val group = when (aType) {
            ColorType.COLOR_DRIVE -> listOf(set.driveRouteLineDay, set.driveRouteLineNight, set.driveRouteLineDayBorder, set.driveRouteLineNightBorder)
            ColorType.COLOR_HEAVY_TRAFFIC -> listOf(set.heavyTrafficDay, set.heavyTrafficNight, set.heavyTrafficDayBorder, set.heavyTrafficNightBorder)
            ColorType.COLOR_CONGESTED_TRAFFIC -> listOf(set.congestedTrafficDay, set.congestedTrafficNight, set.congestedTrafficDayBorder, set.congestedTrafficNightBorder)
            ColorType.COLOR_LIGHT_TRAFFIC -> listOf(set.lightTrafficDay, set.lightTrafficNight, set.lightTrafficDayBorder, set.lightTrafficNightBorder)
            ColorType.COLOR_SMOOTH_TRAFFIC -> listOf(set.smoothTrafficDay, set.smoothTrafficNight, set.smoothTrafficDayBorder, set.smoothTrafficNightBorder)
            ColorType.COLOR_BLOCKED -> listOf(set.blockedTrafficDay, set.blockedTrafficNight, set.blockedTrafficDayBorder, set.blockedTrafficNightBorder)
            ColorType.COLOR_UNKNOWN -> listOf(set.unknownTrafficDay, set.unknownTrafficNight, set.unknownTrafficDayBorder, set.unknownTrafficNightBorder)
            ColorType.COLOR_ALTERNATIVE -> listOf(set.alternativeDay, set.alternativeNight, set.alternativeDayBorder, set.alternativeNightBorder)
        }
        // The index is 1 for night plus 2 for border, matching the list order day, night, day
        // border, night border; for example a night border color gives 1 + 2 = 3, the night border
        // entry.
        return group[(if (aType.isNight) 1 else 0) + (if (aType.drawType == DrawLineType.BORDER_COLOR) 2 else 0)]
    }
}
