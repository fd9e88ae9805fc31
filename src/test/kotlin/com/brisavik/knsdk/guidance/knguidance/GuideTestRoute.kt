package com.brisavik.knsdk.guidance.knguidance

import com.brisavik.knsdk.KNRGCode
import com.brisavik.knsdk.common.gps.KNGPSData
import com.brisavik.knsdk.common.objects.KNPOI
import com.brisavik.knsdk.common.util.DoublePoint
import com.brisavik.knsdk.trip.kntrip.KNTrip
import com.brisavik.knsdk.trip.straightByteRoute
import com.brisavik.knsdk.trip.kntrip.knroute.KNRoute
import com.brisavik.knsdk.tripcreate.TripCreateCallback
import android.os.Looper
import org.json.JSONArray
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

/** Test data: P3's 700 m route north from (1000, 1000), with a right turn after 300 m and the goal after 700 m. */
object GuideTestRoute {
    fun byteRoute() = straightByteRoute(KNRGCode.KNRGCode_RightTurn.value)

    fun route() = KNRoute(JSONObject().put("drkey", "dk-1").put("priority", JSONObject().put("type", "RECOMMEND")).put("byteRoute", byteRoute()))

    /** The route plan reply the gateway gives for this route. */
    fun planReply(): String = JSONObject().put("code", "0000").put("transId", "trans-1").put("byteRoutes", JSONArray().put(byteRoute()))
        .put("routeInfos", JSONArray().put(JSONObject().put("routePriority", JSONObject().put("type", "RECOMMEND"))
            .put("routeSummaries", JSONArray().put(JSONObject().put("code", "0000").put("drkey", "dk-1")
                .put("priority", JSONObject().put("type", "RECOMMEND")).put("routeIndex", 0))))).toString()

    fun trip(): KNTrip {
        var made: KNTrip? = null
        TripCreateCallback(KNPOI("start", 1000, 1000), KNPOI("goal", 1000, 1700), null, null) { _, t -> made = t }.invoke(null, "trans-1")
        return made!!
    }

    private val startMillis = System.currentTimeMillis()

    /** A trusted fix on the route at y, heading north at 36 km/h (10 m/s) from y = 1000. */
    fun fix(y: Int) = KNGPSData().apply {
        pos = DoublePoint(1000.0, y.toDouble()); angle = 0; speed = 36
        timestamp = Calendar.getInstance().apply { timeInMillis = startMillis + (y - 1000) * 100L }
        valid = true; posTrust = true; speedTrust = true; angleTrust = true; isOrigin = true
    }

    fun await(what: String, condition: () -> Boolean) {
        val until = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < until) { "timed out waiting: $what" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }
}
