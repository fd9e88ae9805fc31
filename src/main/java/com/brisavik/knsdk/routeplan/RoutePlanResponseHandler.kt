/*
 * Handles a route-plan server response as a (ByteArray?, KNError?) callback. It parses the JSON
 * body, updates shared state on the given KNTrip, and reports back through the optional callback
 * with an error, a route list and a join result. Trip state written here includes
 * routeRequestedWithValidPos, joinFailed, yugoInfoFailed, transId and the routes map. That map is
 * keyed "p_" for a primary or "s_" for a secondary route, followed by the routeInfo's priority
 * value and routeId. Base64 route blobs are decoded before the summaries, which refer to them by
 * routeIndex, and each return path invokes the callback once.
 */
package com.brisavik.knsdk.routeplan

import com.brisavik.knsdk.KNLog
import com.brisavik.knsdk.KNGetUrlForGWServer
import com.brisavik.knsdk.KNRoutePriority
import com.brisavik.knsdk.KNSDK
import com.brisavik.knsdk.codec.Base64Utils
import com.brisavik.knsdk.codec.JsonUtils2
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.common.objects.error
import com.brisavik.knsdk.common.objects.errorWithCode
import com.brisavik.knsdk.common.util.IntPoint
import com.brisavik.knsdk.trip.kntrip.KNTrip
import com.brisavik.knsdk.trip.kntrip.knroute.KNRoute
import com.brisavik.knsdk.trip.kntrip.knroute.KNRouteJoinResult
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

/**
 * The callback is nullable, so every report is skipped when none is given. priority is the
 * requested priority used for the final lookup, and joinIndex below 0 disables joinAt.
 */
internal class RoutePlanResponseHandler(
    private val trip:KNTrip,
    private val callback:((error:KNError?, routes:List<KNRoute>?, joinResult:KNRouteJoinResult)->Unit)?,
    private val routeId:Int,
    private val startPoint:IntPoint,
    private val priority: KNRoutePriority,
    private val joinIndex:Int
): Function2<ByteArray?, KNError?, Unit> {


    override fun invoke(data: ByteArray?, error: KNError?) {
        // Recorded before the error check, so it is updated even on failure; it is false when the
        // GPS manager or its recent data is missing.
        this.trip.routeRequestedWithValidPos = KNSDK.sharedGpsManager()?.recentGpsData?.valid ?: false

        // A transport error is passed through unchanged, with no routes and CantFindJoinPos.
        if (error != null) {
            callback?.invoke(error, null, KNRouteJoinResult.KNRouteJoinResult_CantFindJoinPos)
            return
        }

        // These flags are reset only once a response has arrived without a transport error.
        this.trip.joinFailed = false
        this.trip.yugoInfoFailed = false
        val dictResp:JSONObject? = data?.let { JsonUtils2.bytesToJSONObject(it) }
        KNLog("==> RESULT : " + KNGetUrlForGWServer("api/v8/route-plan") + "\n" + dictResp)

        // A missing or unparsable body is reported as a generic error.
        if (dictResp == null) {
            callback?.invoke(error(), null, KNRouteJoinResult.KNRouteJoinResult_CantFindJoinPos)
            return
        }

        // Set before the code check, so failure responses also store it; optString yields an empty
        // string when the key is missing.
        this.trip.transId = dictResp.optString("transId")

        // Created lazily and kept across responses, so entries from earlier plans stay unless
        // overwritten or removed below.
        if (this.trip.routes == null) {
            this.trip.routes = ConcurrentHashMap()
        }

        val routeResultCode = dictResp.optString("code")

        // Only "0000" counts as success; a missing code reads as an empty string and lands here
        // too.
        if (routeResultCode != "0000") {
            val routeResultMessage = dictResp.optString("message", "")
            val yugoInfo:JSONObject? = dictResp.optJSONObject("yugoInfo")

            var serverErrorInfo:Map<String, Any?>?=null

            // The error info is attached only when yugoInfo is present; pos_x and pos_y come from
            // the first point only, and optInt gives 0 for missing coordinates.
            if (yugoInfo != null) {
                val yugoInfoOfPointArr = yugoInfo.optJSONArray("points")
                val yugoInfoOfPoint = yugoInfoOfPointArr?.optJSONObject(0)

                val mutableErrorInfo = mutableMapOf<String, Any?>(
                    "title" to yugoInfo.optString("title"),
                    "desc" to yugoInfo.optString("description"),
                    "code" to yugoInfo.optString("code"),
                    "start_time" to yugoInfo.optString("startTime"),
                    "end_time" to yugoInfo.optString("endTime")
                )

                if (yugoInfoOfPoint != null) {
                    mutableErrorInfo["pos_x"] = yugoInfoOfPoint.optInt("x")
                    mutableErrorInfo["pos_y"] = yugoInfoOfPoint.optInt("y")
                }

                serverErrorInfo = mutableErrorInfo.toMap()
            }

            val convertedError = errorWithCode(routeResultCode, routeResultMessage, null, serverErrorInfo)
            this.callback?.invoke(convertedError, null, KNRouteJoinResult.KNRouteJoinResult_CantFindJoinPos)

            return
        }

        // 성공 케이스
        var joinResult = KNRouteJoinResult.KNRouteJoinResult_CantFindJoinPos
        val routeInfoDicList = dictResp.optJSONArray("routeInfos")

        // A success code without any routeInfos is still reported as a generic error.
        if (routeInfoDicList == null || routeInfoDicList.length() <= 0) {
            this.callback?.invoke(error(), null, joinResult)
            return
        }

        // routeDataStr 를 각각 dec
        var blobOfRoutes:MutableList<ByteArray> = mutableListOf()
        val blobOfRoutesString = dictResp.optJSONArray("byteRoutes")

        if(blobOfRoutesString != null){
            KNLog("====> bytesRoutes")
            val blobSize = blobOfRoutesString.length()
            for (i in 0 until blobSize) {
                KNLog("routeDataStrs[" + i + "] - " + blobOfRoutesString.optString(i))
                val stringifiedByteRoute = blobOfRoutesString.optString(i)
                val blobOfRoute = Base64Utils.decodeBase64(stringifiedByteRoute);
                blobOfRoutes.add(blobOfRoute)
            }
        }

        KNLog("====> routeInfoDics")

        val listSize = routeInfoDicList.length()
        for (i in 0 until listSize) {
            // Unlike the opt calls, getJSONObject and getJSONArray throw JSONException when a key
            // is missing or has the wrong type, rather than skipping the entry.
            val routeInfoDic = routeInfoDicList.getJSONObject(i)

            KNLog("routeInfoDic[" + i + "] - " + routeInfoDic)

            val priorityInfoDic = routeInfoDic.getJSONObject("routePriority")
            val routeSummaries = routeInfoDic.getJSONArray("routeSummaries")

            // This local priority, from routePriority, shadows the requested this.priority and is
            // what the map keys use.
            val priorityRaw = priorityInfoDic.optString("type")
            val priority = KNRoutePriority.fromName(priorityRaw)

            // priority 값이 정상
            if(priority > KNRoutePriority.KNRoutePriority_Preferred || priority < KNRoutePriority.KNRoutePriority_Recommand)
                continue

            // 서버로부터 roux info 가 없음
            if(routeSummaries.length() <= 0)
                continue;

            // The first summary is the primary route for this priority.
            val routeSummaryDic = routeSummaries.optJSONObject(0)
            val routeResultCode = routeSummaryDic.optString("code")
            val driveKey = routeSummaryDic.optString("drkey")

            val route = let {
                if (routeResultCode == "0000") {
                    val priorityInfoDic = routeSummaryDic.optJSONObject("priority")

                    val priorityType = priorityInfoDic.optString("type")
                    // This inner priority, from the summary, goes into the KNRoute, while the key
                    // still uses the routeInfo's priority.
                    val priority = KNRoutePriority.fromName(priorityType)
                    val networkVersion = routeSummaryDic.optInt("networkVersion")
                    // Null when tagMessage is absent or JSON null; otherwise the string value.
                    val tagMessage = routeSummaryDic.isNull("tagMessage").takeIf { !it }?.let { routeSummaryDic.optString("tagMessage") }
                    val predefinedRouteInfo = routeSummaryDic.optJSONObject("predefinedRouteInfo")

                    val isDestinationOnLeftSide = routeSummaryDic.optBoolean("isDestinationOnLeftSide", false)
                    val hasTheOtherSideRoute = routeSummaryDic.optBoolean("hasTheOtherSideRoute", false)

                    // optInt gives 0 when routeIndex is absent; an index at or past the blob count
                    // yields no route, so with two blobs a routeIndex of 2 gives null.
                    val blobIndex = routeSummaryDic.optInt("routeIndex")

                    if(blobIndex < blobOfRoutes.size) {
                        val blob = blobOfRoutes.get(blobIndex)

                        val route = KNRoute(
                            priority,
                            this.routeId,
                            driveKey,
                            networkVersion,
                            tagMessage,
                            predefinedRouteInfo,
                            isDestinationOnLeftSide,
                            hasTheOtherSideRoute,
                            blob,
                            this.startPoint
                        )

                        // Drive data comes from the trip's guidance, falling back to the shared
                        // guidance.
                        route.setupFromPlan(this.trip.stringPool, this.trip.goal.name, this.trip.vias, this.trip.guidance?.guidanceDriveData ?: KNSDK.sharedGuidance()?.guidanceDriveData)
                        this.trip.curRoute?.let {

                            // Joining needs both an existing current route and a non-negative
                            // joinIndex.
                            if(this.joinIndex >= 0)
                                route.joinAt(it, this.joinIndex, this.trip.vias)
                        }

                        route

                    }
                    else {
                        null
                    }
                } else {
                    // A failed summary still yields a KNRoute carrying its error, so it is stored
                    // and can be returned to the caller.
                    val routeResultMessage = routeSummaryDic.optString("message", "")
                    val error = errorWithCode(routeResultCode, routeResultMessage, null)

                    KNRoute(priority, this.routeId, driveKey, error)
                }
            }

            // A null route leaves the map untouched, so an older entry under the same key
            // survives; a priority value of 1 with routeId 3 gives "p_1_3".
            route?.let {
                val key = "p_${priority.value}_${this.routeId}"
                this.trip.routes?.put(key, it)
            }

            // A second summary becomes the alternative route, built the same way as the primary.
            if(routeSummaries.length() > 1) {
                val routeSummaryDic = routeSummaries.optJSONObject(1)
                val routeResultCode = routeSummaryDic.optString("code")
                val driveKey = routeSummaryDic.optString("drkey")

                val route = let {
                    if (routeResultCode == "0000") {
                        val networkVersion = routeSummaryDic.optInt("networkVersion")
                        val priorityInfoDic = routeSummaryDic.optJSONObject("priority")

                        val priorityType = priorityInfoDic.optString("type")
                        val priority = KNRoutePriority.fromName(priorityType)
                        val tagMessage = routeSummaryDic.isNull("tagMessage").takeIf { !it }?.let { routeSummaryDic.optString("tagMessage") }
                        val predefinedRouteInfo = routeSummaryDic.optJSONObject("predefinedRouteInfo")

                        val isDestinationOnLeftSide = routeSummaryDic.optBoolean("isDestinationOnLeftSide", false)
                        val hasTheOtherSideRoute = routeSummaryDic.optBoolean("hasTheOtherSideRoute", false)

                        val blobIndex = routeSummaryDic.optInt("routeIndex")

                        if(blobIndex < blobOfRoutes.size) {
                            val blob = blobOfRoutes.get(blobIndex)

                            val route = KNRoute(
                                priority,
                                this.routeId,
                                driveKey,
                                networkVersion,
                                tagMessage,
                                predefinedRouteInfo,
                                isDestinationOnLeftSide,
                                hasTheOtherSideRoute,
                                blob,
                                this.startPoint
                            )

                            route.setupFromPlan(this.trip.stringPool, this.trip.goal.name, this.trip.vias, this.trip.guidance?.guidanceDriveData ?: KNSDK.sharedGuidance()?.guidanceDriveData)
                            this.trip.curRoute?.let {
                                if(this.joinIndex >= 0)
                                    route.joinAt(it, this.joinIndex, this.trip.vias)
                            }

                            route

                        }
                        else {
                            null
                        }
                    } else {
                        val routeResultMessage = routeSummaryDic.optString("message", "")
                        val error = errorWithCode(routeResultCode, routeResultMessage, null)
                        KNRoute(priority, this.routeId, driveKey, error)
                    }
                }

                route?.let {
                    val key = "s_${priority.value}_${this.routeId}"
                    this.trip.routes?.put(key, it)
                }
            } else {
                // With only one summary, the old alternative for this key is dropped so it cannot
                // be returned with the new primary.
                val key = "s_${priority.value}_${this.routeId}"
                this.trip.routes?.remove(key)
            }
        }

        // The lookup uses the requested priority; if no primary was stored for it, routes is null
        // and the callback still reports no error.
        val routeKey = "p_${this.priority.value}_${this.routeId}"
        val primary = this.trip.routes?.get(routeKey)

        val routes = primary?.let {
            var tempRoutes = mutableListOf<KNRoute>()
            tempRoutes.add(it)

            // The secondary route is appended only when the trip allows multiple routes.
            if (this.trip.useMultiRoute) {
                this.trip.routes?.get("s_${this.priority.value}_${this.routeId}")?.let {
                    tempRoutes.add(it)
                }
            }

            tempRoutes
        }

        // Join 처리
        this.trip.curRoute?.let {
            if (routes != null && routes.size > 0) {
                joinResult = it.joinWith(routes[0])
            }
        }

        // On success the error is null; routes may be null, holding one entry or, when multi-route
        // is on, two.
        this.callback?.invoke(null, routes, joinResult)
    }

}
