/*
 * Turns a reverse-geocoding reply for the current GPS fix into the route origin and starts a route
 * request. The reply supplies the origin name; the GPS data supplies position and optional indoor
 * floor; the Ref holders supply link, angle, speed, altitude and GPS history read at reply time.
 * The finished origin is written into the shared jsonDic, then the request goes either through
 * KNTrip.requestQueue under a key, or straight to trip.reqRouteWithJsonDic.
 */
package com.brisavik.knsdk.trip.kntrip

import com.brisavik.knsdk.KNRoutePriority
import com.brisavik.knsdk.common.gps.KNGPSData
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.common.objects.KNPOI
import com.brisavik.knsdk.floor.FloorInfo
import com.brisavik.knsdk.trip.kntrip.knroute.KNRoute
import com.brisavik.knsdk.trip.kntrip.knroute.KNRouteJoinResult
import com.brisavik.location.library.api.KMLocation
import kotlin.jvm.internal.Ref
import org.json.JSONArray
import org.json.JSONObject

internal class OriginRouteRequest(
    private val gpsData: KNGPSData,
    private val jsonDic: JSONObject,
    private val keyed: Boolean,
    private val index: Int,
    private val trip: KNTrip,
    private val priority: KNRoutePriority,
    private val linkIdx: Ref.IntRef,
    private val linkId: Ref.LongRef,
    private val angle: Ref.IntRef,
    private val speed: Ref.IntRef,
    private val altitude: Ref.IntRef,
    private val gpsHistories: Ref.ObjectRef<JSONArray>,
    private val callback: ((KNError?, List<KNRoute>?, KNRouteJoinResult) -> Unit)?,
) : (KNError?, String?) -> Unit {
    override fun invoke(error: KNError?, address: String?) {
        buildOriginAndRequest(error, address)
    }

    fun buildOriginAndRequest(error: KNError?, address: String?) {
        // Any error or missing address falls back to a fixed label, so the origin always has a
        // name.
        val optName: String = if (error != null || address == null) "현위치" else address
        var floorInfo: FloorInfo? = null
        val indoorLocInfo: KMLocation.IndoorLocInfo? = gpsData.indoorLocInfo

        // Floor info is attached only for indoor fixes; outdoors it stays null.
        if (indoorLocInfo != null) {
            floorInfo =
                FloorInfo(
                    indoorLocInfo.parkingLotId.toLong(),
                    indoorLocInfo.floorDisplayName,
                    gpsData.intPos,
                )
        }

        val name = optName
        val s = KNPOI(name, gpsData.intPos.x, gpsData.intPos.y, name, null, null, floorInfo)

        // The -1 values for roadFlag, facilityFlag and roadType are constants sent for every
        // origin built here.
        val jobj = JSONObject()
        jobj.put("name", s.name)
        jobj.put("x", s.pos.x)
        jobj.put("y", s.pos.y)
        jobj.put("poiId", s.poiId)
        // Ref values are read now, when the reply arrives, so updates made after construction are
        // included.
        jobj.put("linkId", linkId.element)
        jobj.put("roadFlag", -1)
        jobj.put("facilityFlag", -1)
        jobj.put("roadType", -1)
        jobj.put("angle", angle.element)
        jobj.put("speed", speed.element)
        jobj.put("altitude", altitude.element)
        // Puts whatever gpsHistories holds at this moment; if GpsHistoryLoader has not finished,
        // that is its earlier value.
        jobj.put("gpsHistories", gpsHistories.element)

        // Overwrites any origin already in jsonDic; the same object is then sent with the request.
        jsonDic.put("origin", jobj)

        if (keyed) {
            // The key is just the index, e.g. index 2 gives "2", so requests sharing an index
            // share a queue key.
            val reqKey = index.toString()

            // The lambda runs only when the queue executes it; KeyedRouteCallback later cancels
            // the same key.
            KNTrip.requestQueue.submit({ requestRouteWithKey(trip, jsonDic, priority, index, s, linkIdx, reqKey, callback) }, reqKey)
        } else {
            // The unkeyed path never touches requestQueue.
            trip.reqRouteWithJsonDic(
                jsonDic,
                priority,
                index,
                s.pos,
                linkIdx.element,
                System.currentTimeMillis(),
                ForwardingRouteCallback(callback),
            )
        }
    }

    companion object {
        /**
         * linkIdx is read when the queued task runs, not when it was submitted.
         */
        fun requestRouteWithKey(
            trip: KNTrip,
            jsonDic: JSONObject,
            priority: KNRoutePriority,
            index: Int,
            tempPosPoi: KNPOI,
            linkIdx: Ref.IntRef,
            reqKey: String,
            callback: ((KNError?, List<KNRoute>?, KNRouteJoinResult) -> Unit)?,
        ) {
            trip.reqRouteWithJsonDic(
                jsonDic,
                priority,
                index,
                tempPosPoi.pos,
                linkIdx.element,
                System.currentTimeMillis(),
                KeyedRouteCallback(reqKey, callback),
            )
        }
    }
}
