/*
 * Keeps the colors and widths used to draw a route on the map, plus a float-array copy of each
 * color for the GL renderer. KNMapRouteTheme holds three color groups: route line, stroke and
 * alternative route. Assigning a group through its setter stamps it with the theme id, attaches
 * the shared entity observer and converts its colors into GLToColor's arrays. Later single-color
 * edits reach entityObserver and overwrite just one array. Width, visibility and color-group
 * changes go to an optional KNRouteThemeStateObserver, keyed by the theme id, and BaseColor with
 * the companion factories supplies preset day and night themes.
 */
package com.brisavik.knsdk.map.uicustomsupport.renewal.theme.base

import android.graphics.Color
import com.brisavik.knsdk.map.knmapview.idl.KNRouteThemeStateObserver
import com.brisavik.knsdk.map.uicustomsupport.renewal.theme.base.converter.KNRouteColorToGLCode
import com.brisavik.knsdk.map.uicustomsupport.renewal.theme.base.entity.KNAlterRouteInfo
import com.brisavik.knsdk.map.uicustomsupport.renewal.theme.base.entity.KNRouteColors
import com.brisavik.knsdk.map.uicustomsupport.renewal.theme.base.entity.idl.KNColorEntityStateObserver

/**
 * The primary constructor builds default color groups tied to this instance's id and converts them
 * in the init block. The secondary constructor then replaces them with caller-supplied groups.
 */
class KNMapRouteTheme() {
    /**
     * Set by the companion factories: true in driveNight and trafficNight, false in driveDay and
     * trafficDay.
     */
    internal var isNight : Boolean = false
    internal var isDummy : Boolean = false

    /**
     * Identity hash of this instance, fixed for its lifetime. It is written as themeId into every
     * color group so entityObserver can drop updates tagged with another theme's id, and it is
     * passed with every state observer notification.
     */
    val id: Int = System.identityHashCode(this)

    /**
     * Holds one GL color array per traffic category for both the route line and its stroke, plus
     * alternative-route and blank arrays. The arrays are indexed by the type constants in the
     * companion, and the outer theme keeps one instance in glColorInfo.
     */
    class GLToColor {
        companion object {
            /**
             * Reverse lookup that returns the line type constant whose stored line array equals
             * floatArray. Categories are tried in the order normal, moderate, heavy, very heavy,
             * unknown, blocked, alternative, and the first equal one wins. So when two categories
             * hold the same values, as in driveDay where all six line colors come from one
             * constant, the result is NORMAL. Stroke arrays are not searched.
             */
            fun findGlColorToType(floatArray: FloatArray, glToColor: GLToColor): Int{
                // Per-entry match flags for the first three entries. Equal length alone does not
                // count as a match, so an input shorter than three entries leaves a flag false and
                // never matches, and two empty arrays do not match either.
                var glLine = booleanArrayOf(false, false, false)
                if (floatArray.size == glToColor.normalLineArray.size){
                    for (i in floatArray.indices){
                        glLine[i] = glToColor.normalLineArray[i] == floatArray[i]
                    }

                    if (glLine[0] && glLine[1] && glLine[2]){
                        return NORMAL
                    }
                }
                // Flags are cleared before each category so a partial match from the previous
                // category cannot carry over.
                glLine[0] = false
                glLine[1] = false
                glLine[2] = false
                if (floatArray.size == glToColor.trafficJamModerateLineArray.size){
                    for (i in floatArray.indices){
                        glLine[i] = glToColor.trafficJamModerateLineArray[i] == floatArray[i]
                    }

                    if (glLine[0] && glLine[1] && glLine[2]){
                        return MODERATE
                    }
                }
                glLine[0] = false
                glLine[1] = false
                glLine[2] = false
                if (floatArray.size == glToColor.trafficJamHeavyLineArray.size){
                    for (i in floatArray.indices){
                        glLine[i] = glToColor.trafficJamHeavyLineArray[i] == floatArray[i]
                    }

                    if (glLine[0] && glLine[1] && glLine[2]){
                        return HEAVY
                    }
                }
                glLine[0] = false
                glLine[1] = false
                glLine[2] = false
                if (floatArray.size == glToColor.trafficJamVeryHeavyLineArray.size){
                    for (i in floatArray.indices){
                        glLine[i] = glToColor.trafficJamVeryHeavyLineArray[i] == floatArray[i]
                    }

                    if (glLine[0] && glLine[1] && glLine[2]){
                        return VERY_HEAVY
                    }
                }
                glLine[0] = false
                glLine[1] = false
                glLine[2] = false
                if (floatArray.size == glToColor.unknownLineArray.size){
                    for (i in floatArray.indices){
                        glLine[i] = glToColor.unknownLineArray[i] == floatArray[i]
                    }

                    if (glLine[0] && glLine[1] && glLine[2]){
                        return UNKNOWN
                    }
                }
                glLine[0] = false
                glLine[1] = false
                glLine[2] = false
                if (floatArray.size == glToColor.blockedLineArray.size){
                    for (i in floatArray.indices){
                        glLine[i] = glToColor.blockedLineArray[i] == floatArray[i]
                    }

                    if (glLine[0] && glLine[1] && glLine[2]){
                        return BLOCKED
                    }
                }
                glLine[0] = false
                glLine[1] = false
                glLine[2] = false
                if (floatArray.size == glToColor.alterLineArray.size){
                    for (i in floatArray.indices){
                        glLine[i] = glToColor.alterLineArray[i] == floatArray[i]
                    }

                    if (glLine[0] && glLine[1] && glLine[2]){
                        return ALTER
                    }
                }
                // Reached when no category matched, including every input shorter than three
                // entries; UNKNOWN is 8.
                return UNKNOWN
            }

            /**
             * Maps a traffic level code to a type constant: 4 normal, 3 moderate, 2 heavy, 1 very
             * heavy, 0 unknown, 5 blocked, -1 blank, taking the stroke variant when isStroke is
             * set. Any other code, for example 7, falls through to ALTER or ALTER_STROKE. Example:
             * matchedType(2, true) returns HEAVY_STROKE, which is 5.
             */
            fun matchedType(trafficType: Int, isStroke: Boolean): Int {
                when(trafficType){
                    4 -> {
                        return if (isStroke) NORMAL_STROKE else NORMAL
                    }
                    3 -> {
                        return if (isStroke) MODERATE_STROKE else MODERATE
                    }
                    2 -> {
                        return if (isStroke) HEAVY_STROKE else HEAVY
                    }
                    1 -> {
                        return if (isStroke) VERY_HEAVY_STROKE else VERY_HEAVY
                    }
                    0 -> {
                        return if (isStroke) UNKNOWN_STROKE else UNKNOWN
                    }
                    5 -> {
                        return if (isStroke) BLOCKED_STROKE else BLOCKED
                    }
                    -1 -> {
                        return if (isStroke) BLANK_STROKE else BLANK
                    }
                }
                return if (isStroke) ALTER_STROKE else ALTER
            }

            /**
             * Each category has an even value for its line and the next odd value for its stroke.
             * Values 0 to 13 are therefore the same codes entityObserver switches on, while 14 and
             * 15 both resolve to blankArray in findColorArray.
             */
            val NORMAL = 0
            val NORMAL_STROKE = 1
            val MODERATE = 2
            val MODERATE_STROKE = 3
            val HEAVY = 4
            val HEAVY_STROKE = 5
            val VERY_HEAVY = 6
            val VERY_HEAVY_STROKE = 7
            val UNKNOWN = 8
            val UNKNOWN_STROKE = 9
            val BLOCKED = 10
            val BLOCKED_STROKE = 11
            val ALTER = 12
            val ALTER_STROKE = 13
            val BLANK = 14
            val BLANK_STROKE = 15
        }

        // The traffic line arrays start empty and are filled by init or glTrafficLineColorUpdate.
        // Before that, findColorArray returns a zero-length array for these categories.
        private var trafficJamVeryHeavyLineArray: FloatArray = FloatArray(0)
            get() = field
            set(value) {
                field = value
            }
        private var trafficJamHeavyLineArray: FloatArray = FloatArray(0)
            get() = field
            set(value) {
                field = value
            }
        private var trafficJamModerateLineArray: FloatArray = FloatArray(0)
            get() = field
            set(value) {
                field = value
            }
        private var normalLineArray: FloatArray = FloatArray(0)
            get() = field
            set(value) {
                field = value
            }
        private var unknownLineArray: FloatArray = FloatArray(0)
            get() = field
            set(value) {
                field = value
            }
        private var blockedLineArray: FloatArray = FloatArray(0)
            get() = field
            set(value) {
                field = value
            }
        // Stroke counterparts of the line arrays above, written only from the stroke color group
        // or from odd entity update codes.
        private var trafficJamVeryHeavyStrokeArray: FloatArray = FloatArray(0)
            get() = field
            set(value) {
                field = value
            }
        private var trafficJamHeavyStrokeArray: FloatArray = FloatArray(0)
            get() = field
            set(value) {
                field = value
            }
        private var trafficJamModerateStrokeArray: FloatArray = FloatArray(0)
            get() = field
            set(value) {
                field = value
            }
        private var normalStrokeArray: FloatArray = FloatArray(0)
            get() = field
            set(value) {
                field = value
            }
        private var unknownStrokeArray: FloatArray = FloatArray(0)
            get() = field
            set(value) {
                field = value
            }
        private var blockedStrokeArray: FloatArray = FloatArray(0)
            get() = field
            set(value) {
                field = value
            }
        // Alternative-route arrays, written by glAlterColorUpdate or by entity update codes 12 and
        // 13.
        private var alterLineArray: FloatArray = FloatArray(0)
            get() = field
            set(value) {
                field = value
            }
        private var alterStrokeArray: FloatArray = FloatArray(0)
            get() = field
            set(value) {
                field = value
            }
        // Returned for both BLANK types. It is the only array with a non-empty default, and each
        // of the three update methods below replaces it with the conversion of color 0.
        private var blankArray : FloatArray = floatArrayOf(0.0f, 0.0f, 0.0f)
            get() = field
            set(value) {
                field = value
            }

        // Two instances are equal when all fourteen line and stroke arrays match element by
        // element; blankArray is not compared. Each loop walks the indices of other's array, and
        // the method returns false as soon as one group differs. KNMapRouteTheme.equals is built
        // on this comparison.
        override fun equals(other: Any?): Boolean {
            val glToColor = other as? GLToColor
            if (glToColor != null){
                var eqBoolean = true
                for (i1 in glToColor.normalLineArray.indices){
                    if (normalLineArray[i1] != glToColor.normalLineArray[i1]) {
                        eqBoolean = false
                    }
                }
                if (!eqBoolean)return eqBoolean
                for (i1 in glToColor.normalStrokeArray.indices){
                    if (normalStrokeArray[i1] != glToColor.normalStrokeArray[i1]) {
                        eqBoolean = false
                    }
                }
                if (!eqBoolean)return eqBoolean
                for (i1 in glToColor.trafficJamModerateLineArray.indices){
                    if (trafficJamModerateLineArray[i1] != glToColor.trafficJamModerateLineArray[i1]) {
                        eqBoolean = false
                    }
                }
                if (!eqBoolean)return eqBoolean
                for (i1 in glToColor.trafficJamModerateStrokeArray.indices){
                    if (trafficJamModerateStrokeArray[i1] != glToColor.trafficJamModerateStrokeArray[i1]) {
                        eqBoolean = false
                    }
                }
                if (!eqBoolean)return eqBoolean
                for (i1 in glToColor.trafficJamHeavyLineArray.indices){
                    if (trafficJamHeavyLineArray[i1] != glToColor.trafficJamHeavyLineArray[i1]) {
                        eqBoolean = false
                    }
                }
                if (!eqBoolean)return eqBoolean
                for (i1 in glToColor.trafficJamHeavyStrokeArray.indices){
                    if (trafficJamHeavyStrokeArray[i1] != glToColor.trafficJamHeavyStrokeArray[i1]) {
                        eqBoolean = false
                    }
                }
                if (!eqBoolean)return eqBoolean
                for (i1 in glToColor.trafficJamVeryHeavyLineArray.indices){
                    if (trafficJamVeryHeavyLineArray[i1] != glToColor.trafficJamVeryHeavyLineArray[i1]) {
                        eqBoolean = false
                    }
                }
                if (!eqBoolean)return eqBoolean
                for (i1 in glToColor.trafficJamVeryHeavyStrokeArray.indices){
                    if (trafficJamVeryHeavyStrokeArray[i1] != glToColor.trafficJamVeryHeavyStrokeArray[i1]) {
                        eqBoolean = false
                    }
                }
                if (!eqBoolean)return eqBoolean
                for (i1 in glToColor.unknownLineArray.indices){
                    if (unknownLineArray[i1] != glToColor.unknownLineArray[i1]) {
                        eqBoolean = false
                    }
                }
                if (!eqBoolean)return eqBoolean
                for (i1 in glToColor.unknownStrokeArray.indices){
                    if (unknownStrokeArray[i1] != glToColor.unknownStrokeArray[i1]) {
                        eqBoolean = false
                    }
                }
                if (!eqBoolean)return eqBoolean
                for (i1 in glToColor.blockedLineArray.indices){
                    if (blockedLineArray[i1] != glToColor.blockedLineArray[i1]) {
                        eqBoolean = false
                    }
                }
                if (!eqBoolean)return eqBoolean
                for (i1 in glToColor.blockedStrokeArray.indices){
                    if (blockedStrokeArray[i1] != glToColor.blockedStrokeArray[i1]) {
                        eqBoolean = false
                    }
                }
                if (!eqBoolean)return eqBoolean
                for (i1 in glToColor.alterLineArray.indices){
                    if (alterLineArray[i1] != glToColor.alterLineArray[i1]) {
                        eqBoolean = false
                    }
                }
                if (!eqBoolean)return eqBoolean
                for (i1 in glToColor.alterStrokeArray.indices){
                    if (alterStrokeArray[i1] != glToColor.alterStrokeArray[i1]) {
                        eqBoolean = false
                    }
                }
                return eqBoolean
            }
            return false
        }

        // Returns the identity hash inherited from Any; it is not derived from the arrays.
        override fun hashCode(): Int {
            return super.hashCode()
        }

        // With isMatched true, type is read as a traffic level code and converted by matchedType,
        // so findColorArray(3, false) returns the moderate line array. With isMatched false, type
        // must already be a type constant, so findColorArray(3, false, false) returns the moderate
        // stroke array. The stored array itself is returned, so writing into it changes this
        // instance.
        fun findColorArray(type: Int, isStroke: Boolean, isMatched : Boolean = true): FloatArray {
            var mType = if (isMatched) matchedType(type, isStroke) else type
            when(mType){
                NORMAL -> {
                    return normalLineArray
                }
                NORMAL_STROKE -> {
                    return normalStrokeArray
                }
                MODERATE -> {
                    return trafficJamModerateLineArray
                }
                MODERATE_STROKE -> {
                    return trafficJamModerateStrokeArray
                }
                HEAVY -> {
                    return trafficJamHeavyLineArray
                }
                HEAVY_STROKE -> {
                    return trafficJamHeavyStrokeArray
                }
                VERY_HEAVY -> {
                    return trafficJamVeryHeavyLineArray
                }
                VERY_HEAVY_STROKE -> {
                    return trafficJamVeryHeavyStrokeArray
                }
                UNKNOWN -> {
                    return unknownLineArray
                }
                UNKNOWN_STROKE -> {
                    return unknownStrokeArray
                }
                BLOCKED -> {
                    return blockedLineArray
                }
                BLOCKED_STROKE -> {
                    return blockedStrokeArray
                }
                ALTER -> {
                    return alterLineArray
                }
                ALTER_STROKE -> {
                    return alterStrokeArray
                }
                BLANK,
                BLANK_STROKE -> {
                    return blankArray
                }
            }
            // Reached only with isMatched false and a value outside 0 to 15, because matchedType
            // always returns one of the constants.
            return alterLineArray
        }

        // Converts the alternative route's line and stroke colors through KNRouteColorToGLCode and
        // resets blankArray from color 0. The traffic arrays are left untouched.
        fun glAlterColorUpdate(color: KNAlterRouteInfo){
            var utils = KNRouteColorToGLCode
            alterLineArray = utils.glToCode(color.lineColor)
            alterStrokeArray = utils.glToCode(color.strokeColor)
            blankArray = utils.glToCode(0)
        }

        // Rewrites the six traffic line arrays from a KNRouteColors group. The same KNRouteColors
        // type also carries stroke colors, and which set of arrays it fills depends only on
        // whether it is passed here or to glTrafficStrokeColorUpdate.
        fun glTrafficLineColorUpdate(colors: KNRouteColors){
            var utils = KNRouteColorToGLCode
            trafficJamVeryHeavyLineArray = utils.glToCode(colors.trafficJamVeryHeavy)
            trafficJamHeavyLineArray = utils.glToCode(colors.trafficJamHeavy)
            trafficJamModerateLineArray = utils.glToCode(colors.trafficJamModerate)
            normalLineArray = utils.glToCode(colors.normal)
            unknownLineArray = utils.glToCode(colors.unknown)
            blockedLineArray = utils.glToCode(colors.blocked)
            blankArray = utils.glToCode(0)
        }

        // Same conversion as glTrafficLineColorUpdate but into the stroke arrays. The lineColors
        // and strokeColors setters each call exactly one of the two methods.
        fun glTrafficStrokeColorUpdate(colors: KNRouteColors){
            var utils = KNRouteColorToGLCode
            trafficJamVeryHeavyStrokeArray = utils.glToCode(colors.trafficJamVeryHeavy)
            trafficJamHeavyStrokeArray = utils.glToCode(colors.trafficJamHeavy)
            trafficJamModerateStrokeArray = utils.glToCode(colors.trafficJamModerate)
            normalStrokeArray = utils.glToCode(colors.normal)
            unknownStrokeArray = utils.glToCode(colors.unknown)
            blockedStrokeArray = utils.glToCode(colors.blocked)
            blankArray = utils.glToCode(0)
        }

        // Fills every array from the three groups in the order line, stroke, alternative. It is
        // called from the outer init block once those groups exist.
        internal fun init(line: KNRouteColors, stroke: KNRouteColors, alterRouteInfo: KNAlterRouteInfo){
            glTrafficLineColorUpdate(line)
            glTrafficStrokeColorUpdate(stroke)
            glAlterColorUpdate(alterRouteInfo)
        }

        // The accessors from here on replace or return single arrays without any conversion.
        // entityObserver runs glToCode itself before calling these setters.
        fun setAlterLine(alterLine: FloatArray) {
            this.alterLineArray = alterLine
        }

        fun getAlterLine(): FloatArray {
            return alterLineArray
        }

        fun setAlterStroke(alterStroke: FloatArray) {
            this.alterStrokeArray = alterStroke
        }

        fun getAlterStroke(): FloatArray {
            return alterStrokeArray
        }

        fun setBlank(blank: FloatArray) {
            blankArray = blank
        }

        fun getBlank(): FloatArray {
            return blankArray
        }

        fun setBlockedLine(blockedLine: FloatArray) {
            this.blockedLineArray = blockedLine
        }

        fun getBlockedLine(): FloatArray {
            return blockedLineArray
        }

        fun setBlockedStroke(blockedStroke: FloatArray) {
            this.blockedStrokeArray = blockedStroke
        }

        fun getBlockedStroke(): FloatArray {
            return blockedStrokeArray
        }

        public fun setNormalLine(normalLine: FloatArray) {
            this.normalLineArray = normalLine
        }

        public fun getNormalLine(): FloatArray {
            return normalLineArray
        }

        fun setNormalStroke(normalStroke: FloatArray) {
            this.normalStrokeArray = normalStroke
        }

        fun getNormalStroke(): FloatArray {
            return normalStrokeArray
        }

        fun setTrafficJamHeavyLine(trafficJamHeavyLine: FloatArray) {
            this.trafficJamHeavyLineArray = trafficJamHeavyLine
        }

        fun getTrafficJamHeavyLine(): FloatArray {
            return trafficJamHeavyLineArray
        }

        fun setTrafficJamHeavyStroke(trafficJamHeavyStroke: FloatArray) {
            this.trafficJamHeavyStrokeArray = trafficJamHeavyStroke
        }

        fun getTrafficJamHeavyStroke(): FloatArray {
            return trafficJamHeavyStrokeArray
        }

        fun setTrafficJamModerateLine(trafficJamModerateLine: FloatArray) {
            this.trafficJamModerateLineArray = trafficJamModerateLine
        }

        fun getTrafficJamModerateLine(): FloatArray {
            return trafficJamModerateLineArray
        }

        fun setTrafficJamModerateStroke(trafficJamModerateStroke: FloatArray) {
            this.trafficJamModerateStrokeArray = trafficJamModerateStroke
        }

        fun getTrafficJamModerateStroke(): FloatArray {
            return trafficJamModerateStrokeArray
        }

        fun setTrafficJamVeryHeavyLine(trafficJamVeryHeavyLine: FloatArray) {
            this.trafficJamVeryHeavyLineArray = trafficJamVeryHeavyLine
        }

        fun getTrafficJamVeryHeavyLine(): FloatArray {
            return trafficJamVeryHeavyLineArray
        }

        fun setTrafficJamVeryHeavyStroke(trafficJamVeryHeavyStroke: FloatArray) {
            this.trafficJamVeryHeavyStrokeArray = trafficJamVeryHeavyStroke
        }

        fun getTrafficJamVeryHeavyStroke(): FloatArray {
            return trafficJamVeryHeavyStrokeArray
        }

        fun setUnknownLine(unknownLine: FloatArray) {
            this.unknownLineArray = unknownLine
        }

        fun getUnknownLine(): FloatArray {
            return unknownLineArray
        }

        fun setUnknownStroke(unknownStroke: FloatArray) {
            this.unknownStrokeArray = unknownStroke
        }

        fun getUnknownStroke(): FloatArray {
            return unknownStrokeArray
        }
    }

    /**
     * Preset colors stored as six hex digits without the leading '#'. parseColor prepends it and
     * hands the text to Color.parseColor, which yields an opaque color for six digits and throws
     * IllegalArgumentException for malformed text.
     */
    object BaseColor {
        const val DRIVE_ROUTE_LINE_DAY = "4088ea"
        const val DRIVE_ROUTE_LINE_NIGHT = "5699f3"
        const val DRIVE_ROUTE_LINE_DAY_BORDER = "2459a0"
        const val DRIVE_ROUTE_LINE_NIGHT_BORDER = "23487a"
        const val FORBIDDEN_ROAD_DAY = "c4c8ce"
        const val FORBIDDEN_ROAD_NIGHT = "d8d8d8"
        const val FORBIDDEN_ROAD_DAY_BORDER = "75787d"
        const val FORBIDDEN_ROAD_NIGHT_BORDER = "565656"
        const val TRAFFIC_JAM_LOW_DAY = "4088ea"
        const val TRAFFIC_JAM_LOW_NIGHT = "5699f3"
        const val TRAFFIC_JAM_MODERATE_DAY = "ffdc25"
        const val TRAFFIC_JAM_MODERATE_NIGHT = "f5e93b"
        const val TRAFFIC_JAM_HIGH_DAY = "e27930"
        const val TRAFFIC_JAM_HIGH_NIGHT = "e25b25"
        const val TRAFFIC_JAM_VERY_HIGH_DAY = "db3c3c"
        const val TRAFFIC_JAM_VERY_HIGH_NIGHT = "e03838"
        const val TRAFFIC_JAM_UNKNOWN_DAY = "c4c8ce"
        const val TRAFFIC_JAM_UNKNOWN_NIGHT = "d8d8d8"
        const val TRAFFIC_JAM_LOW_DAY_BORDER = "2459a0"
        const val TRAFFIC_JAM_LOW_NIGHT_BORDER = "23487a"
        const val TRAFFIC_JAM_MODERATE_DAY_BORDER = "7e6908"
        const val TRAFFIC_JAM_MODERATE_NIGHT_BORDER = "847f18"
        const val TRAFFIC_JAM_HIGH_DAY_BORDER = "82471e"
        const val TRAFFIC_JAM_HIGH_NIGHT_BORDER = "602e1b"
        const val TRAFFIC_JAM_VERY_HIGH_DAY_BORDER = "8f1f1f"
        const val TRAFFIC_JAM_VERY_HIGH_NIGHT_BORDER = "5b1c1c"
        const val TRAFFIC_JAM_UNKNOWN_DAY_BORDER = "75787d"
        const val TRAFFIC_JAM_UNKNOWN_NIGHT_BORDER = "565656"
        const val ALTERNATIVE_ROUTE_DAY = "7d7e92"
        const val ALTERNATIVE_ROUTE_NIGHT = "455782"
        const val ALTERNATIVE_ROUTE_DAY_BORDER = "54545c"
        const val ALTERNATIVE_ROUTE_NIGHT_BORDER = "6c80af"
        internal fun parseColor(color: String): Int {
            return Color.parseColor("#" + color)
        }
    }

    /**
     * Factories for preset themes. Each one assigns color groups through the property setters, so
     * the new groups get this theme's id, the stroke flag, the entity observer and converted GL
     * arrays. No state observer is attached yet, so no notifications are sent.
     */
    companion object {
        /**
         * Uses one line color and one border color for every traffic category, so all traffic
         * levels are drawn alike. The alternative route keeps the default KNAlterRouteInfo created
         * at construction.
         */
        fun driveDay(): KNMapRouteTheme {
            val theme = KNMapRouteTheme()
            theme.isNight = false
            theme.lineColors = KNRouteColors().apply {
                normal = BaseColor.parseColor(BaseColor.DRIVE_ROUTE_LINE_DAY)
                trafficJamModerate = BaseColor.parseColor(BaseColor.DRIVE_ROUTE_LINE_DAY)
                trafficJamHeavy = BaseColor.parseColor(BaseColor.DRIVE_ROUTE_LINE_DAY)
                trafficJamVeryHeavy = BaseColor.parseColor(BaseColor.DRIVE_ROUTE_LINE_DAY)
                unknown = BaseColor.parseColor(BaseColor.DRIVE_ROUTE_LINE_DAY)
                blocked = BaseColor.parseColor(BaseColor.DRIVE_ROUTE_LINE_DAY)
            }
            theme.strokeColors = KNRouteColors().apply {
                normal = BaseColor.parseColor(BaseColor.DRIVE_ROUTE_LINE_DAY_BORDER)
                trafficJamModerate = BaseColor.parseColor(BaseColor.DRIVE_ROUTE_LINE_DAY_BORDER)
                trafficJamHeavy = BaseColor.parseColor(BaseColor.DRIVE_ROUTE_LINE_DAY_BORDER)
                trafficJamVeryHeavy = BaseColor.parseColor(BaseColor.DRIVE_ROUTE_LINE_DAY_BORDER)
                unknown = BaseColor.parseColor(BaseColor.DRIVE_ROUTE_LINE_DAY_BORDER)
                blocked = BaseColor.parseColor(BaseColor.DRIVE_ROUTE_LINE_DAY_BORDER)
            }
            return theme
        }

        /**
         * Night variant of driveDay that also replaces the alternative route colors with the night
         * presets.
         */
        fun driveNight(): KNMapRouteTheme {
            val theme = KNMapRouteTheme()
            theme.isNight = true
            theme.lineColors = KNRouteColors().apply {
                normal = BaseColor.parseColor(BaseColor.DRIVE_ROUTE_LINE_NIGHT)
                trafficJamModerate = BaseColor.parseColor(BaseColor.DRIVE_ROUTE_LINE_NIGHT)
                trafficJamHeavy = BaseColor.parseColor(BaseColor.DRIVE_ROUTE_LINE_NIGHT)
                trafficJamVeryHeavy = BaseColor.parseColor(BaseColor.DRIVE_ROUTE_LINE_NIGHT)
                unknown = BaseColor.parseColor(BaseColor.DRIVE_ROUTE_LINE_NIGHT)
                blocked = BaseColor.parseColor(BaseColor.DRIVE_ROUTE_LINE_NIGHT)
            }
            theme.strokeColors = KNRouteColors().apply {
                normal = BaseColor.parseColor(BaseColor.DRIVE_ROUTE_LINE_NIGHT_BORDER)
                trafficJamModerate = BaseColor.parseColor(BaseColor.DRIVE_ROUTE_LINE_NIGHT_BORDER)
                trafficJamHeavy = BaseColor.parseColor(BaseColor.DRIVE_ROUTE_LINE_NIGHT_BORDER)
                trafficJamVeryHeavy = BaseColor.parseColor(BaseColor.DRIVE_ROUTE_LINE_NIGHT_BORDER)
                unknown = BaseColor.parseColor(BaseColor.DRIVE_ROUTE_LINE_NIGHT_BORDER)
                blocked = BaseColor.parseColor(BaseColor.DRIVE_ROUTE_LINE_NIGHT_BORDER)
            }

            theme.alterRouteInfo = KNAlterRouteInfo().apply {
                lineColor = BaseColor.parseColor(BaseColor.ALTERNATIVE_ROUTE_NIGHT)
                strokeColor = BaseColor.parseColor(BaseColor.ALTERNATIVE_ROUTE_NIGHT_BORDER)
            }
            return theme
        }

        /**
         * Line colors come from a KNRouteColors built with its own defaults. Strokes get a
         * separate border per traffic level, with blocked reusing the unknown border, and the
         * alternative route keeps its default.
         */
        fun trafficDay(): KNMapRouteTheme {
            val theme = KNMapRouteTheme()
            theme.isNight = false
            theme.lineColors = KNRouteColors()
            theme.strokeColors = KNRouteColors().apply {
                normal = BaseColor.parseColor(BaseColor.TRAFFIC_JAM_LOW_DAY_BORDER)
                trafficJamModerate = BaseColor.parseColor(BaseColor.TRAFFIC_JAM_MODERATE_DAY_BORDER)
                trafficJamHeavy = BaseColor.parseColor(BaseColor.TRAFFIC_JAM_HIGH_DAY_BORDER)
                trafficJamVeryHeavy = BaseColor.parseColor(BaseColor.TRAFFIC_JAM_VERY_HIGH_DAY_BORDER)
                unknown = BaseColor.parseColor(BaseColor.TRAFFIC_JAM_UNKNOWN_DAY_BORDER)
                blocked = BaseColor.parseColor(BaseColor.TRAFFIC_JAM_UNKNOWN_DAY_BORDER)
            }
            return theme
        }

        /**
         * Sets separate line and border colors per traffic level, with blocked sharing the unknown
         * colors, and night alternative route colors.
         */
        fun trafficNight(): KNMapRouteTheme {
            val theme = KNMapRouteTheme()
            theme.isNight = true
            theme.lineColors = KNRouteColors().apply {
                normal = BaseColor.parseColor(BaseColor.TRAFFIC_JAM_LOW_NIGHT)
                trafficJamModerate = BaseColor.parseColor(BaseColor.TRAFFIC_JAM_MODERATE_NIGHT)
                trafficJamHeavy = BaseColor.parseColor(BaseColor.TRAFFIC_JAM_HIGH_NIGHT)
                trafficJamVeryHeavy = BaseColor.parseColor(BaseColor.TRAFFIC_JAM_VERY_HIGH_NIGHT)
                unknown = BaseColor.parseColor(BaseColor.TRAFFIC_JAM_UNKNOWN_NIGHT)
                blocked = BaseColor.parseColor(BaseColor.TRAFFIC_JAM_UNKNOWN_NIGHT)
            }
            theme.strokeColors = KNRouteColors().apply {
                normal = BaseColor.parseColor(BaseColor.TRAFFIC_JAM_LOW_NIGHT_BORDER)
                trafficJamModerate = BaseColor.parseColor(BaseColor.TRAFFIC_JAM_MODERATE_NIGHT_BORDER)
                trafficJamHeavy = BaseColor.parseColor(BaseColor.TRAFFIC_JAM_HIGH_NIGHT_BORDER)
                trafficJamVeryHeavy = BaseColor.parseColor(BaseColor.TRAFFIC_JAM_VERY_HIGH_NIGHT_BORDER)
                unknown = BaseColor.parseColor(BaseColor.TRAFFIC_JAM_UNKNOWN_NIGHT_BORDER)
                blocked = BaseColor.parseColor(BaseColor.TRAFFIC_JAM_UNKNOWN_NIGHT_BORDER)
            }

            theme.alterRouteInfo = KNAlterRouteInfo().apply {
                lineColor = BaseColor.parseColor(BaseColor.ALTERNATIVE_ROUTE_NIGHT)
                strokeColor = BaseColor.parseColor(BaseColor.ALTERNATIVE_ROUTE_NIGHT_BORDER)
            }
            return theme
        }
    }

    /**
     * -1f is the default until a width is assigned. The observer's routeSizeUpdate is called only
     * when the value actually changes, so assigning the same width twice reports once.
     */
    var strokeWidth: Float = -1f
        set(value) {
            if (field != value) {
                field = value
                onKNRouteThemeStateObserver?.routeSizeUpdate(id, true)
            }
        }

    /**
     * Same change-only notification as strokeWidth.
     */
    var lineWidth: Float = -1f
        set(value) {
            if (field != value) {
                field = value
                onKNRouteThemeStateObserver?.routeSizeUpdate(id, true)
            }
        }

    /**
     * Also pushes the observer to the three current color groups so their own change reports reach
     * it. Groups assigned later receive it in their setters, so the observer and the groups may be
     * set in either order.
     */
    internal var onKNRouteThemeStateObserver: KNRouteThemeStateObserver? = null
        set(value) {
            field = value
            lineColors.knRouteThemeStateObserver = field
            strokeColors.knRouteThemeStateObserver = field
            alterRouteInfo.knRouteThemeStateObserver = field
        }

    /**
     * The default group is built with this theme's id and the non-stroke flag. Property
     * initializers do not run the setter, which is why the init block wires this default by hand.
     * Assigning a new group rebinds it to this theme, reconverts the six line arrays and reports
     * colorGroupUpdate with group 0.
     */
    var lineColors: KNRouteColors = KNRouteColors(id, false)
        get() = field
        set(value) {
            field = value
            // themeId is overwritten so that entity updates from a group built without this
            // theme's id, such as the KNRouteColors() made in the factories, pass the id check in
            // entityObserver.
            field.themeId = id
            field.setStroke(false)
            field.knEntityObserver = entityObserver
            field.knRouteThemeStateObserver = onKNRouteThemeStateObserver
            glColorInfo.glTrafficLineColorUpdate(field)
            onKNRouteThemeStateObserver?.colorGroupUpdate(id, 0)
        }

    /**
     * Stroke counterpart of lineColors: it forces the stroke flag, fills the stroke arrays and
     * reports group 1.
     */
    var strokeColors: KNRouteColors = KNRouteColors(id, true)
        get() = field
        set(value) {
            field = value
            field.themeId = id
            field.setStroke(true)
            field.knEntityObserver = entityObserver
            field.knRouteThemeStateObserver = onKNRouteThemeStateObserver
            glColorInfo.glTrafficStrokeColorUpdate(field)
            onKNRouteThemeStateObserver?.colorGroupUpdate(id, 1)
        }


    /**
     * Assigning a new group reconverts the alternative line and stroke arrays, resets blankArray
     * and reports group 2.
     */
    var alterRouteInfo: KNAlterRouteInfo = KNAlterRouteInfo(id)
        get() = field
        set(value) {
            field = value
            field.themeId = id
            field.knEntityObserver = entityObserver
            field.knRouteThemeStateObserver = onKNRouteThemeStateObserver
            glColorInfo.glAlterColorUpdate(field)
            onKNRouteThemeStateObserver?.colorGroupUpdate(id, 2)
        }

    @Deprecated("routePropStateChangeListener의 onChangeVisible에서 처리 필요")
    internal var isVisibleRoute: Boolean = true
        get() = field
        set(value) {
            // The observer is notified only when the value changes, and it receives the value just
            // stored.
            if (field != value) {
                field = value
                onKNRouteThemeStateObserver?.isRouteVisibleChange(id, isVisibleRoute)
            }
        }

    @Deprecated("routePropStateChangeListener의 onChangeVisibleRGArrow에서 처리 필요")
    internal var isVisibleRGArrow: Boolean = true
        get() = field
        set(value) {
            // Same change-only guard for arrow visibility, reported through
            // isRgArrowVisibleChange.
            if (field != value) {
                field = value
                onKNRouteThemeStateObserver?.isRgArrowVisibleChange(id, isVisibleRGArrow)
            }
        }

    /**
     * Renderer-side arrays for this theme. It must be declared before the init block, which calls
     * its init, because initializers run in declaration order.
     */
    internal var glColorInfo = GLToColor()
        get() = field

    /**
     * Receives single-color edits from the color groups and drops updates whose themeId differs
     * from this theme's id. The type code follows the GLToColor constants: for example, update(id,
     * 5, c) stores glToCode(c) as the heavy stroke array. Codes 14, 15 or any other value change
     * nothing.
     */
    private val entityObserver = object : KNColorEntityStateObserver {
        override fun update(themeId: Int, type: Int, colorInt: Int) {
            if (themeId == this@KNMapRouteTheme.id) {
                // The color is converted once here, before the type switch, so every branch stores
                // an already converted array.
                var glColor = KNRouteColorToGLCode.glToCode(colorInt)
                when (type) {
                    0 -> {
                        glColorInfo.setNormalLine(glColor)
                    }
                    1 -> {
                        glColorInfo.setNormalStroke(glColor)
                    }
                    2 -> {
                        glColorInfo.setTrafficJamModerateLine(glColor)
                    }
                    3 -> {
                        glColorInfo.setTrafficJamModerateStroke(glColor)
                    }
                    4 -> {
                        glColorInfo.setTrafficJamHeavyLine(glColor)
                    }
                    5 -> {
                        glColorInfo.setTrafficJamHeavyStroke(glColor)
                    }
                    6 -> {
                        glColorInfo.setTrafficJamVeryHeavyLine(glColor)
                    }
                    7 -> {
                        glColorInfo.setTrafficJamVeryHeavyStroke(glColor)
                    }
                    8 -> {
                        glColorInfo.setUnknownLine(glColor)
                    }
                    9 -> {
                        glColorInfo.setUnknownStroke(glColor)
                    }
                    10 -> {
                        glColorInfo.setBlockedLine(glColor)
                    }
                    11 -> {
                        glColorInfo.setBlockedStroke(glColor)
                    }
                    12 -> {
                        glColorInfo.setAlterLine(glColor)
                    }
                    13 -> {
                        glColorInfo.setAlterStroke(glColor)
                    }
                }
            }
        }
    }

    /**
     * Runs after the primary constructor and init block, so the default groups are built and
     * converted first and then replaced through the setters. No observer is attached yet, so the
     * width and group setters send nothing. The groups are assigned in the order alterRouteInfo,
     * strokeColors, lineColors, and each setter converts only its own arrays.
     */
    constructor(lineWidth: Float = -1f,
                strokeWidth: Float = -1f,
                lineColors: KNRouteColors,
                strokeColors: KNRouteColors,
                alterRouteInfo: KNAlterRouteInfo) : this() {
        this.strokeWidth = strokeWidth
        this.lineWidth = lineWidth
        this.alterRouteInfo = alterRouteInfo
        this.strokeColors = strokeColors
        this.lineColors = lineColors
    }

    /**
     * Property initializers bypass the setters, so the default groups get their observers and GL
     * conversion here. This block sits after glColorInfo and entityObserver because Kotlin runs
     * initializers and init blocks top to bottom; placed higher, both would still be unset.
     * onKNRouteThemeStateObserver is still null at this point, so those assignments store null.
     */
    init {
        lineColors.knEntityObserver = entityObserver
        lineColors.knRouteThemeStateObserver = onKNRouteThemeStateObserver
        strokeColors.knEntityObserver = entityObserver
        strokeColors.knRouteThemeStateObserver = onKNRouteThemeStateObserver
        alterRouteInfo.knEntityObserver = entityObserver
        alterRouteInfo.knRouteThemeStateObserver = onKNRouteThemeStateObserver
        glColorInfo.init(lineColors, strokeColors, alterRouteInfo)
    }

    /**
     * Themes are equal when their GL arrays are equal; id, widths, visibility and isNight are not
     * compared. A null or non-theme argument puts null on the left, which never equals the
     * non-null glColorInfo, so the result is false.
     */
    override fun equals(other: Any?): Boolean {
        val theme: KNMapRouteTheme? = other as? KNMapRouteTheme
        return theme?.glColorInfo == this.glColorInfo
    }

    override fun hashCode(): Int {
        return super.hashCode()
    }
}
