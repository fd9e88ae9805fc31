/*
 * Holds default route line colors for each traffic state, for the plain drive route and for
 * alternative routes. Each has a day and a night version, each with a darker border color. Every
 * color is a three-element array of red, green and blue as fractions of 255, with no alpha. Each
 * color is tagged with RouteColorField under a name equal to the field name. ColorCache receives
 * the whole set when it is created.
 */
package com.brisavik.knsdk.routecolor

import com.brisavik.knsdk.common.util.ColorCache
import com.brisavik.knsdk.map.idl.RouteColorField
import com.brisavik.knsdk.map.knmapview.options.KNRouteColor

internal class RouteColorSet(val knRouteColor: KNRouteColor) {
    /**
     * Kotlin runs property initializers in declaration order, so when ColorCache receives this
     * set, the color fields below are not yet assigned.
     */
    val helper = ColorCache(this)
    /**
     * The day fill is 219, 60, 60 out of 255, with a darker border of 143, 31, 31. Night uses 224,
     * 56, 56, with a border of 91, 28, 28.
     */
    @field:RouteColorField(name = "heavyTrafficDay")
    val heavyTrafficDay = floatArrayOf(0.85882354F, 0.23529412F, 0.23529412F)
    @field:RouteColorField(name = "heavyTrafficNight")
    val heavyTrafficNight = floatArrayOf(0.8784314F, 0.21960784F, 0.21960784F)
    @field:RouteColorField(name = "heavyTrafficDayBorder")
    val heavyTrafficDayBorder = floatArrayOf(0.56078434F, 0.12156863F, 0.12156863F)
    @field:RouteColorField(name = "heavyTrafficNightBorder")
    val heavyTrafficNightBorder = floatArrayOf(0.35686275F, 0.10980392F, 0.10980392F)

    /**
     * The day fill is 226, 121, 48 out of 255; for example, 0.4745098 times 255 is 121.
     */
    @field:RouteColorField(name = "congestedTrafficDay")
    val congestedTrafficDay = floatArrayOf(0.8862745F, 0.4745098F, 0.1882353F)
    @field:RouteColorField(name = "congestedTrafficNight")
    val congestedTrafficNight = floatArrayOf(0.8862745F, 0.35686275F, 0.14509805F)
    @field:RouteColorField(name = "congestedTrafficDayBorder")
    val congestedTrafficDayBorder = floatArrayOf(0.50980395F, 0.2784314F, 0.11764706F)
    @field:RouteColorField(name = "congestedTrafficNightBorder")
    val congestedTrafficNightBorder = floatArrayOf(0.3764706F, 0.18039216F, 0.105882354F)

    /**
     * 1.0F is a full 255, so the day fill is 255, 220, 37.
     */
    @field:RouteColorField(name = "lightTrafficDay")
    val lightTrafficDay = floatArrayOf(1.0F, 0.8627451F, 0.14509805F)
    @field:RouteColorField(name = "lightTrafficNight")
    val lightTrafficNight = floatArrayOf(0.9607843F, 0.9137255F, 0.23137255F)
    @field:RouteColorField(name = "lightTrafficDayBorder")
    val lightTrafficDayBorder = floatArrayOf(0.49411765F, 0.4117647F, 0.03137255F)
    @field:RouteColorField(name = "lightTrafficNightBorder")
    val lightTrafficNightBorder = floatArrayOf(0.5176471F, 0.49803922F, 0.09411765F)

    /**
     * The day fill is 64, 136, 234 out of 255. The driveRouteLine fields repeat all four of these
     * values exactly.
     */
    @field:RouteColorField(name = "smoothTrafficDay")
    val smoothTrafficDay = floatArrayOf(0.2509804F, 0.53333336F, 0.91764706F)
    @field:RouteColorField(name = "smoothTrafficNight")
    val smoothTrafficNight = floatArrayOf(0.3372549F, 0.6F, 0.9529412F)
    @field:RouteColorField(name = "smoothTrafficDayBorder")
    val smoothTrafficDayBorder = floatArrayOf(0.14117648F, 0.34901962F, 0.627451F)
    @field:RouteColorField(name = "smoothTrafficNightBorder")
    val smoothTrafficNightBorder = floatArrayOf(0.13725491F, 0.28235295F, 0.47843137F)

    /**
     * These are separate arrays with the same values as the smoothTraffic fields, so changing the
     * contents of one leaves the other unchanged.
     */
    @field:RouteColorField(name = "driveRouteLineDay")
    val driveRouteLineDay = floatArrayOf(0.2509804F, 0.53333336F, 0.91764706F)
    @field:RouteColorField(name = "driveRouteLineNight")
    val driveRouteLineNight = floatArrayOf(0.3372549F, 0.6F, 0.9529412F)
    @field:RouteColorField(name = "driveRouteLineDayBorder")
    val driveRouteLineDayBorder = floatArrayOf(0.14117648F, 0.34901962F, 0.627451F)
    @field:RouteColorField(name = "driveRouteLineNightBorder")
    val driveRouteLineNightBorder = floatArrayOf(0.13725491F, 0.28235295F, 0.47843137F)

    /**
     * The day fill is a bluish gray of 196, 200, 206. The night fill is an even gray of 216, 216,
     * 216, with a border of 86, 86, 86.
     */
    @field:RouteColorField(name = "blockedTrafficDay")
    val blockedTrafficDay = floatArrayOf(0.76862746F, 0.78431374F, 0.80784315F)
    @field:RouteColorField(name = "blockedTrafficNight")
    val blockedTrafficNight = floatArrayOf(0.84705883F, 0.84705883F, 0.84705883F)
    @field:RouteColorField(name = "blockedTrafficDayBorder")
    val blockedTrafficDayBorder = floatArrayOf(0.45882353F, 0.47058824F, 0.49019608F)
    @field:RouteColorField(name = "blockedTrafficNightBorder")
    val blockedTrafficNightBorder = floatArrayOf(0.3372549F, 0.3372549F, 0.3372549F)

    /**
     * These hold the same values as the blockedTraffic fields, in separate arrays.
     */
    @field:RouteColorField(name = "unknownTrafficDay")
    val unknownTrafficDay = floatArrayOf(0.76862746F, 0.78431374F, 0.80784315F)
    @field:RouteColorField(name = "unknownTrafficNight")
    val unknownTrafficNight = floatArrayOf(0.84705883F, 0.84705883F, 0.84705883F)
    @field:RouteColorField(name = "unknownTrafficDayBorder")
    val unknownTrafficDayBorder = floatArrayOf(0.45882353F, 0.47058824F, 0.49019608F)
    @field:RouteColorField(name = "unknownTrafficNightBorder")
    val unknownTrafficNightBorder = floatArrayOf(0.3372549F, 0.3372549F, 0.3372549F)

    /**
     * The day fill is 125, 126, 146 out of 255, with a border of 84, 84, 92.
     */
    @field:RouteColorField(name = "alternativeDay")
    val alternativeDay = floatArrayOf(0.49019608F, 0.49411765F, 0.57254905F)
    @field:RouteColorField(name = "alternativeNight")
    val alternativeNight = floatArrayOf(0.42352942F, 0.5019608F, 0.6862745F)
    @field:RouteColorField(name = "alternativeDayBorder")
    val alternativeDayBorder = floatArrayOf(0.32941177F, 0.32941177F, 0.36078432F)
    @field:RouteColorField(name = "alternativeNightBorder")
    val alternativeNightBorder = floatArrayOf(0.27058825F, 0.34117648F, 0.50980395F)
}
