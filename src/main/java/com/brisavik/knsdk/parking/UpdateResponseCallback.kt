/*
 * Handles one parking occupancy update response. It reports the result or error to the optional
 * callback, caches a successful availableMap by request id, and removes the request from
 * pendingLots. When repeat is set, it also reschedules the same request on the owner's primary
 * handler. Transport or JSON failures wait the cached refresh time, but at least 30 s. Server
 * errors, empty maps and successes wait until nextUpdated, or fire at once if that time has
 * passed.
 */
package com.brisavik.knsdk.parking

import com.brisavik.knsdk.codec.JsonUtils2
import com.brisavik.knsdk.common.objects.KNError

import org.json.JSONObject

internal class UpdateResponseCallback(
    private val owner: ParkingOccupyInfoManager,
    private val rendererId: Int,
    private val requestId: Int,
    private val level: Int,
    private val version: Int,
    private val body: JSONObject,
    private val callback: ((KNError?, JSONObject?, Long) -> Unit)?,
    private val repeat: Boolean
) : (ByteArray?, KNError?) -> Unit {
    override fun invoke(data: ByteArray?, error: KNError?) {
        val handler = owner.primaryHandler
        // The rescheduled message uses rendererId + requestId as its what code and carries (level,
        // version) and (rendererId, body) for the next request.
        val tag = rendererId + requestId
        val pairKey = Pair(level, version)
        val pairValue = Pair(rendererId, body)
        // Message used to schedule the next update request
        val message = handler.obtainMessage(tag, Pair(pairKey, pairValue))
        // The request id is registered before the outcome is checked, so it is recorded on every
        // path.
        owner.addRequestId(rendererId, level, requestId)
        if (data == null || error != null) {
            callback?.invoke(error ?: KNError("C000", "data is null"), null, -1L)
            owner.pendingLots.remove(requestId)
            if (repeat) {
                val cached = owner.floorCache.get(requestId)
                // For example, a cached refresh of 10000 ms waits 30000 ms, and 45000 ms waits
                // 45000 ms.
                val delay = maxOf(cached?.refreshTime ?: 0L, 30000L)
                owner.primaryHandler.sendMessageDelayed(message, delay)
            }
            return
        }

        val json = JsonUtils2.bytesToJSONObject(data) ?: run {
            callback?.invoke(KNError("C000", "data is not a JSON object"), null, -1L)
            owner.pendingLots.remove(requestId)
            if (repeat) {
                val cached = owner.floorCache.get(requestId)
                owner.primaryHandler.sendMessageDelayed(message, maxOf(cached?.refreshTime ?: 0L, 30000L))
            }
            return
        }
        // A missing nextUpdated defaults to 30 s from now. refreshTime is the time left in
        // milliseconds and is negative if nextUpdated is already past.
        val nextUpdated = json.optLong("nextUpdated", System.currentTimeMillis() + 30000)
        val refreshTime = nextUpdated - System.currentTimeMillis()

        // The response counts as an error when result is false or errorCode is non-empty; a
        // missing code is reported as C000.
        if (!json.optBoolean("result", true) || !json.optString("errorCode", null).isNullOrEmpty()) {
            callback?.invoke(KNError(json.optString("errorCode", "C000")), null, -1L)
            owner.pendingLots.remove(requestId)
            if (repeat) {
                owner.primaryHandler.sendMessageDelayed(message, maxOf(refreshTime, 0L))
            }
            return
        }

        val availableMap = json.optJSONObject("availableMap")
        // A missing or empty availableMap invokes no callback; it only reschedules.
        if ((availableMap?.length() ?: 0) < 1) {
            owner.pendingLots.remove(requestId)
            if (repeat) {
                owner.primaryHandler.sendMessageDelayed(message, maxOf(refreshTime, 0L))
            }
            return
        }

        // Replaces any earlier cache entry for this request id, and the callback then gets the map
        // and nextUpdated.
        owner.floorCache.put(
            requestId,
            ParkingOccupyInfoManager.KNParkingOccupyInfoDO(nextUpdated, version, refreshTime, availableMap)
        )
        callback?.invoke(null, availableMap, nextUpdated)
        if (repeat) {
            owner.primaryHandler.sendMessageDelayed(message, maxOf(refreshTime, 0L))
        }
        owner.pendingLots.remove(requestId)
    }
}
