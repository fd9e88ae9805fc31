package com.brisavik.knsdk.ui.component

import com.brisavik.knsdk.api.objects.KNPoiAroundData
import com.brisavik.knsdk.common.objects.KNPOI
import com.brisavik.knsdk.common.util.FloatPoint
import com.brisavik.knsdk.common.util.IntPoint
import com.brisavik.knsdk.guidance.knguidance.routeguide.objects.KNRoadEvent
import com.brisavik.knsdk.trip.kntrip.knroute.KNRoute
import com.brisavik.knsdk.ui.manager.KNCategoryPoiCode

/**
 * This interface defines delegates for KNComponentMapView
 */
interface KNComponentMapViewDelegate {
    /** A route, or null when the multi-route pin was tapped. */
    fun mapViewChangeRoute(aRoute: KNRoute?)

    /**
     * The touch position is an IntPoint here, while the long-press position is a FloatPoint.
     */
    fun mapViewAroundPoiTouched(aCoord: IntPoint, aPoiAroundDataList: List<KNPoiAroundData>, aCode: KNCategoryPoiCode)

    fun mapViewYugoPointTouched(aRoadEvent: KNRoadEvent)

    /**
     * mapViewViaPointTouched when touched via marker
     */
    fun mapViewViaPointTouched(aPoi: KNPOI)

    fun mapViewWillMoveToMap()

    fun mapViewPanningStarted()

    fun mapViewZoomingStarted()

    fun mapViewDidSingleTap()

    fun mapViewDidDoubleTap()

    /**
     * Receives the press position as a FloatPoint.
     */
    fun mapViewLongPress(aPos: FloatPoint)

}
