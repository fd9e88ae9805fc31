package com.brisavik.knsdk.ui.view

import com.brisavik.knsdk.KNSDK
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.common.objects.KNPOI
import com.brisavik.knsdk.common.util.DoublePoint
import com.brisavik.knsdk.trip.knrouteconfiguration.KNRouteConfiguration
import com.brisavik.knsdk.ui.utils.getAddressWithReverseGeocodeResult

/**
 * Receives the reverse-geocode result for the current point and starts a new trip from that point
 * to knpoi.
 */
internal class ReverseGeocodeCallback(
    private val view: KNNaviView,
    private val point: DoublePoint,
    private val knpoi: KNPOI
): Function5<KNError?, String?, String?, String?, String?, Unit>{
  override fun invoke(
      p1: KNError?,
      p2: String?,
      p3: String?,
      p4: String?,
      p5: String?,
  ) {
    // On an error, or when no address can be built from p3 to p5, the start is labelled "현위치".
    val address = if (p1 != null) "현위치" else getAddressWithReverseGeocodeResult(p3,p4,p5) ?: "현위치"
    val routeOption: KNRouteConfiguration = view.guidance.trip?.routeConfig ?: KNRouteConfiguration()

    // Start coordinates are truncated to Int, so 312345.9 becomes 312345.
    KNSDK.makeTripWithStart(
        KNPOI("출발지", point.x.toInt(), point.y.toInt(), address),
        KNPOI(knpoi.name, knpoi.pos.x, knpoi.pos.y, knpoi.address),
        null, aCompletion = NaviGoalCallback(view)
    )
  }

}
