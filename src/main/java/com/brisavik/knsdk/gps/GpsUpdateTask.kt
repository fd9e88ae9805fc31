/*
 * Advances a route simulation one step per timer tick and feeds the resulting position to the GPS
 * manager. Each run finds the next guide point, skipping KNRGCode_Direction_12 entries. It picks
 * highway or regular distance bands from the preceding link's road type and nudges the shared
 * stepRef toward that band's target. It then submits simulator.segmentNear(step)'s matched
 * position as origin GPS data.
 */
package com.brisavik.knsdk.gps

import com.brisavik.knsdk.KNRGCode
import com.brisavik.knsdk.common.gps.KNGPSData
import com.brisavik.knsdk.common.gps.KNGPSManager
import kotlin.jvm.internal.Ref
import java.util.TimerTask
import kotlin.math.max
import kotlin.math.min

internal class GpsUpdateTask(
    val gpsManager: KNGPSManager,
    val stepRef: Ref.IntRef,
    val maxStep: Int,
    val useFixed: Boolean
) : TimerTask() {
    override fun run() {
        // With no simulator, the tick does nothing and stepRef is left unchanged.
        val simulator = gpsManager._routeSimulator ?: return

        val matchVertexIndex = simulator.lastSegment?.electSectionIndex ?: 0
        val route = simulator.route

        var route_guide = route.guideAt(matchVertexIndex)
        var guideIndex = route.indexOfGuide(route_guide)
        while (
            route_guide != null &&
            route_guide.code == KNRGCode.KNRGCode_Direction_12.value.toShort() ) { // KNRGCode_Direction_12 안내는 건너뜀
            guideIndex++
            route_guide = route.nextGuide(guideIndex)
        }

        // Throws NullPointerException if the route has no links or no guide remains after
        // skipping.
        val linkInfos = route.links!!
        val guide = route_guide!!
        val linkType = linkInfos[max(0, route.indexOfLink(guide.link) - 1)].roadType
        // The road type of the link before the guide's link picks the band set; the index is
        // clamped at 0.
        val isHighway = (linkType < 2)

        val guideRange = if (isHighway) intArrayOf(2100, 550, 250, 1100) else intArrayOf(1100, 350, 150, 550) // 안내 transition 설정
        val guideSpeed1 = if (isHighway) intArrayOf(100, 60, 40) else intArrayOf(80, 40, 30)
        val guideSpeed2 = if (isHighway) intArrayOf(80, 60, 40) else intArrayOf(60, 40, 30)
        val guideDistance = route.distanceTo(guide)

        // 안내 지점까지 남은 거리에 따라 이동 간격을 5씩 목표값에 맞춤
        if (matchVertexIndex > guideDistance - guideRange[2]) {
            val speedVal = guideSpeed1[2]/2

            if(stepRef.element < speedVal) {
                stepRef.element += 5
            }
            else if(stepRef.element > speedVal) {
                stepRef.element -= 5
            }
        }
        else if (matchVertexIndex > guideDistance - guideRange[1]) {
            val speedVal = guideSpeed1[1]/2

            if(stepRef.element < speedVal) {
                stepRef.element += 5
            }
            else if(stepRef.element > speedVal) {
                stepRef.element -= 5
            }
        }
        else if (matchVertexIndex > guideDistance - guideRange[3]) {
            val speedVal = guideSpeed2[0]/2

            if(stepRef.element < speedVal) {
                stepRef.element += 5
            }
            else if(stepRef.element > speedVal) {
                stepRef.element -= 5
            }
        }
        else if (matchVertexIndex > guideDistance - guideRange[0]) {
            val speedVal = guideSpeed1[0]/2

            if(stepRef.element < speedVal)
                stepRef.element += 5
            else if(stepRef.element > speedVal) {
                stepRef.element -= 5
            }
        }
        else {
            // Outside every band, the step grows by 5 per tick up to maxStep / 2, and drops
            // straight to that cap if it is above it.
            stepRef.element = min(maxStep / 2, stepRef.element + 5)
        }

        // With useFixed, the step is still updated but maxStep is used as is; negative values are
        // clamped to 0.
        val speed = max(if (!useFixed) stepRef.element else maxStep, 0)
        var matchResult = simulator.segmentNear(speed)
        val lastGpsData = KNGPSData.tLastValidGpsData
        val gpsData = KNGPSData(matchResult!!.gpsMatched)
        gpsData.isOrigin = true
        gpsManager.processGpsData(gpsData)
    }
}
