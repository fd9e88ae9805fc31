/*
 * Fits the map camera so a region's content fits in the map view, then applies the resulting
 * target and zoom through KNMapControlManager. Both fit methods gather bounding rectangles (MBR)
 * for the region, merge them into one extent, and derive zoom as the ratio of that extent to a
 * view rectangle built by createViewTransform. They widen that zoom when a reference extent or the
 * requested position falls outside. The target is then shifted by a map-space screen margin, and
 * the update is posted to the control manager, delayed 250 ms while the active renderer is not
 * running. When the route condition fails, the camera just centers on the first rectangle or the
 * requested position, and a requested zoom always acts as a lower bound.
 */
package com.brisavik.knsdk.camera2

import android.graphics.RectF
import android.telephony.TelephonyManager
import android.util.TypedValue
import com.brisavik.knsdk.KNSDK
import com.brisavik.knsdk.R
import com.brisavik.knsdk.camera.CameraMatrices
import com.brisavik.knsdk.camera.createCamera
import com.brisavik.knsdk.common.util.FloatPoint
import com.brisavik.knsdk.common.util.IntPoint
import com.brisavik.knsdk.common.util.MBR
import com.brisavik.knsdk.map.knmaprenderer.objects.KNMapCameraUpdate
import com.brisavik.knsdk.map.knmaprenderer.renderer.idl.KNMapControlManager
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min

/**
 * Keeps no camera state besides two scaling constants; each fit reads the view rectangle, renderer
 * and dip utilities from mapControlManager at call time.
 */
class CameraFitter(val mapControlManager: KNMapControlManager) {
    /**
     * Multiplies both axis zooms in fitCamera only, giving the fitted extent 10% more room;
     * fitCameraAnimated does not apply it.
     */
    private val scaleFactor = 1.1f
    /**
     * Divisor for extent widths and heights before they are compared with the view rectangle; e.g.
     * an extent 3900 wide becomes 2000, and against a view rect width of 1000 gives zoom 2.0 (2.2
     * after scaleFactor in fitCamera).
     */
    private val densityScale = 1.95f

    /**
     * Non-animated fit: mapUpdate supplies region, position, zoom and optional bounds,
     * fixedMapUpdate supplies tilt and bearing of the final update, and routeExist gates the
     * fitted path. A position component below zero means it was not given.
     */
    internal fun fitCamera(mapUpdate: KNMapCameraUpdate, fixedMapUpdate: KNMapCameraUpdate, routeExist: Boolean) {
        val mbrList = ArrayList<MBR>()

        // Explicit camera bounds override the manager's current view rectangle.
        val mapViewRect = mapUpdate.camera.bounds ?: mapControlManager.getViewRect()
        // Without an active renderer nothing is computed or posted.
        mapControlManager.activeRenderer() ?: return

        // Make mbrList
        mapUpdate.camera.region?.run {
            // Content rectangles are taken at the default scale here; a second pass repeats this
            // at the candidate zoom.
            getMergeImageMapMBR(mapViewRect)?.let { mbrList.addAll(it) }
        }

        // If there is no placeable element in mbrList
        if (mbrList.isEmpty()) {
            // Camera is left untouched; this also covers a null region, since the list is only
            // filled through it.
            return
        }

        mbrList.trimToSize()

        // The fitted path needs routeExist and a region with no route list, a non-empty one, or
        // two or more rectangles; an empty route list with a single rectangle falls to the
        // centering branch.
        if ((mapUpdate.camera.region == null || mapUpdate.camera.region?.routes == null || mapUpdate.camera.region?.routes?.isNotEmpty() == true || mbrList.size >= 2) && routeExist) {
            // A given position is added as a zero-size rectangle so the merged extent contains it.
            if (mapUpdate.camera.position.x >= 0 && mapUpdate.camera.position.y >= 0) {
                mbrList.add(MBR(IntPoint(mapUpdate.camera.position.x.toInt(), mapUpdate.camera.position.y.toInt()), IntPoint(mapUpdate.camera.position.x.toInt(), mapUpdate.camera.position.y.toInt())))
            }

            /* Compute MBR. */
            val sortedMbrList = ArrayList<MBR>(mbrList)
            // Each sort reorders the same copy ascending by one edge; the first element holds the
            // smallest min edge and the last the largest max edge, so four sorts pick the four
            // extreme rectangles.
            sortedMbrList.sortWith(minXComparator)
            val minXMbr = sortedMbrList[0]
            sortedMbrList.sortWith(maxXComparator)
            val maxXMbr = sortedMbrList[mbrList.size - 1]
            sortedMbrList.sortWith(minYComparator)
            val minYMbr = sortedMbrList[0]
            sortedMbrList.sortWith(maxYComparator)
            val maxYMbr = sortedMbrList[mbrList.size - 1]

            // Taking min/max over both corners keeps the bounds right even if a rectangle's min
            // and max corners are swapped.
            val maxX = max(maxXMbr.min.x, maxXMbr.max.x)
            val minX = min(minXMbr.max.x, minXMbr.min.x)
            val maxY = max(maxYMbr.min.y, maxYMbr.max.y)
            val minY = min(minYMbr.max.y, minYMbr.min.y)

            // Only left and top carry the view's margins; right and bottom stay 0, so
            // createViewTransform subtracts nothing on those sides.
            val size = RectF(mapViewRect.left, mapViewRect.top, 0f, 0f)
            // With isTarget true the camera's view size is the view rectangle's right/bottom
            // corner, so the rect spans the map distance from screen origin to that corner, minus
            // the left/top margins.
            val (rect, camera) = createViewTransform(true, FloatPoint(mapViewRect.width() + mapViewRect.left, mapViewRect.height() + mapViewRect.top), (mapViewRect.width() + mapViewRect.left), (mapViewRect.height() + mapViewRect.top),size)

            // Screen point of the top-left margin; the vertical part is dropped when both the view
            // and the transform rect start at 0.
            val screenMargin = floatArrayOf(size.left, if (mapViewRect.top == 0f && rect.top == 0f) 0f else size.top)
            val actualWidth = (maxX - minX) / densityScale
            val actualHeight = (maxY - minY) / densityScale
            // abs keeps the zoom positive whatever sign the unprojected rect width or extent has.
            var zoom1 = abs(actualWidth / rect.width())
            zoom1 *= scaleFactor // Adjust zoom (scale factor).
            var zoom2 = abs(actualHeight / rect.height())
            zoom2 *= scaleFactor // Adjust zoom (scale factor).

            var targetX = if (mapUpdate.camera.position.x >= 0) { mapUpdate.camera.position.x } else { (maxX + minX) / 2.0f }
            var targetY = if (mapUpdate.camera.position.y >= 0) { mapUpdate.camera.position.y } else { (maxY + minY) / 2.0f }

            // The larger axis zoom wins so both axes fit: zoom1 2.2 and zoom2 1.5 give 2.2.
            var newZoom = max(zoom1, zoom2)

            val leftTop = FloatPoint()
            // Unprojecting the screen origin and then the margin point yields their map-space
            // difference, used at the end to shift the target by zoom times that margin.
            camera.unproject(0f, 0f, leftTop)

            val calculateScreenMargin = FloatPoint(leftTop.x, leftTop.y)
            camera.unproject(screenMargin[0], screenMargin[1], leftTop)
            val screenMarginOffset = leftTop.minus(calculateScreenMargin)

            val mbrRefList: ArrayList<MBR> = ArrayList()
            mapUpdate.camera.region?.run {
                // Content rectangles are recomputed at the candidate zoom, so scale-dependent
                // extents can reach beyond the first extent.
                getMergeImageMapMBR(mapViewRect, scale = newZoom)?.let { mbrRefList.addAll(it) }
            }

            val sortedRefMbrList = ArrayList<MBR>(mbrRefList)
            sortedRefMbrList.sortWith(minXComparator)
            val minRefXMbr = sortedRefMbrList[0]
            sortedRefMbrList.sortWith(maxXComparator)
            val maxRefXMbr = sortedRefMbrList[sortedRefMbrList.size - 1]
            sortedRefMbrList.sortWith(minYComparator)
            val minRefYMbr = sortedRefMbrList[0]
            sortedRefMbrList.sortWith(maxYComparator)
            val maxRefYMbr = sortedRefMbrList[sortedRefMbrList.size - 1]

            val maxRefX = max(maxRefXMbr.min.x, maxRefXMbr.max.x)
            val minRefX = min(minRefXMbr.max.x, minRefXMbr.min.x)
            val maxRefY = max(maxRefYMbr.min.y, maxRefYMbr.max.y)
            val minRefY = min(minRefYMbr.max.y, minRefYMbr.min.y)

            // If the reference extent reaches past the first extent on any side, zoom is
            // recomputed to cover both and the target recenters on the reference extent unless a
            // position was given. Reference zooms get no scaleFactor, but the max still includes
            // the scaled zoom1 and zoom2.
            if (maxX < maxRefX || minRefX < minX || maxRefY > maxY || minRefY < minY) {
                val actualRefWidth = (maxRefX - minRefX) / densityScale
                val actualRefHeight = (maxRefY - minRefY) / densityScale
                val refZoom1 = abs(actualRefWidth / rect.width())
                val refZoom2 = abs(actualRefHeight / rect.height())

                targetX = if (mapUpdate.camera.position.x >= 0) { mapUpdate.camera.position.x } else { (maxRefX + minRefX) / 2.0f }
                targetY = if (mapUpdate.camera.position.y >= 0) { mapUpdate.camera.position.y } else { (maxRefY + minRefY) / 2.0f }

                newZoom = max(max(refZoom1, zoom1), max(refZoom2, zoom2))
            }

            // Only for a strictly positive position: if it lies farther from the extent's center
            // (vertical center offset by an eighth of actualHeight) than one rect width or height,
            // zoom grows to keep it in view. Example: subX 1500, rect width 1000, newZoom 2 gives
            // (3000 + 2000) / 2000 = 2.5, so newZoom becomes 5.
            if (mapUpdate.camera.position.x > 0.0f && mapUpdate.camera.position.y > 0.0f) {
                val subX = mapUpdate.camera.position.x - (maxX + minX) / 2.0f
                val subY = (mapUpdate.camera.position.y) - ((maxY + minY) / 2.0f + (abs(actualHeight) / 8f))
                val vecZoom = FloatArray(2)
                if (abs(subX) > rect.width()) {
                    vecZoom[0] = ((abs(subX) * 2) + abs(rect.width() * newZoom)) / abs(rect.width() * newZoom)
                }
                if (abs(subY) > rect.height()) {
                    vecZoom[1] = ((abs(subY) * 2) + abs(rect.height() * newZoom)) / abs(rect.height() * newZoom)
                }
                // Entries stay 0 when the position is within range, so no scaling happens then.
                if (vecZoom[0] > 0f || vecZoom[1] > 0f) {
                    newZoom *= abs(max(vecZoom[0], vecZoom[1]))
                }
                if (newZoom < mapUpdate.camera.zoom) {
                    newZoom = mapUpdate.camera.zoom
                }
            }

            // Requested zoom is a floor: the fit never ends below the zoom mapUpdate asked for.
            if (mapUpdate.camera.zoom > newZoom) {
                newZoom = mapUpdate.camera.zoom
            }

            // Margin shift is dropped (0) only when localDipUtils has margins enabled and the view
            // does not start at the top; otherwise it is doubled (2).
            val offsetScalar = if (!mapControlManager.localDipUtils.marginDisabled && mapViewRect.top != 0f) {
                0f
            } else {
                2f
            }

            // Shift is margin offset times scalar times zoom; e.g. offset.x 10, scalar 2, zoom 5
            // moves targetX by 100.
            targetX -= screenMarginOffset.x * offsetScalar * newZoom
            targetY -= screenMarginOffset.y * offsetScalar * newZoom

            // A renderer reporting running false gets 250 ms before the update, otherwise it is
            // queued with no delay; inside the lambda, this is the CameraFitter handed to the
            // companion helper.
            mapControlManager.postDelayed({
                applyCameraUpdate(targetX, targetY, fixedMapUpdate, newZoom, false, this, 0, skipFixAngle = false, fixAngle = false)
            }, if (mapControlManager.activeRenderer()?.running == false) 250 else 0)
        }
        else {
            // Centers on the first rectangle unless a position is given and keeps a positive
            // requested zoom, else the manager's current zoom; tilt and bearing are not set here.
            val centerX = if (mapUpdate.camera.position.x < 0) { (mbrList[0].max.x + mbrList[0].min.x) / 2.0f } else { mapUpdate.camera.position.x }
            val centerY = if (mapUpdate.camera.position.y < 0) { (mbrList[0].max.y + mbrList[0].min.y) / 2.0f } else { mapUpdate.camera.position.y }
            val zoom = if(mapUpdate.camera.zoom > 0.0f) { mapUpdate.camera.zoom } else { mapControlManager.zoom }

            mapControlManager.moveCamera(KNMapCameraUpdate.Creator.targetTo(FloatPoint(centerX, centerY)).zoomTo(zoom), false, false)
        }
    }

    /**
     * Same flow as fitCamera, but with optional animation and duration, a bearing-aware density,
     * isFixAngle handling, and content bounds taken from the region's on-screen bound mapped back
     * to map coordinates.
     */
    internal fun fitCameraAnimated(mapUpdate: KNMapCameraUpdate, durationInMillis: Long, isAnimated: Boolean, skipFixAngle: Boolean, fixedMapUpdate: KNMapCameraUpdate, isRouteExist: Boolean, fixAngle: Boolean) {
        val mbrList = ArrayList<MBR>()

        val mapViewRect = mapUpdate.camera.bounds ?: mapControlManager.getViewRect()
        mapControlManager.activeRenderer() ?: return

        // Returns without moving the camera when the renderer's clear color is opaque white.
        if (mapControlManager.activeRenderer()?.clearColor == 0xFFFFFFFF.toInt()) return

        // create the screen rect to check margins
        val size = RectF(mapViewRect.left, mapViewRect.top, 0f, 0f)
        // isTarget false, so the transform uses the display's full pixel size instead of the view
        // rect's corner.
        val (rect, camera) = createViewTransform(isTarget = false, FloatPoint(mapViewRect.width() + mapViewRect.left, mapViewRect.height() + mapViewRect.top),mapViewRect.width()+mapViewRect.left,mapViewRect.height()+mapViewRect.top,size)

        // A missing renderer or dip utilities count as false for both flags.
        val phoneDetected = mapControlManager.activeRenderer()?.dipUtils?.phoneDetected ?: false
        val marginDisabled = mapControlManager.activeRenderer()?.dipUtils?.marginDisabled ?: false

        // Make mbrList
        mapUpdate.camera.region?.run {
            // The region's screen bound is taken at scale 0.5 with this camera; at most one
            // rectangle is added.
            getScreenBound2(mapViewRect,0.5f,mapControlManager,camera)?.let { bounds ->
                val rect = bounds.toRectF()

                // We have to calculate the Mapcoord of the screen and return the MBR
                val boundsMap = mutableListOf(camera.screenToMap(FloatPoint(rect.left, rect.top)), camera.screenToMap(FloatPoint(rect.right, rect.top)),
                    camera.screenToMap(FloatPoint(rect.right, rect.bottom)), camera.screenToMap(FloatPoint(rect.left, rect.bottom)))
                // Sorting the four mapped corners by x and then y takes their extremes, giving an
                // axis-aligned map rectangle that encloses them even when the mapped shape is
                // rotated.
                boundsMap.sortWith(xComparator)
                val mbrLeft = boundsMap.first().x.toInt()
                val mbrRight = boundsMap.last().x.toInt()
                boundsMap.sortWith(yComparator)
                val mbrTop = boundsMap.first().y.toInt()
                val mbrBottom = boundsMap.last().y.toInt()

                val mbr = MBR(IntPoint(mbrLeft, mbrTop), IntPoint(mbrRight, mbrBottom))

                mbrList.add(mbr)
            }
        }

        // if there is no screen bound in mbrList
        if (mbrList.isEmpty()) {
            // Also reached when the region is null or yields no screen bound.
            return
        }

        mbrList.trimToSize()

        // Unlike fitCamera, a lone rectangle count does not matter; only the route list and
        // isRouteExist decide.
        if ((mapUpdate.camera.region == null || mapUpdate.camera.region?.routes == null || mapUpdate.camera.region?.routes?.isNotEmpty() == true) && isRouteExist) {
            if (mapUpdate.camera.position.x >= 0 && mapUpdate.camera.position.y >= 0) {
                mbrList.add(MBR(IntPoint(mapUpdate.camera.position.x.toInt(), mapUpdate.camera.position.y.toInt()), IntPoint(mapUpdate.camera.position.x.toInt(), mapUpdate.camera.position.y.toInt())))
            }

            val sortedMbrList = ArrayList<MBR>(mbrList)
            sortedMbrList.sortWith(minXComparator)
            val minXMbr = sortedMbrList[0]
            sortedMbrList.sortWith(maxXComparator)
            val maxXMbr = sortedMbrList[mbrList.size - 1]
            sortedMbrList.sortWith(minYComparator)
            val minYMbr = sortedMbrList[0]
            sortedMbrList.sortWith(maxYComparator)
            val maxYMbr = sortedMbrList[mbrList.size - 1]

            val maxX = max(maxXMbr.min.x, maxXMbr.max.x)
            val minX = min(minXMbr.max.x, minXMbr.min.x)

            val maxY = max(maxYMbr.min.y, maxYMbr.max.y)
            val minY = min(minYMbr.max.y, minYMbr.min.y)

            // When view and rect both start at 0, the vertical margin is a fraction of view height
            // if current and requested bearing are both 0 (height 2000 gives 50 in tablet mode,
            // 100 otherwise), and 0 for any other bearing.
            val screenMarginCurrent = floatArrayOf(size.left, if (mapViewRect.top == 0f && rect.top == 0f) {
                if (mapControlManager.bearing == 0f && mapUpdate.camera.bearing == 0f) {
                    // adjust margin when bearing is 0
                    mapViewRect.height() / if (mapControlManager.localDipUtils.isTabletMode) 40 else 20
                } else {
                    0f
                }
            } else size.top)

            // Bearing -999 means the manager's current bearing is used. The cosine is clamped to
            // [0.5, 1] and scaled: bearing 0 gives 1.95, 60 degrees or more gives 0.975, so
            // rotation at most doubles the zoom.
            val density = min(1.0, max(0.5, cos(Math.toRadians((if (mapUpdate.camera.bearing == -999f) { mapControlManager.bearing } else { mapUpdate.camera.bearing }).toDouble())))).toFloat() * densityScale
            val actualWidth = (maxX - minX) / density
            val actualHeight = (maxY - minY) / density

            // No scaleFactor is applied here.
            val zoom1 = abs(actualWidth / rect.width())
            val zoom2 = abs(actualHeight / rect.height())

            var targetX = if (mapUpdate.camera.position.x >= 0) { mapUpdate.camera.position.x } else { (maxX + minX) / 2.0f }
            var targetY = if (mapUpdate.camera.position.y >= 0) { mapUpdate.camera.position.y } else { (maxY + minY) / 2.0f }

            var newZoom = max(zoom1, zoom2)

            val leftTop = FloatPoint()
            // The margin offset is read before the camera matrices are updated below, so it
            // reflects the untransformed camera.
            camera.unproject(0f, 0f, leftTop)

            val calculateScreenMargin = FloatPoint(leftTop.x, leftTop.y)
            camera.unproject(screenMarginCurrent[0], screenMarginCurrent[1], leftTop)
            val screenMarginOffset = leftTop.minus(calculateScreenMargin)

            // With margins disabled, the camera is moved to the candidate target and zoom and the
            // screen bound measured again; if it reaches past the first extent, zoom grows to
            // cover it.
            if (marginDisabled) {
                val newZoomWithoutMargin = newZoom

                // Defaults to the first extent, so a null region or bound leaves the comparison
                // false and the zoom unchanged.
                var mbrRef = MBR(IntPoint(minX, minY), IntPoint(maxX, maxY))

                // Mutates camera in place, so the screenToMap calls below map through the
                // candidate view.
                CameraMatrices.updateMatrices(camera, FloatPoint(targetX, targetY), newZoomWithoutMargin, )

                mapUpdate.camera.region?.run {
                    getScreenBound2(mapViewRect, newZoomWithoutMargin,mapControlManager,camera)?.let { bounds ->
                        val rect = bounds.toRectF()

                        // Get the boundaries from bounds
                        val boundsMap2 = mutableListOf(camera.screenToMap(FloatPoint(rect.left, rect.top)), camera.screenToMap(FloatPoint(rect.right, rect.bottom)))
                        val mbrLeft = boundsMap2.first().toIntPoint()
                        val mbrRight = boundsMap2.last().toIntPoint()

                        val mbr = MBR(mbrLeft, mbrRight)
                        mbrRef = mbr
                    }
                }

                val maxRefX = max(mbrRef.min.x, mbrRef.max.x)
                val minRefX = min(mbrRef.max.x, mbrRef.min.x)
                val maxRefY = max(mbrRef.min.y, mbrRef.max.y)
                val minRefY = min(mbrRef.max.y, mbrRef.min.y)

                if (maxX < maxRefX || minRefX < minX || maxRefY > maxY || minRefY < minY) {
                    // Uses the fixed densityScale, not the bearing-aware density.
                    val refZoom1 = abs((maxRefX - minRefX) / densityScale / rect.width())
                    val refZoom2 = abs((maxRefY - minRefY) / densityScale  / rect.height())

                    // Unlike fitCamera, the target keeps the first extent's center when no
                    // position is given.
                    targetX = if (mapUpdate.camera.position.x >= 0) { mapUpdate.camera.position.x } else { targetX }
                    targetY = if (mapUpdate.camera.position.y >= 0) { mapUpdate.camera.position.y } else { targetY }

                    newZoom = max(max(refZoom1, zoom1), max(refZoom2, zoom2))
                }
            }

            // Same widening as fitCamera, but actualHeight here is divided by the bearing-aware
            // density, so the eighth-height offset grows on rotated maps.
            if (mapUpdate.camera.position.x > 0.0f && mapUpdate.camera.position.y > 0.0f) {
                val subX = mapUpdate.camera.position.x - (maxX + minX) / 2.0f
                val subY = (mapUpdate.camera.position.y - ((maxY + minY) / 2.0f + (abs(actualHeight) / 8f)))
                val vecZoom = FloatArray(2)
                if (abs(subX) > rect.width()) {
                    vecZoom[0] = ((abs(subX) * 2) + abs(rect.width() * newZoom)) / abs(rect.width() * newZoom)
                }
                if (abs(subY) > rect.height()) {
                    vecZoom[1] = ((abs(subY) * 2) + abs(rect.height() * newZoom)) / abs(rect.height() * newZoom)
                }
                if (vecZoom[0] > 0f || vecZoom[1] > 0f) {
                    newZoom *= abs(max(vecZoom[0], vecZoom[1]))
                }
                if (newZoom < mapUpdate.camera.zoom) {
                    newZoom = mapUpdate.camera.zoom
                }
            }

            if (mapUpdate.camera.zoom > newZoom) {
                newZoom = mapUpdate.camera.zoom
            }

            // Margin multiplier: 2 with margins disabled or a view at the top, else 1 on detected
            // phones and 0 otherwise.
            val offsetScalar = if (marginDisabled || mapViewRect.top == 0f) {
                2f
            } else {
                if (phoneDetected) {
                    1f
                } else {
                    0f
                }
            }

            targetX -= screenMarginOffset.x * offsetScalar * newZoom
            targetY -= screenMarginOffset.y * offsetScalar * newZoom

            // isFixAngle is set synchronously, before the posted update runs, unless skipFixAngle
            // is set.
            if (!skipFixAngle) {
                mapControlManager.userLocation.isFixAngle = fixAngle
            }

            // Same delay rule as fitCamera; isAnimated and durationInMillis pass through here.
            mapControlManager.postDelayed({
                applyCameraUpdateDeferred(targetX, targetY, fixedMapUpdate, newZoom, isAnimated, this, durationInMillis, skipFixAngle, fixAngle)
            }, if (mapControlManager.activeRenderer()?.running == false) 250 else 0)
        }
        else {
            // Centers from the first rectangle or the given position, zooms from the request or
            // the current zoom, then animates or moves directly without posting; isFixAngle is set
            // after that call.
            val centerX = if (mapUpdate.camera.position.x < 0) { (mbrList[0].max.x + mbrList[0].min.x) / 2.0f } else { mapUpdate.camera.position.x }
            val centerY = if (mapUpdate.camera.position.y < 0) { (mbrList[0].max.y + mbrList[0].min.y) / 2.0f } else { mapUpdate.camera.position.y }
            val zoom = if(mapUpdate.camera.zoom > 0.0f) { mapUpdate.camera.zoom } else { mapControlManager.zoom.toFloat() }

            if (isAnimated) {
                mapControlManager.animateCamera(KNMapCameraUpdate.Creator.targetTo(FloatPoint(centerX, centerY)).zoomTo(zoom), durationInMillis, skipFixAngle, fixAngle)
            } else {
                mapControlManager.moveCamera(KNMapCameraUpdate.Creator.targetTo(FloatPoint(centerX, centerY)).zoomTo(zoom), skipFixAngle, fixAngle)
            }

            if (!skipFixAngle) {
                mapControlManager.userLocation.isFixAngle = fixAngle
            }
        }
    }

    /**
     * Builds a camera of the given view size and measures, in map units, distances from the screen
     * origin. Left/top are the map offsets of size.left/size.top; right/bottom are the
     * origin-to-(targetX, targetY) distance times density minus the offsets of
     * size.right/size.bottom. Example: distance 1000, density 1.1, left offset 50 give right 1100
     * and width 1050.
     */
    private fun createViewTransform(isTarget: Boolean, target: FloatPoint, targetX: Float, targetY: Float, size: RectF): Pair<RectF,CameraMatrices> {
        var density = 1f
        val tl = FloatPoint(0f, 0f)
        val br = FloatPoint(0f, 0f)
        val ltm = FloatPoint(0f, 0f)

        // Display size in pixels, used as view size only when isTarget is false.
        val dpWidth = mapControlManager.context.resources.displayMetrics.widthPixels.toFloat()
        val dpHeight = mapControlManager.context.resources.displayMetrics.heightPixels.toFloat()

        val marginDisabled = mapControlManager.activeRenderer()?.dipUtils?.marginDisabled ?: false
        mapControlManager.activeRenderer()

        // Reads the float dimension device_screen_margin_value when there is no telephony manager
        // or the phone type is PHONE_TYPE_NONE; any other phone type returns 1.0.
        fun getDeviceMargin(): Float {
            val resources = KNSDK.appContext.resources
            val telephonyManager = mapControlManager.localDipUtils.telephonyManager
            return telephonyManager?.let { telephonyM ->
                if (telephonyM.phoneType == TelephonyManager.PHONE_TYPE_NONE) {
                    TypedValue().apply { resources.getValue(R.dimen.device_screen_margin_value, this, true)  }.float
                } else
                    1.0f
            } ?: TypedValue().apply { resources.getValue(
                        R.dimen.device_screen_margin_value,
                        this,
                        true
                )}.float
        }

        // A device screen margin other than 1 enlarges the covered area
        if (!marginDisabled && getDeviceMargin() != 1.0f) {
            // Stretches right/bottom by 10%, so zooms derived from this rect come out smaller.
            density = 1.1f
        }

        val viewSize = if (isTarget) {
            target.x to target.y
        } else {
            dpWidth to dpHeight
        }

        val camera = createCamera(
                viewSize.first, viewSize.second,
                mapControlManager.localDipUtils,
                0f, 0f
        )

        // unproject writes into its out point; ltm is reused for all four margin points, so each
        // difference is read before the next call.
        camera.unproject(0f, 0f, tl)
        camera.unproject(targetX, targetY, br)
        camera.unproject(size.left, 0f, ltm)
        val dx1 = ltm.x - tl.x
        camera.unproject(0f, size.top, ltm)
        val dy1 = ltm.y - tl.y
        camera.unproject(size.right, 0f, ltm)
        val dx2 = ltm.x - tl.x
        camera.unproject(0f, size.bottom, ltm)
        val dy2 = ltm.y - tl.y

        return RectF(dx1, dy1, (br.x - tl.x) * density - dx2, (br.y - tl.y) * density - dy2) to camera
    }

    companion object {
        /**
         * Order mapped corner points by x or y to pick their extremes.
         */
        private val xComparator = Comparator { p0: FloatPoint, p1: FloatPoint -> p0.x.compareTo(p1.x) }
        private val yComparator = Comparator { p0: FloatPoint, p1: FloatPoint -> p0.y.compareTo(p1.y) }

        /**
         * Ascending by one edge; callers take the first element for minimum edges and the last for
         * maximum edges.
         */
        private val minXComparator = Comparator { mbr0: MBR, mbr1: MBR -> mbr0.min.x.compareTo(mbr1.min.x) }
        private val minYComparator = Comparator { mbr0: MBR, mbr1: MBR -> mbr0.min.y.compareTo(mbr1.min.y) }

        private val maxXComparator = Comparator { mbr0: MBR, mbr1: MBR -> mbr0.max.x.compareTo(mbr1.max.x) }
        private val maxYComparator = Comparator { mbr0: MBR, mbr1: MBR -> mbr0.max.y.compareTo(mbr1.max.y) }

        /**
         * Builds the final update from the fitted target and zoom but tilt and bearing of
         * fixedMapUpdate, passes fixedMapUpdate to the manager's Impl call, then has the active
         * renderer, if any, finish the camera move.
         */
        private fun applyCameraUpdate(
            x: Float, y: Float, fixedMapUpdate: KNMapCameraUpdate, newZoom: Float, isAnimated: Boolean,
            fitter: CameraFitter, duration: Long, skipFixAngle: Boolean, fixAngle: Boolean
        ) {
            val mapUpdateFitted = KNMapCameraUpdate.Creator.targetTo(FloatPoint(x, y)).tiltTo(fixedMapUpdate.camera.tilt).bearingTo(fixedMapUpdate.camera.bearing).zoomTo(newZoom)
            if (isAnimated) {
                fitter.mapControlManager.animateCameraImpl(mapUpdateFitted, fixedMapUpdate, duration, skipFixAngle,fixAngle)
            } else {
                fitter.mapControlManager.moveCameraImpl(mapUpdateFitted, fixedMapUpdate, skipFixAngle,fixAngle)
            }

            fitter.mapControlManager.activeRenderer()?.finishCameraMove()
        }

        /**
         * Same steps as applyCameraUpdate; fitCameraAnimated posts this one with its isAnimated
         * and duration, while fitCamera posts applyCameraUpdate unanimated.
         */
        private fun applyCameraUpdateDeferred(
            x: Float, y: Float, fixedMapUpdate: KNMapCameraUpdate, newZoom: Float, isAnimated: Boolean,
            fitter: CameraFitter, duration: Long, skipFixAngle: Boolean, fixAngle: Boolean
        ) {
            val mapUpdateFitted = KNMapCameraUpdate.Creator.targetTo(FloatPoint(x, y)).tiltTo(fixedMapUpdate.camera.tilt).bearingTo(fixedMapUpdate.camera.bearing).zoomTo(newZoom)
            if (isAnimated) {
                fitter.mapControlManager.animateCameraImpl(mapUpdateFitted, fixedMapUpdate, duration, skipFixAngle,fixAngle)
            } else {
                fitter.mapControlManager.moveCameraImpl(mapUpdateFitted, fixedMapUpdate, skipFixAngle,fixAngle)
            }

            fitter.mapControlManager.activeRenderer()?.finishCameraMove()
        }
    }
}
