/*
 * Every test but the join test first enters certification, so SDK requests are answered by the
 * mock replies in Certified.replies. servePlan answers the route-plan path and keeps the request
 * body. route() and makeTrip() turn the SDK's callbacks into return values by waiting with
 * Certified.until. Routes are read from byte routes made by straightByteRoute, so the 300 m and
 * 700 m distances, the 36 km/h speed and the 500 fare all come from that builder.
 */
package com.brisavik.knsdk.trip

import com.brisavik.knsdk.Certified
import com.brisavik.knsdk.KNRoutePriority
import com.brisavik.knsdk.KNSDK
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.common.objects.KNPOI
import com.brisavik.knsdk.common.gps.KNGPSData
import com.brisavik.knsdk.common.util.DoublePoint
import com.brisavik.knsdk.common.util.IntPoint
import com.brisavik.knsdk.download2.BinaryWriter
import com.brisavik.knsdk.guidance.knguidance.common.KNLocation
import com.brisavik.knsdk.guidance.knroutecontainer.KNMapMatchingSt
import com.brisavik.knsdk.mapmatching.MatchingCandidate
import com.brisavik.knsdk.mapmatching.MatchingResult
import com.brisavik.knsdk.trip.kntrip.KNTrip
import com.brisavik.knsdk.trip.kntrip.knroute.KNRouteSource
import com.brisavik.knsdk.trip.kntrip.knroute.KNRoute
import com.brisavik.knsdk.trip.kntrip.knroute.KNRouteJoinResult
import com.brisavik.knsdk.tripcreate.TripCreateCallback
import okhttp3.mockwebserver.MockResponse
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Trips and routes behind certification (Certified): trips are made through the SDK, routes come from the gateway's route-plan reply. */
@RunWith(RobolectricTestRunner::class)
class KNTripRouteTest {
    /**
     * These points use the route's coordinates: the via lies 300 north of the start and the goal
     * 700 north, as in the straight byte route.
     */
    private val start = KNPOI("start", 1000, 1000)
    private val goal = KNPOI("goal", 1000, 1700)
    private val via = KNPOI("via", 1000, 1300)
    /**
     * Holds the body of the last route-plan request; it stays null until servePlan's handler has
     * run once.
     */
    private var plan: JSONObject? = null

    @Before
    fun setUp() = Certified.enter(RuntimeEnvironment.getApplication())

    /** Serves [reply] as the route plan and keeps the request's body in [plan]. */
    private fun servePlan(reply: JSONObject) {
        Certified.replies["/api/v8/route-plan"] = { plan = JSONObject(it.body.readUtf8()); MockResponse().setBody(reply.toString()) }
    }

    /**
     * One entry of routeSummaries: the success code, the drkey the route will get, its priority,
     * and its index into byteRoutes.
     */
    private fun summary(drkey: String, index: Int) = JSONObject().put("code", "0000").put("drkey", drkey)
        .put("priority", JSONObject().put("type", "RECOMMEND")).put("routeIndex", index)

    /**
     * Asks for routes and blocks until the callback fires. The result is a nullable pair, so a
     * callback with both parts null still ends the wait.
     */
    private fun route(trip: KNTrip, avoid: Int): Pair<KNError?, List<KNRoute>?> {
        var result: Pair<KNError?, List<KNRoute>?>? = null
        trip.routeWithPriority(KNRoutePriority.KNRoutePriority_Recommand, avoid) { e, r -> result = e to r }
        Certified.until("routes") { result != null }
        return result!!
    }

    /**
     * Creates a trip from start to goal through the via and waits for the trip; the callback's
     * error argument is ignored.
     */
    private fun makeTrip(): KNTrip {
        var made: KNTrip? = null
        KNSDK.makeTripWithStart(start, goal, listOf(via)) { _, t -> made = t }
        Certified.until("trip made") { made != null }
        return made!!
    }

    @Test
    fun tripRoutesComeFromTheRoutePlanReply() {
        var refused: KNError? = null
        // Calling the callback directly with an error shows that the error passes through
        // unchanged and no trip is handed on.
        TripCreateCallback(start, goal, null, null) { e, t -> refused = e; assertNull(t) }.invoke(KNError("C103"), null)
        assertEquals("C103", refused!!.code)

        val trip = makeTrip()
        // With multi-route on, both byte routes in the reply become routes, one for each summary
        // in routeInfos.
        trip.useMultiRoute = true
        val infos = JSONArray().put(JSONObject().put("routePriority", JSONObject().put("type", "RECOMMEND"))
            .put("routeSummaries", JSONArray().put(summary("dk-1", 0)).put(summary("dk-2", 1))))
        servePlan(JSONObject().put("code", "0000").put("transId", "trans-2")
            .put("byteRoutes", JSONArray().put(straightByteRoute(aSplit = true)).put(straightByteRoute())).put("routeInfos", infos))

        // 5 is the avoid option; the request body below must carry it as avoidOptions.
        val (error, routes) = route(trip, 5)

        val body = plan!!
        assertEquals("goal", body.getJSONObject("destination").getString("name"))
        assertEquals("via", body.getJSONArray("vias").getJSONObject(0).getString("name"))
        assertEquals("start", body.getJSONObject("origin").getString("name"))
        assertEquals(5, body.getInt("avoidOptions"))
        assertEquals("RECOMMEND", body.getJSONObject("routePriority").getString("type"))
        assertNull(error)
        // Routes keep the summaries' order and take their drkeys.
        assertEquals(listOf("dk-1", "dk-2"), routes!!.map { it.drkey })
        val r = routes[0]
        assertEquals(700, r.totalDist)
        assertEquals(setOf("p_0_5", "s_0_5"), trip.routes!!.keys)
        assertEquals("trans-2", trip.transId)
        // After the start guide come the via at 300 m and the goal at 700 m, the builder's
        // positions.
        assertEquals(listOf(300, 700), r.guides!!.drop(1).map { r.distOfGuide(it) })
        // The via's guide stands at the start of the second link, which is named by it; the last link by the goal.
        assertEquals(listOf(null, "via", "goal"), r.links!!.map { it.endNode?.name })
        // The cost from 0 to 700 m is only the first link's fare of 500, because the builder gives
        // every other link 0.
        assertEquals(500, r.costBetween(0, 700))
        // The first 300 m at 36 km/h, which is 10 m/s, take 30 s.
        assertEquals(30, r.timeBetween(0, 0, 0, 300))

        // A traffic update slows the first link to 18 km/h: its 300 m now take 60 s.
        r.mergeRouteLink(BinaryWriter().apply { writeInt(1); writeInt(0); writeByte(3); writeShort(18) }.toByteArray()!!)
        assertEquals(60, r.timeBetween(0, 0, 0, 300))
    }

    @Test
    fun joinTellsTheSameRouteFromOneWithoutLinks() {
        val current = KNRoute(JSONObject().put("drkey", "a").put("byteRoute", straightByteRoute()))
        val same = KNRoute(JSONObject().put("drkey", "b").put("byteRoute", straightByteRoute()))
        val failed = KNRoute(KNRoutePriority.KNRoutePriority_Recommand, 0, "c", KNError("E500"))
        // Two routes from the same byte route join as the same route even though their drkeys
        // differ. A route made from an error has no links, so no join position is found.
        assertEquals(KNRouteJoinResult.KNRouteJoinResult_SameRoute, current.joinWith(same))
        assertEquals(KNRouteJoinResult.KNRouteJoinResult_CantFindJoinPos, current.joinWith(failed))
    }

    @Test
    fun drivingPastAViaMovesItToPassedAndCountsDistanceAndFares() {
        val trip = makeTrip()
        val route = KNRoute(JSONObject().put("drkey", "a").put("byteRoute", straightByteRoute()))
        // Reports a trusted match dist metres north of the start on the plain route. The link
        // index switches from 0 to 1 at the via's 300 m.
        fun driveTo(dist: Int) = trip.setCurLocation(KNLocation(IntPoint(1000, 1000 + dist), route, dist, if (dist < 300) 0 else 1, 0),
            MatchingResult(KNMapMatchingSt.KNMapMatchingSt_Trusted, KNGPSData(), KNGPSData(),
                MatchingCandidate(0, DoublePoint(1000.0, 1000.0 + dist), 0, 0, dist, 0, 0, 0, KNRouteSource.KNRouteSource_Network), null))
        driveTo(0)
        // At 250 m the via is still ahead.
        driveTo(250)
        assertEquals(listOf("via"), trip.vias.map { it.name })
        // Going past 300 m moves the via from vias to passedVias.
        driveTo(350)
        assertEquals(listOf("via"), trip.passedVias().map { it.name })
        assertEquals(0, trip.vias.size)
        // Of the 700 m route, 350 m are driven and 350 m remain. The elapsed cost is the first
        // link's full 500 fare once that link lies behind.
        assertEquals(350, trip.elapsedDist())
        assertEquals(500, trip.elapsedCost())
        assertEquals(350, trip.remainDist())
    }

    @Test
    fun refusedPlanReportsTheServerCode() {
        val trip = makeTrip()
        // A reply whose code is not "0000" ends the request with that code and no routes.
        servePlan(JSONObject().put("code", "E401").put("message", "no road"))
        val (error, routes) = route(trip, 0)
        assertEquals("E401", error!!.code)
        assertNull(routes)

        // A reply that is no JSON object still ends the request, with the generic error.
        Certified.replies["/api/v8/route-plan"] = { MockResponse().setBody("<html>busy</html>") }
        val (unread, none) = route(trip, 0)
        assertEquals("C000", unread!!.code)
        assertNull(none)
    }
}
