/*
 * Turns a route's polyline into per-level vertex color arrays. For each map level it walks the
 * shape points, averages link status weighted by distance over a run of points, maps that average
 * to a color type, and writes the color into matching fill and border float arrays. The Ref
 * parameters are shared mutable state: build() resets them for each level and overwrites them as
 * it runs. Colors are cached across levels by color type, and the results go to the renderer's
 * route repository, followed by a render request.
 */
package com.brisavik.knsdk.geometry

import android.util.SparseArray

import com.brisavik.knsdk.common.util.ColorCache
import com.brisavik.knsdk.common.util.ColorType
import com.brisavik.knsdk.common.util.DrawLineType
import com.brisavik.knsdk.download2.IntPolygon
import com.brisavik.knsdk.map.uicustomsupport.renewal.theme.base.KNMapRouteTheme
import com.brisavik.knsdk.mapview.AbstractMapRenderer
import com.brisavik.knsdk.state2.MapSettings
import com.brisavik.knsdk.trip.kntrip.knroute.KNRoute

import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.ConcurrentHashMap

import kotlin.jvm.internal.Ref

/**
 * Builds per-level route color buffers and stores them in the renderer's route repository.
 *
 * For every map level, route points are grouped until the level's threshold is reached; each group
 * is colored from the theme (or the color cache) and the colors are written into fill and border buffers.
 */
class RouteBufferBuilder(
    val renderer : AbstractMapRenderer,
    val status: Ref.IntRef,
    val routeId: Int,
    val fillBuffers : ArrayList<FloatArray>,
    val borderBuffers : ArrayList<FloatArray>,
    val segmentCount: Int,
    val fillOffset: Ref.IntRef,
    val segmentStart: Ref.IntRef,
    val pointIndex: Ref.IntRef,
    val accumulatedWidth: Ref.FloatRef,
    val accumulatedDistance: Ref.FloatRef,
    val targetLength: Ref.FloatRef,
    val routeShape: IntPolygon,
    val skipIndices: SparseArray<Int>,
    val lastIndex: Ref.IntRef,
    val segmentLength: Ref.FloatRef,
    val route: KNRoute,
    val currentWidth: Ref.FloatRef,
    val endIndex: Ref.IntRef,
    val useFixedColor: Boolean,
    val fillColor: FloatArray,
    val borderColor: FloatArray,
    val theme: KNMapRouteTheme?,
    val colorResolver: ColorCache
) {

    /**
     * Builds and registers route color buffers for every map level.
     */
    fun build() {

        // Density factor for one dip; it scales every level's threshold.
        val scale = renderer.dipUtils.convert(1.0f)
        // These caches span all levels, so each color type is looked up in the theme or resolver
        // only once per build.
        val globalColorCache = HashMap<Int, FloatArray>()
        val globalBorderCache = HashMap<Int, FloatArray>()
        val perLevelIndices = ArrayList<ConcurrentHashMap<Int,List<Pair<Int, Int>>>>()
        val mapData = MapSettings.mapData
        // With no levels, status becomes 1, and neither the repository nor the passed-in buffer
        // lists are touched.
        if(mapData == null || !mapData.hasLevels()) {
            status.element = 1
            return
        }
        val levels = MapSettings.mapData!!.levels
        val componentStride = segmentCount
        val shapePoints = routeShape.points

        for (level in levels) {
            // Distance that a run must exceed before it is flushed; for example, minScale 10,
            // maxScale 30 and scale 2 give 80.
            val renderThreshold = (level.minScale + level.maxScale) * scale
            // Each point writes at most 12 entries of 3 floats, which is 36 floats.
            val fillData = FloatArray(componentStride * 36)
            val borderData = FloatArray(componentStride * 36)
            val indexCache = ConcurrentHashMap<Int, List<Pair<Int, Int>>>()

            // The Ref accumulators carry over from the previous level, so they must be cleared
            // before walking the points again.
            fillOffset.element = 0
            segmentStart.element = 0
            pointIndex.element = 0
            accumulatedWidth.element = 0f
            accumulatedDistance.element = 0f
            targetLength.element = 0f

            for (i in shapePoints.indices) {
                // Index 0 has no previous distance to subtract from; skipped indices contribute no
                // length at all.
                if (i < 1 || skipIndices.indexOfKey(i) >= 0) continue

                lastIndex.element = i
                // Distances are cumulative, so the difference between neighbours gives this
                // segment's length.
                segmentLength.element = (route.polyline?.polylineDist?.get(i)!! - route.polyline?.polylineDist?.get(i - 1)!!).toFloat()

                // pointIndex only moves forward within a level, so links must be ordered by their
                // width bound; an index past the last link's bound has no entry to stop at.
                while (i > route.links?.get(pointIndex.element)?.width!!) {
                    pointIndex.element++
                }

                currentWidth.element = route.links?.get(pointIndex.element)?.status!!.toFloat()

                // A zero status is left out of the weighted average, but its length still counts
                // toward the threshold.
                if (currentWidth.element != 0f) {
                    accumulatedWidth.element += segmentLength.element * currentWidth.element
                    accumulatedDistance.element += segmentLength.element
                }

                targetLength.element += segmentLength.element

                // The run keeps growing until it passes the threshold; reaching endIndex forces a
                // flush even when the run is short.
                if (renderThreshold >= targetLength.element && lastIndex.element != endIndex.element) continue

                // Example: 10 units at status 2 and 30 at status 4 give (20+120)/40 = 3.5, which
                // truncates to caseType 3.
                val avgWidth =
                    if (accumulatedWidth.element != 0f && accumulatedDistance.element != 0f) accumulatedWidth.element / accumulatedDistance.element else 0f
                val caseType = avgWidth.toInt()
                val colorType = if (useFixedColor) 10 else {
                    KNMapRouteTheme.GLToColor.matchedType(caseType, false)
                }

                // fillColor and borderColor are scratch arrays reused for every run; they are
                // overwritten here before writing.
                if (globalColorCache.containsKey(colorType)) {
                    globalColorCache[colorType]?.copyInto(fillColor, 0, 0, fillColor.size)
                    globalBorderCache[colorType]?.copyInto(borderColor, 0, 0, borderColor.size)
                } else {
                    val rawFillColor = theme?.glColorInfo?.findColorArray(colorType, false, false)
                    val fillResult = rawFillColor ?: colorResolver.resolve(
                        ColorType.fromCaseType(
                            caseType,
                            DrawLineType.FILL_COLOR,
                            renderer.isNight,
                            useFixedColor
                        ),
                        useFixedColor
                    )
                    globalColorCache[colorType] = fillResult
                    globalColorCache[colorType]?.copyInto(fillColor, 0, 0, fillColor.size)

                    // The border is looked up as colorType+1 with the border flag set; if that
                    // fails, the resolver is asked for the border variant.
                    val rawBorderColor = theme?.glColorInfo?.findColorArray(colorType + 1, true, false)
                    val borderResult = rawBorderColor ?: colorResolver.resolve(
                        ColorType.fromCaseType(
                            caseType,
                            DrawLineType.BORDER_COLOR,
                            renderer.isNight,
                            useFixedColor
                        ),
                        useFixedColor
                    )
                    globalBorderCache[colorType] = borderResult
                    globalBorderCache[colorType]?.copyInto(borderColor, 0, 0, borderColor.size)
                }

                // Per-level map from color type to the float ranges written in that color.
                if (!indexCache.containsKey(colorType)) {
                    indexCache[colorType] = ArrayList()
                }
                @Suppress("UNCHECKED_CAST")
                val segmentList = indexCache[colorType] as? MutableList<Pair<Int, Int>>

                // The first point contributes 6 color entries, every later point 12
                var j = segmentStart.element
                val last = lastIndex.element
                // Covers points from segmentStart up to, but not including, lastIndex; the next
                // run starts at lastIndex.
                while (j < last) {
                    if (skipIndices.indexOfKey(j) < 0) {
                        if (j == 0) {
                            for (k in 0..5) {
                                // Only the first three color components are written, at the same
                                // offset in both arrays, so fill and border stay aligned.
                                fillColor.copyInto(fillData, fillOffset.element, 0, 3)
                                borderColor.copyInto(borderData, fillOffset.element, 0, 3)
                                // Each range is a half-open [offset, offset+3) span covering one
                                // vertex's color.
                                segmentList?.add(Pair(fillOffset.element, fillOffset.element + 3))
                                fillOffset.element += 3
                            }
                        } else {
                            for (k in 0..11) {
                                fillColor.copyInto(fillData, fillOffset.element, 0, 3)
                                borderColor.copyInto(borderData, fillOffset.element, 0, 3)
                                segmentList?.add(Pair(fillOffset.element, fillOffset.element + 3))
                                fillOffset.element += 3
                            }
                        }
                    }
                    j++
                }

                // The next run starts where this one ended, and its accumulators start from zero.
                segmentStart.element = lastIndex.element
                accumulatedWidth.element = 0f
                accumulatedDistance.element = 0f
                targetLength.element = 0f
            }

            // Appended in level order, so a list position matches the level's position in levels;
            // the passed-in lists are extended, not cleared.
            perLevelIndices.add(indexCache)
            borderBuffers.add(borderData)
            fillBuffers.add(fillData)
        }

        // Results are stored under routeId, replacing any earlier entry for the same route.
        renderer.routeRepository.colorIndexRanges[routeId] = perLevelIndices
        renderer.routeRepository.fillColorBuffers[routeId] = fillBuffers
        renderer.routeRepository.borderColorBuffers[routeId] = borderBuffers
        renderer.notifyRendererAgain()
    }
}
