/*
 * Holds one trip and its route requests and progress. routeWithPriority builds a JSON plan request
 * from the POIs and routeConfig, takes the start or the current GPS fix as origin, and posts it
 * via reqRouteWithJsonDic. setCurLocation keeps curRoute, driven distance, cost and vias current
 * for the elapsed and remain methods. serialize and deSerialize share one field order.
 */
package com.brisavik.knsdk.trip.kntrip

import com.brisavik.knsdk.KNGetUrlForGWServer
import com.brisavik.knsdk.KNRGCode
import com.brisavik.knsdk.KNRoutePriority
import com.brisavik.knsdk.KNSDK
import com.brisavik.knsdk.KN_GW_URL_ROUTE
import com.brisavik.knsdk.common.network.http.KNAbsRetrofitClient
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.common.objects.KNPOI
import com.brisavik.knsdk.common.util.IntPoint
import com.brisavik.knsdk.download2.BigEndianReader
import com.brisavik.knsdk.download2.BinaryWriter
import com.brisavik.knsdk.guidance.knguidance.KNGuidance
import com.brisavik.knsdk.guidance.knguidance.common.KNLocation
import com.brisavik.knsdk.mapmatching.MatchingResult
import com.brisavik.knsdk.netclient.HttpRequests
import com.brisavik.knsdk.queue.QueuePool
import com.brisavik.knsdk.routeplan.RoutePlanResponseHandler
import com.brisavik.knsdk.trip.knrouteconfiguration.KNRouteConfiguration
import com.brisavik.knsdk.trip.kntrip.knroute.KNRoute
import com.brisavik.knsdk.trip.kntrip.knroute.KNRouteJoinResult
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap
import kotlin.jvm.internal.Ref

/**
 * A drive from start to goal through vias. Its routes come from the gateway's route plan, filed
 * in routes under "p_<priority>_<avoidOptions>" (primary) and "s_..." (alternate).
 */
class KNTrip {
    var start: KNPOI = KNPOI()
        private set
    var goal: KNPOI = KNPOI()
        private set
    /** The vias still ahead; passed ones move to passedVias(). */
    var vias: MutableList<KNPOI> = mutableListOf()
        private set
    private val passedViaList = mutableListOf<KNPOI>()
    var csId: String? = null
        private set
    var transId: String? = null
    /**
     * Java sees this getter as routeConfiguration(), avoiding a clash with getRouteConfig() below.
     */
    @get:JvmName("routeConfiguration")
    var routeConfig: KNRouteConfiguration = KNRouteConfiguration()
    var useMultiRoute: Boolean = false
    /**
     * Renamed for Java, as setGuidance below has the default setter's JVM signature; curRoute's
     * setter is renamed likewise.
     */
    @set:JvmName("assignGuidance")
    var guidance: KNGuidance? = null
    @set:JvmName("assignCurRoute")
    var curRoute: KNRoute? = null
    var routes: ConcurrentHashMap<String, KNRoute>? = null
    internal val stringPool: MutableMap<String, String> = HashMap()
    var joinFailed = false
    var yugoInfoFailed = false
    var routeRequestedWithValidPos = false
    var retryCnt = 0
    var outOfRouteCnt = 0
    var deSerialized = false
        private set
    /**
     * Last location given to setCurLocation; remainDist and remainTime measure from it.
     */
    private var curLocation: KNLocation? = null
    /**
     * Vias moved to passedViaList while on drivenRoute; restarts at 0 on a new route.
     */
    private var viasMovedOnRoute = 0
    private var drivenRoute: KNRoute? = null
    private var drivenDist = 0
    private var drivenCost = 0
    private var lastDistFromS = 0
    private var startMillis = 0L

    constructor()

    /**
     * aVias is copied into a new list; null gives no vias.
     */
    constructor(aStart: KNPOI, aGoal: KNPOI, aVias: List<KNPOI>?, aCsId: String?, aTransId: String?) {
        start = aStart
        goal = aGoal
        vias = aVias?.toMutableList() ?: mutableListOf()
        csId = aCsId
        transId = aTransId
    }

    fun getRouteConfig() = routeConfig

    fun setGuidance(aGuidance: KNGuidance?) {
        guidance = aGuidance
    }

    fun setCurRoute(aRoute: KNRoute?) {
        curRoute = aRoute
    }

    fun passedVias(): List<KNPOI> = passedViaList.toList()

    /** Follows the driver: the location's route becomes the current one, and vias behind it are passed. */
    fun setCurLocation(aLocation: KNLocation, aProgress: MatchingResult) {
        // Saved before the route check, so even a routeless location changes what remainDist
        // measures from.
        curLocation = aLocation
        val route = aLocation.route ?: return
        curRoute = route
        // The first routed location starts the elapsedTime clock; nothing here resets it.
        if (startMillis == 0L) startMillis = System.currentTimeMillis()
        // Compared by identity: a new route object restarts via counting and adds no distance or
        // cost for the jump.
        if (route !== drivenRoute) {
            viasMovedOnRoute = 0
        } else if (aLocation.distFromS > lastDistFromS) {
            // Only forward steps count: distFromS 1200 then 1500 adds 300 m and the cost between
            // them; equal or smaller adds nothing.
            drivenDist += aLocation.distFromS - lastDistFromS
            drivenCost += route.costBetween(lastDistFromS, aLocation.distFromS)
        }
        drivenRoute = route
        lastDistFromS = aLocation.distFromS
        // Counts guides coded at or above KNRGCode_Via at or before the matched distance, all from
        // the route's start; null guides give 0.
        val passed = route.guides?.count { it.code >= KNRGCode.KNRGCode_Via.value && route.distOfGuide(it) <= aProgress.electDistFromS } ?: 0
        // Moves only the excess over vias already moved here, from the front: passed 3 with 1
        // moved shifts two.
        while (viasMovedOnRoute < passed && vias.isNotEmpty()) {
            passedViaList.add(vias.removeAt(0))
            viasMovedOnRoute++
        }
    }

    /** Metres driven along the trip's routes so far. */
    fun elapsedDist() = drivenDist

    /** Seconds since the first location on a route. */
    fun elapsedTime() = if (startMillis == 0L) 0 else ((System.currentTimeMillis() - startMillis) / 1000).toInt()

    /** Fares of the toll links passed so far. */
    fun elapsedCost() = drivenCost

    /**
     * Falls back to curRoute's totalDist when there is no location, and to 0 without a route;
     * remainTime mirrors this.
     */
    fun remainDist(): Int = curLocation?.let { curRoute?.remainDistFromLocation(it) } ?: (curRoute?.totalDist ?: 0)

    fun remainTime(): Int = curLocation?.let { curRoute?.remainTimeFromLocation(it) } ?: (curRoute?.totalTime ?: 0)

    /** Asks for routes; the completion runs on the main thread. Requests run one at a time. */
    fun routeWithPriority(aPriority: KNRoutePriority, aAvoidOptions: Int, aCompletion: ((KNError?, List<KNRoute>?) -> Unit)?) {
        // Priority value 1 with options 4 queues as route_1_4, behind any earlier request with
        // that label.
        val label = "route_${aPriority.value}_$aAvoidOptions"
        // Calls the full overload unkeyed, with outOfRoute false and no reason;
        // MainThreadRouteCallback wraps the two-argument completion.
        requestQueue.submit({ routeWithPriority(aPriority, aAvoidOptions, false, null, false, MainThreadRouteCallback(aCompletion, label)) }, label)
    }

    /**
     * Without a current route the plan starts at the trip's start; otherwise at the current GPS
     * fix, named by reverse geocoding and joined to the current route. aReason tells the server
     * why (e.g. "TRAFFIC"); aKeyed queues the request under its avoid options.
     */
    fun routeWithPriority(aPriority: KNRoutePriority, aAvoidOptions: Int, aOutOfRoute: Boolean, aReason: String?, aKeyed: Boolean,
                          aCompletion: ((KNError?, List<KNRoute>?, KNRouteJoinResult) -> Unit)?) {
        val json = JSONObject()
        // org.json's put with a null value removes the key, so a null transId, csId or reason is
        // left out.
        json.put("transId", transId)
        json.put("csId", csId)
        // Sends the entry of PRIORITY_NAMES at the priority's value, e.g. 2 sends DISTANCE; the
        // value must lie in 0..5.
        json.put("routePriority", JSONObject().put("type", PRIORITY_NAMES[aPriority.value]))
        json.put("avoidOptions", aAvoidOptions)
        json.put("useMultiRoute", useMultiRoute)
        json.put("outOfRoute", aOutOfRoute)
        json.put("reason", aReason)
        json.put("destination", poiJson(goal))
        json.put("vias", JSONArray(vias.map { poiJson(it) }))
        json.put("carType", routeConfig.carType.value)
        json.put("fuel", routeConfig.fuel.value)
        json.put("useHipass", routeConfig.useHipass)
        json.put("carWidth", routeConfig.carWidth)
        json.put("carHeight", routeConfig.carHeight)
        json.put("carLength", routeConfig.carLength)
        json.put("carWeight", routeConfig.carWeight)

        val gps = KNSDK.sharedGpsManager()?.recentGpsData
        val route = curRoute
        if (route == null || gps == null || !gps.valid) {
            json.put("origin", poiJson(start))
            if (aKeyed) {
                val label = aAvoidOptions.toString()
                requestQueue.submit({ reqRouteWithJsonDic(json, aPriority, aAvoidOptions, start.pos, -1, System.currentTimeMillis(), TaggedRouteCallback(label, aCompletion)) }, label)
            } else {
                // The avoid options go in as the route id and -1 as the join index, as in the
                // keyed call.
                reqRouteWithJsonDic(json, aPriority, aAvoidOptions, start.pos, -1, System.currentTimeMillis(), RouteCallbackForwarder(aCompletion))
            }
            return
        }
        // GPS-origin path: link index from the last matched location or 0, link id -1 when the
        // route has no link there; each value is boxed in a Ref shared with OriginRouteRequest.
        val linkIdx = Ref.IntRef().apply { element = curLocation?.linkIdx ?: 0 }
        val linkId = Ref.LongRef().apply { element = route.linkAt(linkIdx.element)?.linkId ?: -1L }
        val angle = Ref.IntRef().apply { element = gps.angle }
        val speed = Ref.IntRef().apply { element = gps.speed }
        val altitude = Ref.IntRef().apply { element = gps.altitude }
        val histories = Ref.ObjectRef<JSONArray>()
        runBlocking { GpsHistoryLoader(histories).load() }
        val request = OriginRouteRequest(gps, json, aKeyed, aAvoidOptions, this, aPriority, linkIdx, linkId, angle, speed, altitude, histories, aCompletion)
        // The request runs from the geocoding callback with a place name of city, county and town
        // joined by spaces, nulls skipped, or null if all are null.
        KNSDK.reverseGeocodeWithPos(gps.pos, false) { err, city, county, town, _ ->
            request(err, listOfNotNull(city, county, town).joinToString(" ").ifEmpty { null })
        }
    }

    /**
     * Stamps requestTime into aJson in place, then posts it to the gateway route URL;
     * RoutePlanResponseHandler gets this trip and the other arguments.
     */
    internal fun reqRouteWithJsonDic(aJson: JSONObject, aPriority: KNRoutePriority, aRouteId: Int, aStartPos: IntPoint, aJoinIndex: Int, aRequestTime: Long,
                                     aCallback: ((KNError?, List<KNRoute>?, KNRouteJoinResult) -> Unit)?) {
        aJson.put("requestTime", aRequestTime)
        val handler = RoutePlanResponseHandler(this, aCallback, aRouteId, aStartPos, aPriority, aJoinIndex)
        KNAbsRetrofitClient.startPost(HttpRequests.createPacketRequestWithCallback(KNGetUrlForGWServer(KN_GW_URL_ROUTE), aJson, handler))
    }

    /** Writes start, goal, vias, csId, transId and the route configuration. */
    fun serialize(aBw: BinaryWriter) {
        // This order is the stored format; deSerialize reads the fields back in exactly this
        // sequence, and passed vias are not written.
        start.serialize(aBw)
        goal.serialize(aBw)
        aBw.writeInt(vias.size)
        vias.forEach { it.serialize(aBw) }
        // deSerialize reads each string as a length int then the text, and maps an empty result to
        // null.
        aBw.writeString(csId)
        aBw.writeString(transId)
        routeConfig.serialize(aBw)
    }

    /**
     * Any exception gives false, but fields read before it keep their new values and deSerialized
     * stays unchanged.
     */
    fun deSerialize(aBr: BigEndianReader): Boolean = try {
        start.deSerialize(aBr)
        goal.deSerialize(aBr)
        // A negative stored count throws here, so the method returns false.
        vias = MutableList(aBr.readInt()) { KNPOI().also { poi -> poi.deSerialize(aBr) } }
        csId = aBr.readString(aBr.readInt()).ifEmpty { null }
        transId = aBr.readString(aBr.readInt()).ifEmpty { null }
        routeConfig.deSerialize(aBr)
        deSerialized = true
        true
    } catch (e: Exception) {
        false
    }

    private fun poiJson(aPoi: KNPOI) = JSONObject().put("name", aPoi.name).put("x", aPoi.pos.x).put("y", aPoi.pos.y)
        .put("poiId", aPoi.poiId).put("rpflag", aPoi.rpFlag).put("destinationType", aPoi.destinationType.value)

    companion object {
        private val PRIORITY_NAMES = listOf("RECOMMEND", "TIME", "DISTANCE", "HIGHWAY", "WIDEWAY", "PREFERRED_ROUTE")

        /** Route requests run one per label at a time; each result callback releases its label. */
        internal val requestQueue = QueuePool()
    }
}
