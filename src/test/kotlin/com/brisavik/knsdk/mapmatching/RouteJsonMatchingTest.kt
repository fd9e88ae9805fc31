package com.brisavik.knsdk.mapmatching

import com.brisavik.knsdk.Certified
import com.brisavik.knsdk.KNSDK
import com.brisavik.knsdk.common.gps.KATECToWGS84
import com.brisavik.knsdk.common.util.DoublePoint
import com.brisavik.knsdk.guidance.knguidance.GuideTestRoute
import kotlin.concurrent.thread
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Behind certification: a route JSON and a GPS log are matched fix by fix on the route. */
@RunWith(RobolectricTestRunner::class)
class RouteJsonMatchingTest {
    private fun fix(y: Int, x: Int = 1010) = KATECToWGS84(x, y).let {
        JSONObject().put("longitude", it.x).put("latitude", it.y).put("isValid", true).put("speed", 36).put("gpsTime", y * 100L)
    }

    @Test
    fun routeJsonIsMatchedFixByFixOnTheNetworkLinks() {
        val route = JSONObject().put("drkey", "dk-1").put("priority", JSONObject().put("type", "RECOMMEND")).put("byteRoute", GuideTestRoute.byteRoute())
        val fixes = JSONArray().put(fix(1000)).put(fix(1100))
        var results: List<MatchingResult>? = listOf()
        KNSDK.KNSDKRelease()
        KNSDK.simulateMapMatchingWithRouteJsonData(route, fixes) { results = it }
        assertNull("without network links there is no matching", results)

        Certified.enter(RuntimeEnvironment.getApplication())
        KNSDK.simulateMapMatchingWithRouteJsonData(route, fixes) { results = it }
        // Each fix 10 m east of the route is matched onto it, at its distance from the start.
        assertEquals(listOf(0, 100), results!!.map { it.electDistFromS })
        assertEquals(listOf(1000.0, 1000.0), results!!.map { Math.round(it.gpsMatched.pos.x).toDouble() })

        // A fix outside the network's bounds has no mesh to wait for: it is matched without one, and the run ends.
        results = null
        val run = thread(isDaemon = true) { KNSDK.simulateMapMatchingWithRouteJsonData(route, JSONArray().put(fix(1000)).put(fix(300000, 300000))) { results = it } }
        run.join(20_000)
        run.interrupt()
        assertEquals(2, results?.size)
    }

    @Test
    fun aBentPathHeadsAlongItsLastLegInTheDirectionOfTravel() {
        // North 100 m, then east 100 m: the heading is the last leg's, east (90), as a straight path east would have.
        val path = PathBuffer()
        listOf(DoublePoint(0.0, 0.0), DoublePoint(0.0, 100.0), DoublePoint(100.0, 100.0)).forEach(path::addPoint)
        path.updateHeading()
        assertEquals(90, path.heading)
    }
}
