package com.brisavik.knsdk.animation2

import com.brisavik.knsdk.download2.DisplayMetricsHelper
import com.brisavik.knsdk.map.knmapstyler.style.styleattr.KNDimensionType
import kotlin.math.max

object LineWidthCalculator {

    /**
     * This floor is shared by every caller, so changing it affects all later widths.
     */
    var minLineWidth = 1.0f

    /**
     * Computes the line width in pixels, never below [minLineWidth].
     *
     * - METER:  minorWidth is converted with dpToPx.
     * - other:  minorWidth is multiplied by baseScale and converted with dpToScaledPx.
     */
    fun computeLineWidth(
        dipUtils: DisplayMetricsHelper,
        baseScale: Float,
        lineType: KNDimensionType,
        minorWidth: Float
    ): Float {
        val px = when (lineType) {
            KNDimensionType.METER -> dipUtils.dpToPx(minorWidth)
            else -> dipUtils.dpToScaledPx(minorWidth * baseScale)
        }
        // Zero or negative widths come out at minLineWidth.
        return max(px, minLineWidth)
    }
}
