/*
 * Stores the day and night fill and border colors for route lines and for each traffic level,
 * keeping every color as a hex string in one of thirty-two mutable properties. Callers can supply
 * colors as strings, packed Int colors or IntArray components. The Int and IntArray constructors
 * and setters convert their input through toColorHex and toHexColor and then write the same String
 * properties, so readers only ever see text. Each setter replaces one group of four values at
 * once: day, day border, night and night border. There is no other state and no required call
 * order; a later setter simply overwrites its group's earlier values.
 */
package com.brisavik.knsdk.map.knmapview.options

import android.graphics.Color
import com.brisavik.knsdk.routecolor.parseColorComponents
import com.brisavik.knsdk.routecolor.toColorHex
import com.brisavik.knsdk.routecolor.toHexColor

/**
 * Every property is a var, so an instance can be changed in place after construction, and the
 * data-class equals, hashCode, copy and toString cover all thirty-two. Defaults are six lowercase
 * hex digits with no leading '#'. The smooth and unknown groups start with the same values as the
 * drive route line and blocked groups, but each is its own field, so changing one leaves its twin
 * as it was. Because the properties are mutable, an instance used as a hash key gets a different
 * hash once any color is set.
 */
data class KNRouteColor(
    var driveRouteLineDay: String = "4088ea",
    var driveRouteLineDayBorder: String = "2459a0",
    var driveRouteLineNight: String = "5699f3",
    var driveRouteLineNightBorder: String = "23487a",
    var heavyTrafficDay: String = "db3c3c",
    var heavyTrafficDayBorder: String = "8f1f1f",
    var heavyTrafficNight: String = "e03838",
    var heavyTrafficNightBorder: String = "5b1c1c",
    var congestedTrafficDay: String = "e27930",
    var congestedTrafficDayBorder: String = "82471e",
    var congestedTrafficNight: String = "e25b25",
    var congestedTrafficNightBorder: String = "602e1b",
    var lightTrafficDay: String = "ffdc25",
    var lightTrafficDayBorder: String = "7e6908",
    var lightTrafficNight: String = "f5e93b",
    var lightTrafficNightBorder: String = "847f18",
    var smoothTrafficDay: String = "4088ea",
    var smoothTrafficDayBorder: String = "2459a0",
    var smoothTrafficNight: String = "5699f3",
    var smoothTrafficNightBorder: String = "23487a",
    var unknownTrafficDay: String = "c4c8ce",
    var unknownTrafficDayBorder: String = "75787d",
    var unknownTrafficNight: String = "d8d8d8",
    var unknownTrafficNightBorder: String = "565656",
    var blockedTrafficDay: String = "c4c8ce",
    var blockedTrafficDayBorder: String = "75787d",
    var blockedTrafficNight: String = "d8d8d8",
    var blockedTrafficNightBorder: String = "565656",
    var alternativeDay: String = "7d7e92",
    var alternativeDayBorder: String = "54545c",
    var alternativeNight: String = "455782",
    var alternativeNightBorder: String = "6c80af"
) {
    // Takes packed colors and turns each into a string with toColorHex before delegating to the
    // primary constructor. Its defaults reuse the primary defaults' digits with a '#' added,
    // because Color.parseColor needs that prefix; for example "#4088ea" parses to an opaque int
    // whose alpha byte is 0xFF. Argument type decides which constructor runs, and all thirty-two
    // parameters here are Int, so one call cannot mix String and Int colors. To build a mixed set,
    // construct first and then call the setters.
    constructor(
        driveRouteLineDay: Int = Color.parseColor("#4088ea"),
        driveRouteLineDayBorder: Int = Color.parseColor("#2459a0"),
        driveRouteLineNight: Int = Color.parseColor("#5699f3"),
        driveRouteLineNightBorder: Int = Color.parseColor("#23487a"),
        heavyTrafficDay: Int = Color.parseColor("#db3c3c"),
        heavyTrafficDayBorder: Int = Color.parseColor("#8f1f1f"),
        heavyTrafficNight: Int = Color.parseColor("#e03838"),
        heavyTrafficNightBorder: Int = Color.parseColor("#5b1c1c"),
        congestedTrafficDay: Int = Color.parseColor("#e27930"),
        congestedTrafficDayBorder: Int = Color.parseColor("#82471e"),
        congestedTrafficNight: Int = Color.parseColor("#e25b25"),
        congestedTrafficNightBorder: Int = Color.parseColor("#602e1b"),
        lightTrafficDay: Int = Color.parseColor("#ffdc25"),
        lightTrafficDayBorder: Int = Color.parseColor("#7e6908"),
        lightTrafficNight: Int = Color.parseColor("#f5e93b"),
        lightTrafficNightBorder: Int = Color.parseColor("#847f18"),
        smoothTrafficDay: Int = Color.parseColor("#4088ea"),
        smoothTrafficDayBorder: Int = Color.parseColor("#2459a0"),
        smoothTrafficNight: Int = Color.parseColor("#5699f3"),
        smoothTrafficNightBorder: Int = Color.parseColor("#23487a"),
        unknownTrafficDay: Int = Color.parseColor("#c4c8ce"),
        unknownTrafficDayBorder: Int = Color.parseColor("#75787d"),
        unknownTrafficNight: Int = Color.parseColor("#d8d8d8"),
        unknownTrafficNightBorder: Int = Color.parseColor("#565656"),
        blockedTrafficDay: Int = Color.parseColor("#c4c8ce"),
        blockedTrafficDayBorder: Int = Color.parseColor("#75787d"),
        blockedTrafficNight: Int = Color.parseColor("#d8d8d8"),
        blockedTrafficNightBorder: Int = Color.parseColor("#565656"),
        alternativeDay: Int = Color.parseColor("#7d7e92"),
        alternativeDayBorder: Int = Color.parseColor("#54545c"),
        alternativeNight: Int = Color.parseColor("#455782"),
        alternativeNightBorder: Int = Color.parseColor("#6c80af"),
    ) : this(
        driveRouteLineDay = driveRouteLineDay.toColorHex(),
        driveRouteLineDayBorder = driveRouteLineDayBorder.toColorHex(),
        driveRouteLineNight = driveRouteLineNight.toColorHex(),
        driveRouteLineNightBorder = driveRouteLineNightBorder.toColorHex(),
        heavyTrafficDay = heavyTrafficDay.toColorHex(),
        heavyTrafficDayBorder = heavyTrafficDayBorder.toColorHex(),
        heavyTrafficNight = heavyTrafficNight.toColorHex(),
        heavyTrafficNightBorder = heavyTrafficNightBorder.toColorHex(),
        congestedTrafficDay = congestedTrafficDay.toColorHex(),
        congestedTrafficDayBorder = congestedTrafficDayBorder.toColorHex(),
        congestedTrafficNight = congestedTrafficNight.toColorHex(),
        congestedTrafficNightBorder = congestedTrafficNightBorder.toColorHex(),
        lightTrafficDay = lightTrafficDay.toColorHex(),
        lightTrafficDayBorder = lightTrafficDayBorder.toColorHex(),
        lightTrafficNight = lightTrafficNight.toColorHex(),
        lightTrafficNightBorder = lightTrafficNightBorder.toColorHex(),
        smoothTrafficDay = smoothTrafficDay.toColorHex(),
        smoothTrafficDayBorder = smoothTrafficDayBorder.toColorHex(),
        smoothTrafficNight = smoothTrafficNight.toColorHex(),
        smoothTrafficNightBorder = smoothTrafficNightBorder.toColorHex(),
        unknownTrafficDay = unknownTrafficDay.toColorHex(),
        unknownTrafficDayBorder = unknownTrafficDayBorder.toColorHex(),
        unknownTrafficNight = unknownTrafficNight.toColorHex(),
        unknownTrafficNightBorder = unknownTrafficNightBorder.toColorHex(),
        blockedTrafficDay = blockedTrafficDay.toColorHex(),
        blockedTrafficDayBorder = blockedTrafficDayBorder.toColorHex(),
        blockedTrafficNight = blockedTrafficNight.toColorHex(),
        blockedTrafficNightBorder = blockedTrafficNightBorder.toColorHex(),
        alternativeDay = alternativeDay.toColorHex(),
        alternativeDayBorder = alternativeDayBorder.toColorHex(),
        alternativeNight = alternativeNight.toColorHex(),
        alternativeNightBorder = alternativeNightBorder.toColorHex()
    )

    // Takes each color as an IntArray, converts it with toHexColor, and then delegates to the
    // primary constructor. The defaults come from parseColorComponents on the same '#'-prefixed
    // literals, and Kotlin evaluates omitted default arguments on every call. So each default is
    // parsed and converted back to text each time this constructor runs without that argument.
    // Nothing here checks array length or component range; those limits are whatever toHexColor
    // enforces.
    constructor(
        driveRouteLineDay: IntArray = "#4088ea".parseColorComponents(),
        driveRouteLineDayBorder: IntArray = "#2459a0".parseColorComponents(),
        driveRouteLineNight: IntArray = "#5699f3".parseColorComponents(),
        driveRouteLineNightBorder: IntArray = "#23487a".parseColorComponents(),
        heavyTrafficDay: IntArray = "#db3c3c".parseColorComponents(),
        heavyTrafficDayBorder: IntArray = "#8f1f1f".parseColorComponents(),
        heavyTrafficNight: IntArray = "#e03838".parseColorComponents(),
        heavyTrafficNightBorder: IntArray = "#5b1c1c".parseColorComponents(),
        congestedTrafficDay: IntArray = "#e27930".parseColorComponents(),
        congestedTrafficDayBorder: IntArray = "#82471e".parseColorComponents(),
        congestedTrafficNight: IntArray = "#e25b25".parseColorComponents(),
        congestedTrafficNightBorder: IntArray = "#602e1b".parseColorComponents(),
        lightTrafficDay: IntArray = "#ffdc25".parseColorComponents(),
        lightTrafficDayBorder: IntArray = "#7e6908".parseColorComponents(),
        lightTrafficNight: IntArray = "#f5e93b".parseColorComponents(),
        lightTrafficNightBorder: IntArray = "#847f18".parseColorComponents(),
        smoothTrafficDay: IntArray = "#4088ea".parseColorComponents(),
        smoothTrafficDayBorder: IntArray = "#2459a0".parseColorComponents(),
        smoothTrafficNight: IntArray = "#5699f3".parseColorComponents(),
        smoothTrafficNightBorder: IntArray = "#23487a".parseColorComponents(),
        unknownTrafficDay: IntArray = "#c4c8ce".parseColorComponents(),
        unknownTrafficDayBorder: IntArray = "#75787d".parseColorComponents(),
        unknownTrafficNight: IntArray = "#d8d8d8".parseColorComponents(),
        unknownTrafficNightBorder: IntArray = "#565656".parseColorComponents(),
        blockedTrafficDay: IntArray = "#c4c8ce".parseColorComponents(),
        blockedTrafficDayBorder: IntArray = "#75787d".parseColorComponents(),
        blockedTrafficNight: IntArray = "#d8d8d8".parseColorComponents(),
        blockedTrafficNightBorder: IntArray = "#565656".parseColorComponents(),
        alternativeDay: IntArray = "#7d7e92".parseColorComponents(),
        alternativeDayBorder: IntArray = "#54545c".parseColorComponents(),
        alternativeNight: IntArray = "#455782".parseColorComponents(),
        alternativeNightBorder: IntArray = "#6c80af".parseColorComponents(),
    ) : this(
        driveRouteLineDay = driveRouteLineDay.toHexColor(),
        driveRouteLineDayBorder = driveRouteLineDayBorder.toHexColor(),
        driveRouteLineNight = driveRouteLineNight.toHexColor(),
        driveRouteLineNightBorder = driveRouteLineNightBorder.toHexColor(),
        heavyTrafficDay = heavyTrafficDay.toHexColor(),
        heavyTrafficDayBorder = heavyTrafficDayBorder.toHexColor(),
        heavyTrafficNight = heavyTrafficNight.toHexColor(),
        heavyTrafficNightBorder = heavyTrafficNightBorder.toHexColor(),
        congestedTrafficDay = congestedTrafficDay.toHexColor(),
        congestedTrafficDayBorder = congestedTrafficDayBorder.toHexColor(),
        congestedTrafficNight = congestedTrafficNight.toHexColor(),
        congestedTrafficNightBorder = congestedTrafficNightBorder.toHexColor(),
        lightTrafficDay = lightTrafficDay.toHexColor(),
        lightTrafficDayBorder = lightTrafficDayBorder.toHexColor(),
        lightTrafficNight = lightTrafficNight.toHexColor(),
        lightTrafficNightBorder = lightTrafficNightBorder.toHexColor(),
        smoothTrafficDay = smoothTrafficDay.toHexColor(),
        smoothTrafficDayBorder = smoothTrafficDayBorder.toHexColor(),
        smoothTrafficNight = smoothTrafficNight.toHexColor(),
        smoothTrafficNightBorder = smoothTrafficNightBorder.toHexColor(),
        unknownTrafficDay = unknownTrafficDay.toHexColor(),
        unknownTrafficDayBorder = unknownTrafficDayBorder.toHexColor(),
        unknownTrafficNight = unknownTrafficNight.toHexColor(),
        unknownTrafficNightBorder = unknownTrafficNightBorder.toHexColor(),
        blockedTrafficDay = blockedTrafficDay.toHexColor(),
        blockedTrafficDayBorder = blockedTrafficDayBorder.toHexColor(),
        blockedTrafficNight = blockedTrafficNight.toHexColor(),
        blockedTrafficNightBorder = blockedTrafficNightBorder.toHexColor(),
        alternativeDay = alternativeDay.toHexColor(),
        alternativeDayBorder = alternativeDayBorder.toHexColor(),
        alternativeNight = alternativeNight.toHexColor(),
        alternativeNightBorder = alternativeNightBorder.toHexColor()
    )

    // Replaces all four alternative-route colors at once. The strings are stored exactly as given,
    // with no parsing, so a value passed with a leading '#' or in upper case keeps that form,
    // unlike the defaults.
    fun setAlternativeColor(
        dayColor: String,
        dayColorBorder: String,
        nightColor: String,
        nightColorBorder: String
    ) {
        // Day and night values are independent, so changing only one mode still needs all four
        // arguments; pass the current properties back for the values that should stay.
        this.alternativeDay = dayColor
        this.alternativeDayBorder = dayColorBorder
        this.alternativeNight = nightColor
        this.alternativeNightBorder = nightColorBorder
    }

    // Sets the blocked-traffic group verbatim. Its defaults match the unknown-traffic group, but
    // this call touches only the blocked fields.
    fun setBlockedTrafficColor(
        dayColor: String,
        dayColorBorder: String,
        nightColor: String,
        nightColorBorder: String
    ) {
        // The unknownTraffic fields keep their own values after these four assignments.
        this.blockedTrafficDay = dayColor
        this.blockedTrafficDayBorder = dayColorBorder
        this.blockedTrafficNight = nightColor
        this.blockedTrafficNightBorder = nightColorBorder
    }

    // Stores the congested-traffic colors unchanged. No check that the text is a valid color
    // happens here, so a malformed string is accepted and kept.
    fun setCongestedTrafficColor(
        dayColor: String,
        dayColorBorder: String,
        nightColor: String,
        nightColorBorder: String
    ) {
        this.congestedTrafficDay = dayColor
        this.congestedTrafficDayBorder = dayColorBorder
        this.congestedTrafficNight = nightColor
        this.congestedTrafficNightBorder = nightColorBorder
    }

    // Overwrites the drive route line colors. The smooth-traffic group starts with identical
    // defaults but is not updated by this call, so set both groups if they must stay matching.
    fun setDriveRouteLineColor(
        dayColor: String,
        dayColorBorder: String,
        nightColor: String,
        nightColorBorder: String
    ) {
        this.driveRouteLineDay = dayColor
        this.driveRouteLineDayBorder = dayColorBorder
        this.driveRouteLineNight = nightColor
        this.driveRouteLineNightBorder = nightColorBorder
    }

    // Sets the heavy-traffic group. Positional callers must keep the parameter order: day fill,
    // day border, night fill, night border.
    fun setHeavyTrafficColor(
        dayColor: String,
        dayColorBorder: String,
        nightColor: String,
        nightColorBorder: String
    ) {
        this.heavyTrafficDay = dayColor
        this.heavyTrafficDayBorder = dayColorBorder
        this.heavyTrafficNight = nightColor
        this.heavyTrafficNightBorder = nightColorBorder
    }

    // Like the other String setters, this stores its four arguments unchanged and returns nothing,
    // so any validation has to happen before the call.
    fun setLightTrafficColor(
        dayColor: String,
        dayColorBorder: String,
        nightColor: String,
        nightColorBorder: String
    ) {
        this.lightTrafficDay = dayColor
        this.lightTrafficDayBorder = dayColorBorder
        this.lightTrafficNight = nightColor
        this.lightTrafficNightBorder = nightColorBorder
    }

    // Sets the smooth-traffic group only; driveRouteLine fields are left alone even though their
    // defaults are the same.
    fun setSmoothTrafficColor(
        dayColor: String,
        dayColorBorder: String,
        nightColor: String,
        nightColorBorder: String
    ) {
        this.smoothTrafficDay = dayColor
        this.smoothTrafficDayBorder = dayColorBorder
        this.smoothTrafficNight = nightColor
        this.smoothTrafficNightBorder = nightColorBorder
    }

    // Writes the four unknownTraffic fields from the given strings, leaving the blocked group
    // untouched.
    fun setUnKnownTrafficColor(
        dayColor: String,
        dayColorBorder: String,
        nightColor: String,
        nightColorBorder: String
    ) {
        this.unknownTrafficDay = dayColor
        this.unknownTrafficDayBorder = dayColorBorder
        this.unknownTrafficNight = nightColor
        this.unknownTrafficNightBorder = nightColorBorder
    }

    // A call with four Int arguments resolves to this overload instead of the String one. Each
    // packed color goes through toColorHex before storage, so callers holding Color ints need not
    // format strings themselves.
    fun setAlternativeColor(
        dayColor: Int,
        dayColorBorder: Int,
        nightColor: Int,
        nightColorBorder: Int
    ) {
        // The conversions run one after another. If toColorHex throws on a later argument, the
        // fields assigned before it already hold new values while the rest keep their old ones.
        this.alternativeDay = dayColor.toColorHex()
        this.alternativeDayBorder = dayColorBorder.toColorHex()
        this.alternativeNight = nightColor.toColorHex()
        this.alternativeNightBorder = nightColorBorder.toColorHex()
    }

    // Converts each blocked-traffic int with toColorHex and stores the four results in the same
    // fields as the String overload.
    fun setBlockedTrafficColor(
        dayColor: Int,
        dayColorBorder: Int,
        nightColor: Int,
        nightColorBorder: Int
    ) {
        this.blockedTrafficDay = dayColor.toColorHex()
        this.blockedTrafficDayBorder = dayColorBorder.toColorHex()
        this.blockedTrafficNight = nightColor.toColorHex()
        this.blockedTrafficNightBorder = nightColorBorder.toColorHex()
    }

    // For example, passing Color.parseColor("#e27930") as dayColor stores toColorHex's text for
    // that int in congestedTrafficDay. Whether that text equals the primary default "e27930"
    // depends on the format toColorHex produces.
    fun setCongestedTrafficColor(
        dayColor: Int,
        dayColorBorder: Int,
        nightColor: Int,
        nightColorBorder: Int
    ) {
        this.congestedTrafficDay = dayColor.toColorHex()
        this.congestedTrafficDayBorder = dayColorBorder.toColorHex()
        this.congestedTrafficNight = nightColor.toColorHex()
        this.congestedTrafficNightBorder = nightColorBorder.toColorHex()
    }

    // Int version of the drive route line setter; the resulting strings replace any value set
    // earlier through the String or IntArray overloads.
    fun setDriveRouteLineColor(
        dayColor: Int,
        dayColorBorder: Int,
        nightColor: Int,
        nightColorBorder: Int
    ) {
        this.driveRouteLineDay = dayColor.toColorHex()
        this.driveRouteLineDayBorder = dayColorBorder.toColorHex()
        this.driveRouteLineNight = nightColor.toColorHex()
        this.driveRouteLineNightBorder = nightColorBorder.toColorHex()
    }

    // Heavy-traffic colors given as packed ints, converted one by one in parameter order.
    fun setHeavyTrafficColor(
        dayColor: Int,
        dayColorBorder: Int,
        nightColor: Int,
        nightColorBorder: Int
    ) {
        this.heavyTrafficDay = dayColor.toColorHex()
        this.heavyTrafficDayBorder = dayColorBorder.toColorHex()
        this.heavyTrafficNight = nightColor.toColorHex()
        this.heavyTrafficNightBorder = nightColorBorder.toColorHex()
    }

    // Converts and stores the light-traffic day and night pairs; alpha handling, if any, is left
    // to toColorHex.
    fun setLightTrafficColor(
        dayColor: Int,
        dayColorBorder: Int,
        nightColor: Int,
        nightColorBorder: Int
    ) {
        this.lightTrafficDay = dayColor.toColorHex()
        this.lightTrafficDayBorder = dayColorBorder.toColorHex()
        this.lightTrafficNight = nightColor.toColorHex()
        this.lightTrafficNightBorder = nightColorBorder.toColorHex()
    }

    // Same conversion path as the other Int setters, writing only the smooth-traffic fields.
    fun setSmoothTrafficColor(
        dayColor: Int,
        dayColorBorder: Int,
        nightColor: Int,
        nightColorBorder: Int
    ) {
        this.smoothTrafficDay = dayColor.toColorHex()
        this.smoothTrafficDayBorder = dayColorBorder.toColorHex()
        this.smoothTrafficNight = nightColor.toColorHex()
        this.smoothTrafficNightBorder = nightColorBorder.toColorHex()
    }

    // Int overload writing the four unknownTraffic fields through toColorHex.
    fun setUnKnownTrafficColor(
        dayColor: Int,
        dayColorBorder: Int,
        nightColor: Int,
        nightColorBorder: Int
    ) {
        this.unknownTrafficDay = dayColor.toColorHex()
        this.unknownTrafficDayBorder = dayColorBorder.toColorHex()
        this.unknownTrafficNight = nightColor.toColorHex()
        this.unknownTrafficNightBorder = nightColorBorder.toColorHex()
    }

    // A call with four IntArray arguments lands here. Each array is turned into a string with
    // toHexColor, matching what the IntArray constructor does for the same field.
    fun setAlternativeColor(
        dayColor: IntArray,
        dayColorBorder: IntArray,
        nightColor: IntArray,
        nightColorBorder: IntArray
    ) {
        // As with the Int setters, a throw from toHexColor on a later array leaves the earlier
        // fields already updated, so the group can end up partly changed.
        this.alternativeDay = dayColor.toHexColor()
        this.alternativeDayBorder = dayColorBorder.toHexColor()
        this.alternativeNight = nightColor.toHexColor()
        this.alternativeNightBorder = nightColorBorder.toHexColor()
    }

    // Blocked-traffic colors as component arrays, each converted with toHexColor before storage.
    fun setBlockedTrafficColor(
        dayColor: IntArray,
        dayColorBorder: IntArray,
        nightColor: IntArray,
        nightColorBorder: IntArray
    ) {
        this.blockedTrafficDay = dayColor.toHexColor()
        this.blockedTrafficDayBorder = dayColorBorder.toHexColor()
        this.blockedTrafficNight = nightColor.toHexColor()
        this.blockedTrafficNightBorder = nightColorBorder.toHexColor()
    }

    // Writes the four congested-traffic fields from arrays. The arrays themselves are not stored,
    // so changing them after the call has no effect here.
    fun setCongestedTrafficColor(
        dayColor: IntArray,
        dayColorBorder: IntArray,
        nightColor: IntArray,
        nightColorBorder: IntArray
    ) {
        this.congestedTrafficDay = dayColor.toHexColor()
        this.congestedTrafficDayBorder = dayColorBorder.toHexColor()
        this.congestedTrafficNight = nightColor.toHexColor()
        this.congestedTrafficNightBorder = nightColorBorder.toHexColor()
    }

    // Array version of the drive route line setter. It replaces day, day border, night and night
    // border together.
    fun setDriveRouteLineColor(
        dayColor: IntArray,
        dayColorBorder: IntArray,
        nightColor: IntArray,
        nightColorBorder: IntArray
    ) {
        this.driveRouteLineDay = dayColor.toHexColor()
        this.driveRouteLineDayBorder = dayColorBorder.toHexColor()
        this.driveRouteLineNight = nightColor.toHexColor()
        this.driveRouteLineNightBorder = nightColorBorder.toHexColor()
    }

    // Converts the heavy-traffic arrays in parameter order and overwrites that group.
    fun setHeavyTrafficColor(
        dayColor: IntArray,
        dayColorBorder: IntArray,
        nightColor: IntArray,
        nightColorBorder: IntArray
    ) {
        this.heavyTrafficDay = dayColor.toHexColor()
        this.heavyTrafficDayBorder = dayColorBorder.toHexColor()
        this.heavyTrafficNight = nightColor.toHexColor()
        this.heavyTrafficNightBorder = nightColorBorder.toHexColor()
    }

    // Stores the light-traffic colors derived from the given arrays.
    fun setLightTrafficColor(
        dayColor: IntArray,
        dayColorBorder: IntArray,
        nightColor: IntArray,
        nightColorBorder: IntArray
    ) {
        this.lightTrafficDay = dayColor.toHexColor()
        this.lightTrafficDayBorder = dayColorBorder.toHexColor()
        this.lightTrafficNight = nightColor.toHexColor()
        this.lightTrafficNightBorder = nightColorBorder.toHexColor()
    }

    // Writes only the smooth-traffic fields from the converted arrays.
    fun setSmoothTrafficColor(
        dayColor: IntArray,
        dayColorBorder: IntArray,
        nightColor: IntArray,
        nightColorBorder: IntArray
    ) {
        this.smoothTrafficDay = dayColor.toHexColor()
        this.smoothTrafficDayBorder = dayColorBorder.toHexColor()
        this.smoothTrafficNight = nightColor.toHexColor()
        this.smoothTrafficNightBorder = nightColorBorder.toHexColor()
    }

    // Last array overload; it fills the four unknownTraffic fields through toHexColor, in the same
    // day, border, night, border order as every other setter.
    fun setUnKnownTrafficColor(
        dayColor: IntArray,
        dayColorBorder: IntArray,
        nightColor: IntArray,
        nightColorBorder: IntArray
    ) {
        this.unknownTrafficDay = dayColor.toHexColor()
        this.unknownTrafficDayBorder = dayColorBorder.toHexColor()
        this.unknownTrafficNight = nightColor.toHexColor()
        this.unknownTrafficNightBorder = nightColorBorder.toHexColor()
    }
}
