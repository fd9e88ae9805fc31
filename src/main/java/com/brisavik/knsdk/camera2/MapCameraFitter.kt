/*
 * Fits the mini-map camera so that a map image's bounding rectangles (MBRs) fill its render area,
 * inside the padding. Sorting picks the extreme MBR on each axis. A temporary camera unprojects
 * the view corners and paddings to get the usable area in map units. The scale comes from the
 * bounds' span divided by scaleFactor, relative to that area, taking the larger of the two axes.
 * The move keeps the current yaw, snapped to zero when small, and the current pitch. It reports
 * true through a Handler post after 10 ms, or false at once when there are no MBRs or the stop
 * flag is set.
 */
package com.brisavik.knsdk.camera2

import android.graphics.RectF
import android.os.Handler
import android.util.TypedValue

import com.brisavik.knsdk.KNSDK
import com.brisavik.knsdk.R
import com.brisavik.knsdk.camera.createCamera
import com.brisavik.knsdk.common.util.FloatPoint
import com.brisavik.knsdk.common.util.MBR
import com.brisavik.knsdk.coroutines.LoadCompleteCallback
import com.brisavik.knsdk.map.knmapimage.KNMapImage
import com.brisavik.knsdk.minimap.KNMiniMapView

import java.util.Collections
import java.util.Comparator
import java.util.concurrent.atomic.AtomicBoolean

import kotlin.math.abs
import kotlin.math.max

internal class MapCameraFitter(
    private val mapView: KNMiniMapView
) {
    companion object {
        /**
         * Each comparator sorts MBRs in ascending order of one corner coordinate, using integer
         * subtraction.
         */
        private fun compareMinX(a: MBR, b: MBR): Int = a.min.x - b.min.x

        private fun compareMaxX(a: MBR, b: MBR): Int = a.max.x - b.max.x

        private fun compareMinY(a: MBR, b: MBR): Int = a.min.y - b.min.y

        private fun compareMaxY(a: MBR, b: MBR): Int = a.max.y - b.max.y

        /**
         * Always reports success.
         */
        private fun invokeCompletion(callback: (Boolean) -> Unit) {
            callback.invoke(true)
        }
    }

    /**
     * Divides the bounds' span before it is compared with the usable area, so a span of 145 counts
     * as 100.
     */
    val scaleFactor: Float = 1.45f

    val minXComparator: Comparator<MBR> = Comparator(::compareMinX)
    val maxXComparator: Comparator<MBR> = Comparator(::compareMaxX)
    val minYComparator: Comparator<MBR> = Comparator(::compareMinY)
    val maxYComparator: Comparator<MBR> = Comparator(::compareMaxY)

    fun fitCamera(knMapImage: KNMapImage, stopForceState: AtomicBoolean, aComplete: LoadCompleteCallback) {
        val callback = aComplete
        val completion = callback

        // An empty MBR map, or a set stop flag, skips all fitting and ends in aComplete(false) at
        // the end.
        if (knMapImage.mbrList.isEmpty()) {
            knMapImage.prevMoveDataInfo
        } else if (!stopForceState.get()) {
            if (knMapImage.mbrList.size < 2) {
                knMapImage.prevMoveDataInfo
            }
            if (!knMapImage.getIsAutoScale()) {
                knMapImage.prevMoveDataInfo
            }
            // With custom MBRs, only entries whose key starts with "customMbr_" take part;
            // otherwise every entry does.
            val filteredMbrList = if (knMapImage.hasCustomMbr) {
                val map = HashMap<String, MBR>()
                for (key in knMapImage.mbrList.keys) {
                    val mbr = knMapImage.mbrList[key]
                    if (key.length > 0 && key.startsWith("customMbr_") && mbr != null) {
                        map[key] = mbr
                    }
                }
                map
            } else {
                knMapImage.mbrList
            }

            // Four sorts on the same list pick the MBRs with the smallest min.x, largest max.x,
            // smallest min.y and largest max.y. The last index uses the map's size, which equals
            // the list's size.
            val mbrList = ArrayList(filteredMbrList.values)
            Collections.sort(mbrList, minXComparator)
            val minMinXMBR = mbrList[0]
            Collections.sort(mbrList, maxXComparator)
            val maxMaxXMBR = mbrList[filteredMbrList.size - 1]
            Collections.sort(mbrList, minYComparator)
            val minMinYMBR = mbrList[0]
            Collections.sort(mbrList, maxYComparator)
            val maxMaxYMBR = mbrList[filteredMbrList.size - 1]

            // The fitted bounds are the union of all the chosen MBRs: max.x and max.y give the
            // right and top edges, min.x and min.y the left and bottom.
            val rightX = maxMaxXMBR.max.x
            val leftX = minMinXMBR.min.x
            val topY = maxMaxYMBR.max.y
            val bottomY = minMinYMBR.min.y
            val renderRectF = knMapImage.rectF
            val padding = knMapImage.padding
            // The padding array is read in the order left, top, right, bottom, matching the RectF
            // constructor.
            val paddingRectF = RectF(padding[0].toFloat(), padding[1].toFloat(), padding[2].toFloat(), padding[3].toFloat())
            val mapViewSize = FloatPoint(renderRectF.width(), renderRectF.height())
            val mapViewWidth = renderRectF.width()
            val mapViewHeight = renderRectF.height()
            val topLeft = FloatPoint(0.0f, 0.0f)
            val bottomRight = FloatPoint(0.0f, 0.0f)
            val leftPadding = FloatPoint(0.0f, 0.0f)
            val context = mapView.getContext()
            val widthPixels = context.resources.displayMetrics.widthPixels
            val heightPixels = context.resources.displayMetrics.heightPixels

            // marginErr is 1.1 when margins are enabled and the device_screen_margin_value
            // resource is not 1.0; otherwise it is 1.0. The resource is read only when there is no
            // telephony manager or its phone type is 0 (PHONE_TYPE_NONE).
            val marginErr = if (!mapView.knDipUtils.marginDisabled) {
                val res = KNSDK.appContext.resources
                val deviceScreenMargin =
                    if (mapView.knDipUtils.telephonyManager != null) {
                        val tm = mapView.knDipUtils.telephonyManager
                        if (tm != null && tm.phoneType == 0) {
                            val typedValue = TypedValue()
                            res.getValue(R.dimen.device_screen_margin_value, typedValue, true)
                            typedValue.float
                        } else {
                            1.0f
                        }
                    } else {
                        val typedValue = TypedValue()
                        res.getValue(R.dimen.device_screen_margin_value, typedValue, true)
                        typedValue.float
                    }
                if (deviceScreenMargin != 1.0f) {
                    1.1f
                } else {
                    1.0f
                }
            } else {
                1.0f
            }

            // A temporary camera sized to the render rect turns screen pixels into map units
            // without touching the live camera.
            val lFitCam = createCamera(
                mapViewSize.x,
                mapViewSize.y,
                mapView.knDipUtils,
                0.0f
            )
            // Convert the screen bounds and paddings into map units
            lFitCam.unproject(0.0f, 0.0f, topLeft)
            lFitCam.unproject(mapViewWidth, mapViewHeight, bottomRight)
            lFitCam.unproject(paddingRectF.left, 0.0f, leftPadding)
            // Each padding becomes a map-unit offset from the top-left corner; the right and
            // bottom paddings are also measured from the left and top.
            val leftTopDiff = leftPadding.x - topLeft.x
            val topPadding = FloatPoint(0.0f, 0.0f)
            lFitCam.unproject(0.0f, paddingRectF.top, topPadding)
            val topTopDiff = topPadding.y - topLeft.y
            val rightPadding = FloatPoint(0.0f, 0.0f)
            lFitCam.unproject(paddingRectF.right, 0.0f, rightPadding)
            val rightLeftDiff = rightPadding.x - topLeft.x
            val bottomPadding = FloatPoint(0.0f, 0.0f)
            lFitCam.unproject(0.0f, paddingRectF.bottom, bottomPadding)
            val bottomLeftDiff = bottomPadding.y - topLeft.y
            FloatPoint(0.0f, 0.0f)

            // The usable area is the view span times marginErr, minus the paddings. For example, a
            // span of 1000 with padding of 50 on each side leaves a width of 900.
            val diffs = (bottomRight.x - topLeft.x) * marginErr
            val diffsY = (bottomRight.y - topLeft.y) * marginErr
            val resultRectF = RectF(leftTopDiff, topTopDiff, diffs - rightLeftDiff, diffsY - bottomLeftDiff)
            // For example, a bounds width of 2610 / 1.45 = 1800, and 1800 / 900 = 2.0. Taking the
            // larger of the two axes makes both fit.
            val diffZoarX = (rightX - leftX) / scaleFactor
            val diffZoarY = (topY - bottomY) / scaleFactor
            val scaleWidth = diffZoarX / resultRectF.width()
            val scaleHeight = diffZoarY / resultRectF.height()
            val maxBounds = max(abs(scaleWidth), abs(scaleHeight))
            val centerH = (rightX + leftX) / 2.0f
            // The vertical centre is raised by an eighth of the scaled vertical span; for example,
            // a span of 1160 gives 800 / 8 = 100.
            val center = (topY + bottomY) / 2.0f + (abs(diffZoarY) / 8.0f)
            knMapImage.prevMoveDataInfo
            val mapControlManager = mapView.knMapControlManager
            val cameraDegree = if (mapControlManager != null) mapControlManager.mapCamera else null
            // Converts the current yaw from degrees to radians; with no camera it is 0.
            var radian = ((cameraDegree?.getValue()?.yawDegree ?: 0.0f) * Math.PI / 180).toDouble()
            val mapControlManagerAngle = mapView.knMapControlManager
            // Any yaw within 0.05 rad (about 2.9°) is snapped to zero.
            if (abs(radian) <= 0.05) {
                radian = 0.0
            }

            mapView.moveToCamera(
                centerH,
                center,
                maxBounds,
                radian.toFloat(),
                (if (mapControlManagerAngle != null) mapControlManagerAngle.mapCamera else null)?.getValue()?.pitch
                    ?: 0.0f,
                false,
                0L,
                EmptyMoveCameraListener(),
                false,
                null,
                false
            )

            // Handler() binds to the calling thread's Looper, so fitCamera must run on a thread
            // that has one.
            Handler().postDelayed({ invokeCompletion(completion) }, 10L)
            return
        }
        aComplete.invoke(false)
    }
}
