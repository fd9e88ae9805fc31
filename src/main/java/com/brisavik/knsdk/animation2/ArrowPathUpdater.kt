/*
 * Computes the arrow polyline around the current route point and stores its heading, tip offset
 * and vertex count on the owning RouteArrowRenderer. Under the shared lock, run derives backward
 * and forward length budgets from camera scale and zoom, walks the route points both ways to
 * collect points, and sets the arrow colour from segment data or theme. isForward picks whether
 * alter or normal fields are written before vertices are built and the renderer is notified.
 */
package com.brisavik.knsdk.animation2

import com.brisavik.knsdk.common.util.FloatPoint
import com.brisavik.knsdk.common.util.IntPoint
import com.brisavik.knsdk.geometry.lock
import com.brisavik.knsdk.mapview.MapRenderer
import kotlin.math.PI
import kotlin.math.atan2
import kotlin.math.sqrt

internal class ArrowPathUpdater(
    private val sourceLayer: RouteArrowRenderer,
    private val initialLength: Float,
    private val forwardFlag: Boolean,
    private val segments: ArrayList<FloatArray>,
    private val points: Array<IntPoint>,
    private val speedText: String,
) {
    suspend fun run(): MapRenderer {
        val mutex = lock
        val owner = sourceLayer
        val renderer = owner.renderer
        val isForward = forwardFlag
        val speed = speedText
        val routePoints = points
        val pathPoints = segments
        var arrowLength = initialLength

        // Unlocked in finally, so an exception midway, such as a non-numeric speedText failing in
        // toFloat, still frees the lock.
        mutex.lock(null)
        try {
            owner.normalFocusIdx = owner.normalRouteIdx
            val list = ArrayList<FloatPoint>()

            // The constructor length survives only if no marker is ready, the zoom ratio is not
            // fixed and the camera scale exceeds it.
            if (renderer.markerReady.get() || !(renderer.cameraState.scale > arrowLength) || renderer.dipUtils.isFixedZoomRatio()) {
                arrowLength = renderer.cameraState.scale
            }

            val halfLength = arrowLength / 2.0f
            var lengthScale = 1.0f - renderer.initialDistance
            // 1 - initialDistance is kept only while it exceeds half the arrow length, e.g.
            // initialDistance 0.2 gives 0.8, kept against a half length of 0.5; otherwise half the
            // camera scale is used.
            lengthScale = if (halfLength < lengthScale) lengthScale else renderer.cameraState.scale / 2.0f

            // The 2.25 factor at route index 0 enlarges scaledZoom, which feeds both length
            // budgets.
            val zoomScale = if (owner.getRouteIdx(isForward) != 0) 1.0f else 2.25f
            val scaledZoom = renderer.cameraState.zoomLevel / renderer.cameraState.scale * zoomScale
            val screenDist = renderer.screenSize * scaledZoom / 2
            val dipValue = renderer.dipUtils.convert(screenDist)
            var remainingBack = dipValue * lengthScale / 1.75f

            var colorData = if (pathPoints.isEmpty()) FloatArray(0) else pathPoints.lastOrNull() ?: FloatArray(0)

            // Each route index owns 36 floats; an offset without room for three values is clamped
            // to size - 4, e.g. size 40 at index 2 gives 72, clamped to 36. Fewer than four
            // entries make it negative and skip the copy.
            var i = owner.getRouteIdx(isForward) * 36
            if (i + 3 >= colorData.size) {
                i = colorData.size - 4
            }

            val theme = owner.getTheme(isForward)
            // Before API 30, three floats are copied from the segment data while a route update
            // runs or a theme exists, otherwise the theme's day or night border colour.
            if (!owner.isApi30Plus) {
                if (owner.routeUpdating.get() || theme != null) {
                    if (i >= 0) colorData.copyInto(owner.getColor(isForward), 0, i, i + 3)
                } else {
                    val lineColor = owner.routeColorTheme
                        .let { if (renderer.isNight) it.driveRouteLineNightBorder else it.driveRouteLineDayBorder }
                    lineColor.copyInto(owner.getColor(isForward), 0, 0, 3)
                }
            }

            val startPoint = routePoints[owner.getRouteIdx(isForward)]
            var currentPoint = FloatPoint(startPoint.x.toFloat(), startPoint.y.toFloat())
            list.add(currentPoint)

            var idx = 1
            // Points are prepended so the list runs in route order; the walk stops at index 0 or
            // when the budget is spent.
            while (remainingBack > 0.0f && owner.getRouteIdx(isForward) - idx >= 0) {
                val pt = routePoints[owner.getRouteIdx(isForward) - idx]
                val prevPoint = FloatPoint(pt.x.toFloat(), pt.y.toFloat())
                val dx = prevPoint.x - currentPoint.x
                val dy = prevPoint.y - currentPoint.y
                val segLen = sqrt(dx * dx + dy * dy)

                remainingBack -= segLen
                // The negative overshoot pulls the point back toward currentPoint, e.g. budget 5
                // and an 8-unit segment leave -3, placing it 5 units along.
                if (remainingBack <= 0.0f) {
                    prevPoint.x += dx * remainingBack / segLen
                    prevPoint.y += dy * remainingBack / segLen
                }
                list.add(0, prevPoint)
                currentPoint = prevPoint
                idx++
            }

            var remainingForward = lengthScale * renderer.dipUtils.convert(renderer.screenSize * scaledZoom / 4)
            val startPoint2 = routePoints[owner.getRouteIdx(isForward)]
            currentPoint = FloatPoint(startPoint2.x.toFloat(), startPoint2.y.toFloat())
            idx = 1

            // Mirrors the backward walk, appending until the forward budget or routePoints runs
            // out.
            while (remainingForward > 0.0f && owner.getRouteIdx(isForward) + idx < routePoints.size) {
                val pt = routePoints[owner.getRouteIdx(isForward) + idx]
                val nextPoint = FloatPoint(pt.x.toFloat(), pt.y.toFloat())
                val dx = nextPoint.x - currentPoint.x
                val dy = nextPoint.y - currentPoint.y
                val segLen = sqrt(dx * dx + dy * dy)

                remainingForward -= segLen
                if (remainingForward <= 0.0f) {
                    nextPoint.x += dx * remainingForward / segLen
                    nextPoint.y += dy * remainingForward / segLen
                }
                list.add(nextPoint)
                currentPoint = nextPoint
                idx++
            }

            // At least two points are needed here; the final segment gives the heading in degrees
            // and the tip direction.
            val last2 = list[list.size - 2]
            val last1 = list[list.size - 1]
            val dx = last1.x - last2.x
            val dy = last1.y - last2.y
            val segLen = sqrt(dx * dx + dy * dy)

            if (isForward) {
                owner.alterWidth = atan2(dy, dx) / PI.toFloat() * 180f
                var offsetX = last1.x + dx / segLen * speed.toFloat() * renderer.dipUtils.convert(owner.arrowTipOffset)
                var offsetY = last1.y + dy / segLen * speed.toFloat() * renderer.dipUtils.convert(owner.arrowTipOffset)
                // A zero-length final segment gives 0/0 = NaN, so the previous offset is kept.
                offsetX = if (!offsetX.isNaN() && !offsetX.isInfinite()) offsetX else owner.alterOffset.x
                offsetY = if (!offsetY.isNaN() && !offsetY.isInfinite()) offsetY else owner.alterOffset.y
                owner.alterOffset.x = offsetX
                owner.alterOffset.y = offsetY
                // Vertex count follows the point count, e.g. 4 points give (8 - 3) * 24 = 120.
                owner.alterVertexCount = (list.size * 2 - 3) * 24
            } else {
                owner.normalWidth = atan2(dy, dx) / PI.toFloat() * 180f
                var offsetX = last1.x + dx / segLen * speed.toFloat() * renderer.dipUtils.convert(owner.arrowTipOffset)
                var offsetY = last1.y + dy / segLen * speed.toFloat() * renderer.dipUtils.convert(owner.arrowTipOffset)
                offsetX = if (!offsetX.isNaN() && !offsetX.isInfinite()) offsetX else owner.normalOffset.x
                offsetY = if (!offsetY.isNaN() && !offsetY.isInfinite()) offsetY else owner.normalOffset.y
                owner.normalOffset.x = offsetX
                owner.normalOffset.y = offsetY
                owner.normalVertexCount = (list.size * 2 - 3) * 24
            }

            if (owner.isApi30Plus) {
                RouteArrowRenderer.buildHeadVertices(owner, list, isForward)
            } else {
                RouteArrowRenderer.buildTailVertices(owner, list, isForward)
            }

            owner.indexReached = false
            owner.normalNeedsUpdate = false
            owner.normalPending.set(true)
            renderer.notifyRendererAgain()
            return renderer
        } finally {
            mutex.unlock()
        }
    }
}
