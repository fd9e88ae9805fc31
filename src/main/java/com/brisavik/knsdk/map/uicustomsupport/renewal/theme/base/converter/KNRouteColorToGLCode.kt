/*
 * Turns Android ARGB color ints into float arrays scaled to 0..1 and stores them in a route
 * theme's glColorInfo. typeToGlToCode picks the setter from the type constant and always passes
 * the 3-component glToCode result, so alpha is dropped on that path.
 */
package com.brisavik.knsdk.map.uicustomsupport.renewal.theme.base.converter

import android.graphics.Color
import com.brisavik.knsdk.map.uicustomsupport.renewal.theme.base.KNMapRouteTheme

object KNRouteColorToGLCode {
    /**
     * Each channel is divided by 255, so 0xFF336699 gives [0.2, 0.4, 0.6]; alpha is ignored.
     */
    fun glToCode(colorCode: Int): FloatArray = floatArrayOf(
        Color.red(colorCode) / 255f, Color.green(colorCode) / 255f, Color.blue(colorCode) / 255f
    )

    /**
     * Same RGB values, with alpha forced to 1 whatever the int's alpha is.
     */
    fun glToCode2(colorCode: Int): FloatArray = floatArrayOf(
        Color.red(colorCode) / 255f, Color.green(colorCode) / 255f, Color.blue(colorCode) / 255f, 1f
    )

    /**
     * Alpha is taken from the int and placed last, giving RGBA order rather than the ARGB order of
     * the input.
     */
    fun glToCode3(colorCode: Int): FloatArray = floatArrayOf(
        Color.red(colorCode) / 255f, Color.green(colorCode) / 255f, Color.blue(colorCode) / 255f, Color.alpha(colorCode) / 255f
    )

    fun typeToGlToCode(type: Int, colorCode: Int, theme: KNMapRouteTheme) {
        // Type parity decides which when is searched; a type whose constant sits in the other
        // branch, or that matches none, leaves the theme unchanged.
        if (type % 2 == 0) {
            when (type) {
                KNMapRouteTheme.GLToColor.NORMAL -> theme.glColorInfo.setNormalLine(glToCode(colorCode))
                KNMapRouteTheme.GLToColor.MODERATE -> theme.glColorInfo.setTrafficJamModerateLine(glToCode(colorCode))
                KNMapRouteTheme.GLToColor.HEAVY -> theme.glColorInfo.setTrafficJamHeavyLine(glToCode(colorCode))
                KNMapRouteTheme.GLToColor.VERY_HEAVY -> theme.glColorInfo.setTrafficJamVeryHeavyLine(glToCode(colorCode))
                KNMapRouteTheme.GLToColor.UNKNOWN -> theme.glColorInfo.setUnknownLine(glToCode(colorCode))
                KNMapRouteTheme.GLToColor.BLOCKED -> theme.glColorInfo.setBlockedLine(glToCode(colorCode))
                KNMapRouteTheme.GLToColor.ALTER -> theme.glColorInfo.setAlterLine(glToCode(colorCode))
            }
        } else {
            // Odd types are matched only against the stroke constants.
            when (type) {
                KNMapRouteTheme.GLToColor.NORMAL_STROKE -> theme.glColorInfo.setNormalStroke(glToCode(colorCode))
                KNMapRouteTheme.GLToColor.MODERATE_STROKE -> theme.glColorInfo.setTrafficJamModerateStroke(glToCode(colorCode))
                KNMapRouteTheme.GLToColor.HEAVY_STROKE -> theme.glColorInfo.setTrafficJamHeavyStroke(glToCode(colorCode))
                KNMapRouteTheme.GLToColor.VERY_HEAVY_STROKE -> theme.glColorInfo.setTrafficJamVeryHeavyStroke(glToCode(colorCode))
                KNMapRouteTheme.GLToColor.UNKNOWN_STROKE -> theme.glColorInfo.setUnknownStroke(glToCode(colorCode))
                KNMapRouteTheme.GLToColor.BLOCKED_STROKE -> theme.glColorInfo.setBlockedStroke(glToCode(colorCode))
                KNMapRouteTheme.GLToColor.ALTER_STROKE -> theme.glColorInfo.setAlterStroke(glToCode(colorCode))
            }
        }
    }
}
