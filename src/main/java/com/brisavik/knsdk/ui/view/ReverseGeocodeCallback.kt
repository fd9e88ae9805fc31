/*
 * Completion for a reverse-geocode lookup that turns the result into a start point and requests a
 * trip. The start POI is named "출발지" at the given point, with coordinates truncated toward zero by
 * toInt, so 312345.9 becomes 312345. The goal copies knpoi's name, position and address, and
 * NaviGoalCallback(view) receives the outcome of makeTripWithStart.
 */
package com.brisavik.knsdk.ui.view

import com.brisavik.knsdk.KNSDK
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.common.objects.KNPOI
import com.brisavik.knsdk.common.util.DoublePoint
import com.brisavik.knsdk.trip.knrouteconfiguration.KNRouteConfiguration
import com.brisavik.knsdk.ui.utils.getAddressWithReverseGeocodeResult

internal class ReverseGeocodeCallback(
    private val view: KNNaviView,
    private val point: DoublePoint,
    private val knpoi: KNPOI
): Function5<KNError?, String?, String?, String?, String?, Unit>{
  override fun invoke(
      error: KNError?,
      city: String?,
      county: String?,
      town: String?,
      city2: String?,
  ) {
    // On an error, or when county, town and city2 build no address, the start is labelled "현위치".
    val address = if (error != null) "현위치" else getAddressWithReverseGeocodeResult(county,town,city2) ?: "현위치"
    val routeOption: KNRouteConfiguration = view.guidance.trip?.routeConfig ?: KNRouteConfiguration()

    KNSDK.makeTripWithStart(
        KNPOI("출발지", point.x.toInt(), point.y.toInt(), address),
        KNPOI(knpoi.name, knpoi.pos.x, knpoi.pos.y, knpoi.address),
        null, aCompletion = NaviGoalCallback(view)
    )
  }

}
