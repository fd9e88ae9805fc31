/*
 * Shared fixtures for the guidance tests: the byte route and its route-plan reply, the network
 * link mesh served under it, a trip made from that reply, and GPS fixes along the route timed as
 * if driven at a steady speed.
 */
package com.brisavik.knsdk.guidance.knguidance

import com.brisavik.knsdk.Certified
import com.brisavik.knsdk.KNRGCode
import com.brisavik.knsdk.common.gps.KNGPSData
import com.brisavik.knsdk.common.objects.KNPOI
import com.brisavik.knsdk.common.util.DoublePoint
import com.brisavik.knsdk.download2.BinaryWriter
import com.brisavik.knsdk.trip.kntrip.KNTrip
import com.brisavik.knsdk.trip.kntrip.knroute.KNRoute
import com.brisavik.knsdk.trip.straightByteRoute
import com.brisavik.knsdk.tripcreate.TripCreateCallback
import org.json.JSONArray
import org.json.JSONObject
import java.util.Calendar

/** Test data: a 700 m route north from (1000, 1000), with a right turn after 300 m and the goal after 700 m. */
object GuideTestRoute {
    fun byteRoute() = straightByteRoute(KNRGCode.KNRGCode_RightTurn.value)
    /**
     * The drkey dk-1 matches the one in planReply's route summary.
     */
    fun route() = KNRoute(JSONObject().put("drkey", "dk-1").put("priority", JSONObject().put("type", "RECOMMEND")).put("byteRoute", byteRoute()))

    /** The route plan reply the gateway gives for this route. */
    fun planReply(aByteRoute: String = byteRoute()): String = JSONObject().put("code", "0000").put("transId", "trans-1").put("byteRoutes", JSONArray().put(aByteRoute))
        .put("routeInfos", JSONArray().put(JSONObject().put("routePriority", JSONObject().put("type", "RECOMMEND"))
            .put("routeSummaries", JSONArray().put(JSONObject().put("code", "0000").put("drkey", "dk-1")
                .put("priority", JSONObject().put("type", "RECOMMEND")).put("routeIndex", 0))))).toString()

    /**
     * The network link mesh under the route, in the data server's mesh format: the route's two links north (ids 100
     * and 101, as in the byte route) and a road east from the turn in 25 m links (200 on), each one way into the next.
     */
    fun networkMesh(): ByteArray {
        // Thirty-two east links: link i runs from x 1000 + 25i to 1025 + 25i at y 1300 and leads
        // into link i + 1, so together they reach x 1800.
        val east = (0 until 32).map { Triple(200L + it, listOf(1000 + it * 25, 1300, 1025 + it * 25, 1300), listOf(201L + it)) }
        // Link 100 continues north into 101 or turns east into 200; 101 ends at y 1700 with no
        // next link.
        val links = listOf(Triple(100L, listOf(1000, 1000, 1000, 1300), listOf(101L, 200L)), Triple(101L, listOf(1000, 1300, 1000, 1700), listOf())) + east
        val w = BinaryWriter()
        w.writeInt(1)
        w.writeInt(links.size)
        // Each link's record holds four longs, seven zero bytes, a short, its four coordinates,
        // the next-link count and, for each next link, its id and a short, then three zero bytes.
        links.forEach { (id, points, next) ->
            listOf(id, -1L, id, 0L).forEach { w.writeLong(it) }
            repeat(7) { w.writeByte(0) }
            w.writeShort(2)
            points.forEach { w.writeInt(it) }
            w.writeByte(next.size.toByte())
            next.forEach { w.writeLong(it); w.writeShort(0) }
            repeat(3) { w.writeByte(0) }
        }
        w.writeInt(0)
        return w.toByteArray()!!
    }

    fun trip(): KNTrip {
        var made: KNTrip? = null
        // The callback is invoked directly with no error and the plan's transId, and it must fill
        // made before returning for made!! to hold.
        TripCreateCallback(KNPOI("start", 1000, 1000), KNPOI("goal", 1000, 1700), null, null) { _, t -> made = t }.invoke(null, "trans-1")
        return made!!
    }

    /**
     * Taken once, so every fix's time is measured from the same start.
     */
    private val startMillis = System.currentTimeMillis()

    /** A trusted fix on the route at y, heading north at 36 km/h (10 m/s) from y = 1000. */
    fun fix(y: Int) = KNGPSData().apply {
        pos = DoublePoint(1000.0, y.toDouble()); angle = 0; speed = 36
        // At 10 m/s a metre takes 100 ms, so the fix at y 1050 is timed 5000 ms after the start.
        timestamp = Calendar.getInstance().apply { timeInMillis = startMillis + (y - 1000) * 100L }
        valid = true; posTrust = true; speedTrust = true; angleTrust = true; isOrigin = true
    }

    fun await(what: String, condition: () -> Boolean) = Certified.until(what, condition)
}
