package com.brisavik.knsdk.carapp

import com.brisavik.knsdk.common.util.DoublePoint
import com.brisavik.knsdk.common.util.FloatPoint
import com.brisavik.knsdk.f2.GuidanceListener
import com.brisavik.knsdk.guidance.knguidance.common.KNLocation
import com.brisavik.knsdk.trip.kntrip.knroute.KNRoute
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test

/** J18: the car screen's NavigationSession forwards each guidance event to every listener. */
class NavigationSessionTest {
    @After
    fun clear() = NavigationSession.listeners.clear()

    @Test
    fun dispatcherForwardsGuidanceEventsToEveryListener() {
        val got = ArrayList<String>()
        repeat(2) { n ->
            NavigationSession.listeners.add(object : GuidanceListener {
                override fun onLocationUpdate(pos: FloatPoint, aSpeed: Float, anAccuracy: Float, anAngle: Float, dist: Int) {
                    got.add("$n pos ${pos.x} $aSpeed $dist")
                }

                override fun onRouteError(aErrorType: Int, aSubErrorType: Int, distanceUnitType: String) {
                    got.add("$n error $aErrorType $aSubErrorType $distanceUnitType")
                }

                override fun onRoutesChanged(routes: ArrayList<KNRoute>) {
                    got.add("$n routes ${routes.size}")
                }

                override fun onLocationChanged(aLocation: KNLocation, isRelayed: Boolean) {
                    got.add("$n location ${aLocation.distFromS} $isRelayed")
                }
            })
        }
        val routes = ArrayList<KNRoute>()

        NavigationSession.dispatcher.onRoutesChanged(routes)
        NavigationSession.dispatcher.onLocationUpdate(FloatPoint(309840f, 552483f), 12f, 5f, 90f, 40)
        NavigationSession.dispatcher.onLocationChanged(KNLocation(DoublePoint(309840.0, 552483.0), null, 120, 0, 0), true)
        NavigationSession.dispatcher.onRouteError(1, 2, "km")

        // The routes are kept for screens that open later.
        assertSame(routes, NavigationSession.routes)
        assertEquals(
            listOf(
                "0 routes 0", "1 routes 0",
                "0 pos 309840.0 12.0 40", "1 pos 309840.0 12.0 40",
                "0 location 120 true", "1 location 120 true",
                "0 error 1 2 km", "1 error 1 2 km"
            ), got
        )
    }
}
