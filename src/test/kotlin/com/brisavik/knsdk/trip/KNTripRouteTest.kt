package com.brisavik.knsdk.trip

import android.app.Application
import android.os.Looper
import com.brisavik.knsdk.KNRGCode
import com.brisavik.knsdk.KNRoutePriority
import com.brisavik.knsdk.KNSDK
import com.brisavik.knsdk.auth.AuthManager
import com.brisavik.knsdk.codec.Base64Utils
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.common.objects.KNPOI
import com.brisavik.knsdk.download2.BinaryWriter
import com.brisavik.knsdk.trip.kntrip.KNTrip
import com.brisavik.knsdk.trip.kntrip.knroute.KNRoute
import com.brisavik.knsdk.trip.kntrip.knroute.KNRouteJoinResult
import com.brisavik.knsdk.tripcreate.TripCreateCallback
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** J3/J12 behind certification: the test sets what certification leaves, the gateway is a loopback server. */
@RunWith(RobolectricTestRunner::class)
class KNTripRouteTest {
    private val server = MockWebServer()
    private val start = KNPOI("start", 1000, 1000)
    private val goal = KNPOI("goal", 1000, 1700)
    private val via = KNPOI("via", 1000, 1300)

    @Before
    fun setUp() {
        server.start()
        KNSDK.install(RuntimeEnvironment.getApplication(), RuntimeEnvironment.getApplication().filesDir.path + "/knsdk")
        KNSDK.certification = AuthManager(RuntimeEnvironment.getApplication() as Application, "key", "1", null, null)
        KNSDK.gwUrl = server.url("").toString().trimEnd('/')
    }

    @After
    fun tearDown() = server.shutdown()

    /** A straight route north: start, via after 300 m, goal after 700 m, on two links. */
    private fun byteRoute(): String {
        val w = BinaryWriter()
        w.writeInt(60)
        w.writeInt(3)
        listOf(1000 to 1000, 1000 to 1300, 1000 to 1700).forEach { w.writeInt(it.first); w.writeInt(it.second) }
        w.writeInt(3)
        listOf(Triple(0, KNRGCode.KNRGCode_Start.value, 0), Triple(1, KNRGCode.KNRGCode_Via.value, 1), Triple(1, KNRGCode.KNRGCode_Goal.value, 2))
            .forEach { w.writeInt(it.first); w.writeShort(it.second.toShort()); w.writeShort(it.third.toShort()); w.writeInt(-1) }
        w.writeInt(2)
        for (i in 0..1) {
            w.writeLong(100L + i); w.writeInt(if (i == 0) 300 else 400)
            repeat(11) { w.writeByte(0) }
            w.writeShort(36); w.writeInt(i); w.writeInt(i + 1); w.writeInt(if (i == 0) 500 else 0); w.writeString("road$i")
        }
        w.writeInt(0)
        w.writeInt(0)
        return Base64Utils.encodeBase64String(w.toByteArray()!!)
    }

    private fun summary(drkey: String, index: Int) = JSONObject().put("code", "0000").put("drkey", drkey)
        .put("priority", JSONObject().put("type", "RECOMMEND")).put("routeIndex", index)

    private fun route(trip: KNTrip, avoid: Int): Pair<KNError?, List<KNRoute>?> {
        var result: Pair<KNError?, List<KNRoute>?>? = null
        trip.routeWithPriority(KNRoutePriority.KNRoutePriority_Recommand, avoid) { e, r -> result = e to r }
        val until = System.currentTimeMillis() + 10_000
        while (result == null && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        return result!!
    }

    private fun makeTrip(): KNTrip {
        var made: KNTrip? = null
        TripCreateCallback(start, goal, listOf(via), null) { _, t -> made = t }.invoke(null, "trans-1")
        return made!!
    }

    @Test
    fun tripRoutesComeFromTheRoutePlanReply() {
        var refused: KNError? = null
        TripCreateCallback(start, goal, null, null) { e, t -> refused = e; assertNull(t) }.invoke(KNError("C103"), null)
        assertEquals("C103", refused!!.code)

        val trip = makeTrip()
        trip.useMultiRoute = true
        val infos = JSONArray().put(JSONObject().put("routePriority", JSONObject().put("type", "RECOMMEND"))
            .put("routeSummaries", JSONArray().put(summary("dk-1", 0)).put(summary("dk-2", 1))))
        server.enqueue(MockResponse().setBody(JSONObject().put("code", "0000").put("transId", "trans-2")
            .put("byteRoutes", JSONArray().put(byteRoute()).put(byteRoute())).put("routeInfos", infos).toString()))

        val (error, routes) = route(trip, 5)

        val body = JSONObject(server.takeRequest().body.readUtf8())
        assertEquals("goal", body.getJSONObject("destination").getString("name"))
        assertEquals("via", body.getJSONArray("vias").getJSONObject(0).getString("name"))
        assertEquals("start", body.getJSONObject("origin").getString("name"))
        assertEquals(5, body.getInt("avoidOptions"))
        assertEquals("RECOMMEND", body.getJSONObject("routePriority").getString("type"))
        assertNull(error)
        assertEquals(listOf("dk-1", "dk-2"), routes!!.map { it.drkey })
        val r = routes[0]
        assertEquals(700, r.totalDist)
        assertEquals(setOf("p_0_5", "s_0_5"), trip.routes!!.keys)
        assertEquals("trans-2", trip.transId)
        assertEquals(listOf(300, 700), r.guides!!.drop(1).map { r.distOfGuide(it) })
        assertEquals("via", r.links!![0].endNode!!.name)
        assertEquals("goal", r.links!![1].endNode!!.name)
        assertEquals(500, r.costBetween(0, 700))
        assertEquals(30, r.timeBetween(0, 0, 0, 300))
    }

    @Test
    fun joinTellsTheSameRouteFromOneWithoutLinks() {
        val current = KNRoute(JSONObject().put("drkey", "a").put("byteRoute", byteRoute()))
        val same = KNRoute(JSONObject().put("drkey", "b").put("byteRoute", byteRoute()))
        val failed = KNRoute(KNRoutePriority.KNRoutePriority_Recommand, 0, "c", KNError("E500"))
        assertEquals(KNRouteJoinResult.KNRouteJoinResult_SameRoute, current.joinWith(same))
        assertEquals(KNRouteJoinResult.KNRouteJoinResult_CantFindJoinPos, current.joinWith(failed))
    }

    @Test
    fun refusedPlanReportsTheServerCode() {
        val trip = makeTrip()
        server.enqueue(MockResponse().setBody(JSONObject().put("code", "E401").put("message", "no road").toString()))
        val (error, routes) = route(trip, 0)
        assertEquals("E401", error!!.code)
        assertNull(routes)
    }
}
