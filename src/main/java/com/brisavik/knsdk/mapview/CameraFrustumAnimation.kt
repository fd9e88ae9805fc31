/*
 * Derives the geometry state for a camera frustum animation from a starting distance and the
 * display metrics, computing ranges, limits and a field-of-view tangent once during construction.
 * Property initializers run top to bottom, and each derived value uses ones declared above it, so
 * their order matters. The nested FrustumTrapezoid stores two top and two bottom points and
 * precomputes min/max pairs of their coordinates. Its equality and hashing use only the points.
 */
package com.brisavik.knsdk.mapview

import android.graphics.Rect
import com.brisavik.knsdk.common.util.FloatPoint
import com.brisavik.knsdk.download2.DisplayMetricsHelper
import com.brisavik.knsdk.map.knmaprenderer.renderer.idl.KNCameraUpdateAnimationObserver
import kotlin.math.max
import kotlin.math.min
import kotlin.math.tan

open class CameraFrustumAnimation internal constructor(
    initialDistance: Float,
    internal val dipUtils: DisplayMetricsHelper,
) : CameraAnimationState() {

    private val nearDistance = 2.0f
    private val farDistance = 1.0f

    internal val initialDistance = initialDistance

    /**
     * Example: initialDistance 0.5 gives 0.5 - 0.8 ≤ 0, so the limit stays 0.5; initialDistance 2
     * gives 1.8 × 2 = 3.6.
     */
    private var displayLimit =
        if (initialDistance - 0.8f <= 0.0f) initialDistance else 1.8f * initialDistance

    private val rangeStep = 0.0625f

    private var baseRange = initialDistance * 0.125f

    /**
     * Shrinks as density grows: density 3 gives 1.0 and density 2 gives 1.5, which scaledRangeBox
     * then caps at 1.0.
     */
    private var distance2DPoint = 3.0f / dipUtils.density

    private val centerPoint = FloatPoint(0.0f, 0.0f)

    var zoomScale = 1.0f

    private val offsetPoint = FloatPoint(0.0f, 0.0f)

    private val portraitSize = Pair(1080f, 1680f)
    private val landscapeSize = Pair(1920f, 840f)
    private val unitSize = Pair(1f, 1f)

    private val sizeLimit = min(dipUtils.screenWidth, dipUtils.screenHeight)

    private var maxDimension = max(dipUtils.screenWidth, dipUtils.screenHeight).toFloat()

    private val density = dipUtils.density

    private var marginScale = 1.0f

    /**
     * The margin in pixels is rounded to a whole number before marginScale is added: margin 10 at
     * density 2.5 gives 25 + 1 = 26, then multiplied by displayLimit.
     */
    private val scaleLimit =
        (Math.round(dipUtils.screenMargin * density) + marginScale) * displayLimit * 1.0f

    // the 2D ratio is capped at 1.0
    private var scaledRangeBox =
        baseRange * (if (distance2DPoint > 1.0f) 1.0f else distance2DPoint)

    /**
     * Passes the longer screen side times scaleLimit through dpToPx; visibleRange and scaledRange
     * both start from this value.
     */
    private var maxScaledRangeByMeter = dipUtils.dpToPx(maxDimension * scaleLimit)

    var fovDegrees = 20.0f

    /**
     * Computed once from the starting fovDegrees, so assigning fovDegrees later leaves it
     * unchanged; 20 degrees gives tan(10°) ≈ 0.176.
     */
    private val halfFovTan = tan(Math.toRadians(fovDegrees / 2.0).toFloat())

    private var visibleRange = maxScaledRangeByMeter

    val maxDistance: Float = 8_000_000f

    val nearPoint = FloatPoint(0.0f, 0.0f)
    val farPoint = FloatPoint(0.0f, 0.0f)

    private var scaledRange = maxScaledRangeByMeter * scaledRangeBox * 1.0f

    /**
     * Reduces to 1 for finite nonzero values, apart from float rounding; a zero scaledRange or
     * visibleRange makes it NaN.
     */
    private val rangeRatio = scaledRange / (scaledRange / visibleRange * visibleRange)

    val viewport = Rect()

    /* --------------------------
     * camera state
     * -------------------------- */
    val frustum = FrustumTrapezoid(
        arrayOf(FloatPoint(0.0f, 0.0f), FloatPoint(0.0f, 0.0f)),
        arrayOf(FloatPoint(0.0f, 0.0f), FloatPoint(0.0f, 0.0f))
    )

    /**
     * A separate instance built with the same all-origin points as frustum, so the two never share
     * point objects.
     */
    private val emptyFrustum = FrustumTrapezoid(
        arrayOf(FloatPoint(0.0f, 0.0f), FloatPoint(0.0f, 0.0f)),
        arrayOf(FloatPoint(0.0f, 0.0f), FloatPoint(0.0f, 0.0f))
    )

    private val rangePoints = mutableListOf(
        FloatPoint(0.0f, 0.0f), FloatPoint(0.0f, 0.0f),
        FloatPoint(0.0f, 0.0f), FloatPoint(0.0f, 0.0f)
    )

    val rangePoints_far = mutableListOf(
        FloatPoint(0.0f, 0.0f), FloatPoint(0.0f, 0.0f),
        FloatPoint(0.0f, 0.0f), FloatPoint(0.0f, 0.0f)
    )

    val rangePoints_near = mutableListOf(
        FloatPoint(0.0f, 0.0f), FloatPoint(0.0f, 0.0f),
        FloatPoint(0.0f, 0.0f), FloatPoint(0.0f, 0.0f)
    )

    private val zeroOffset = 0.0f to 0.0f

    /* --------------------------
     * overlays
     * -------------------------- */
    private val pivotPoints = arrayOf(
        FloatPoint(0.0f, 0.0f),
        FloatPoint(0.0f, 0.0f)
    )

    var animationObserver: KNCameraUpdateAnimationObserver? = null

    private var widthRatio = 0.0f

    private var heightRatio = 0.0f

    /**
     * Needs at least two points in each array, since construction reads index 1 of both and throws
     * otherwise; every bound pair is computed once from the coordinates at that moment.
     */
    class FrustumTrapezoid(
        private val topPoint: Array<FloatPoint>,
        private val bottomPoint: Array<FloatPoint>
    ) {
        /** [minX, maxX] of the top edge */
        private var topXRange = minMaxPair(topPoint[0].x, topPoint[1].x)

        /** [minY, maxY] of the top edge */
        private var topYRange = minMaxPair(topPoint[0].y, topPoint[1].y)

        /** [minY, maxY] of the first top and bottom points */
        private val others5 = minMaxPair(topPoint[0].y, bottomPoint[0].y)

        /** [minX, maxX] of the bottom edge */
        private var bottomXRange = minMaxPair(bottomPoint[0].x, bottomPoint[1].x)

        /** [minY, maxY] of the bottom edge */
        private var bottomYRange = minMaxPair(bottomPoint[0].y, bottomPoint[1].y)

        // min/max pairs combining the top and bottom edge bounds
        private val others1 = minMaxPair(topXRange.first(), bottomXRange.first())

        private val others2 = minMaxPair(topYRange.first(), bottomYRange.first())

        private val others3 = minMaxPair(topXRange.last(), bottomXRange.last())

        private val others4 = minMaxPair(topYRange.last(), bottomYRange.last())

        /**
         * The cross pairs mix one edge's maximum with the other's minimum: top x 0..4 and bottom x
         * 1..3 give others6 = minMaxPair(4, 1) = [1, 4].
         */
        private val others6 = minMaxPair(topXRange.last(), bottomXRange.first())

        private val others7 = minMaxPair(topXRange.first(), bottomXRange.last())

        private val others8 = minMaxPair(topYRange.last(), bottomYRange.first())

        private val others9 = minMaxPair(topYRange.first(), bottomYRange.last())

        /**
         * Min of the second points' x against max of the first points' x; with top x 0 and 4 and
         * bottom x 1 and 3, this is minMaxPair(3, 1) = [1, 3].
         */
        private val others10 =
            minMaxPair(
                minMaxPair(topPoint[1].x, bottomPoint[1].x).first(),
                minMaxPair(topPoint[0].x, bottomPoint[0].x).last()
            )

        /**
         * Ends up equal to others9, since the inner calls rebuild topYRange and bottomYRange.
         */
        private val others11 =
            minMaxPair(
                minMaxPair(topPoint[0].y, topPoint[1].y).first(),
                minMaxPair(bottomPoint[0].y, bottomPoint[1].y).last()
            )

        /**
         * first() is always the smaller value and last() the larger; a NaN input makes both NaN.
         */
        private fun minMaxPair(first: Float, second: Float): Array<Float> =
            arrayOf(min(first, second), max(first, second))

        /**
         * Compares only the point arrays element by element, so the precomputed pairs take no part
         * in equality.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as FrustumTrapezoid

            if (!topPoint.contentEquals(other.topPoint)) return false
            if (!bottomPoint.contentEquals(other.bottomPoint)) return false

            return true
        }

        /**
         * Built from the same two arrays as equals, so equal trapezoids get equal hashes.
         */
        override fun hashCode(): Int {
            return topPoint.contentHashCode() * 31 + bottomPoint.contentHashCode()
        }

        override fun toString(): String {
            return "FrustumTrapezoid(topPoint=${topPoint.contentToString()}, bottomPoint=${bottomPoint.contentToString()})"
        }
    }
}
