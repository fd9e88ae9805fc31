/*
 * Keeps parking occupancy snapshots per floor and per parking lot. It serves them from cache while
 * they are fresh and otherwise fetches them from the gateway's parking-available endpoint. Two
 * independent flows exist: loadOccupyInfo keys floorCache by a packed request number and queues
 * its auto-refresh on primaryHandler. fetchOccupyInfo keys lotCache by renderer and lot, sends
 * requests through requestOccupyInfo and queues the next fetch on secondaryHandler via
 * scheduleFetch. Each handler runs on its own started HandlerThread, so queued refreshes run off
 * the caller's thread, and requestFlags marks a floor/lot/renderer key as in flight or scheduled
 * to stop duplicate requests.
 */
package com.brisavik.knsdk.parking

import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.util.LruCache
import com.brisavik.knsdk.KNGetUrlForGWServer
import com.brisavik.knsdk.KN_GW_URL_PARKING_AVAILABLE_PATH
import com.brisavik.knsdk.codec.JsonUtils2
import com.brisavik.knsdk.common.network.http.KNAbsRetrofitClient
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.netclient.HttpRequests
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.max

class ParkingOccupyInfoManager {

    /**
     * Cached floor entry read by loadOccupyInfo; callTime is a var because isCacheValid rewrites
     * it, and refreshTime bounds the elapsed time since callTime during which the entry is served.
     */
    data class KNParkingOccupyInfoDO(
        var callTime: Long,
        val floorName: Int,
        val refreshTime: Long,
        val occupyData: JSONObject?
    )

    /**
     * Latest snapshot for one lot of one renderer; floorName holds the floorRefIdx it belongs to,
     * and refreshTime is an absolute epoch-millisecond time taken from nextUpdated or the 30 s
     * fallback.
     */
    private data class KNParkingOccupyInfoDO2(
        var floorName: Int,
        var refreshTime: Long,
        var occupyData: JSONObject?
    )

    /**
     * rendererId -> (parkingLotId -> snapshot) for at most 10 renderers; storeOccupyData and
     * clearLot modify it while holding its lock.
     */
    private val lotCache = LruCache<Int, HashMap<Int, KNParkingOccupyInfoDO2>>(10)
    /**
     * Keyed by the requestNum built in loadOccupyInfo and holds at most 3 floors.
     */
    val floorCache = LruCache<Int, KNParkingOccupyInfoDO>(3)
    /**
     * requestNums whose request loadOccupyInfo has started; a requestNum already listed is not
     * requested again, and it is removed when its data is served from floorCache.
     */
    val pendingLots = ArrayList<Int>()
    /**
     * rendererId -> parkingLotId -> requestNums whose primaryHandler refresh may be queued, so
     * loadOccupyInfo can drop refreshes queued for other floors of the same lot.
     */
    private val requestIds = ConcurrentHashMap<Int, HashMap<Int, MutableList<Int>>>()
    /**
     * Keys look like "2_345_[7]" (floor_lot_[renderer]) and only their presence is checked. A key
     * is held from the start of a request until its response, and again from scheduleFetch until
     * the queued fetch fires.
     */
    private val requestFlags = ConcurrentHashMap<String, AtomicBoolean>()

    // scheduleFetch 에서 예약한 KNRefreshDataCommand 로 fetchOccupyInfo 를 다시 호출하는 핸들러
    private val secondaryHandler: Handler

    // loadOccupyInfo 에서 예약한 자동 갱신을 forceUpdate 로 다시 수행하는 핸들러
    val primaryHandler: Handler

    init {
        val workerThread = HandlerThread("KNParkingOccupyInfoManager_Worker").also { it.start() }
        val workerThread2 = HandlerThread("KNParkingOccupyInfoManager_Worker2").also { it.start() }
        primaryHandler = object : Handler(workerThread.looper) {
            override fun handleMessage(msg: Message) {
                // msg.what = rendererId + requestNum (loadOccupyInfo에서 설정된 키)
                // msg.obj  = Pair(Pair(lotId, floorRefIdx), Pair(rendererId, jsonBody))
                val commandPair = msg.obj as Pair<Pair<Int, Int>, Pair<Int, JSONObject>>
                // Re-enters with no completion and forceUpdate true, so the cached-entry check is
                // bypassed and the refresh only updates data.
                loadOccupyInfo(
                    commandPair.first.first,
                    commandPair.first.second,
                    commandPair.second.second,
                    commandPair.second.first,
                    null,
                    true
                )
            }
        }
        secondaryHandler = object : Handler(workerThread2.looper) {
            override fun handleMessage(msg: android.os.Message) {
                // Messages whose obj is not a KNRefreshDataCommand are ignored.
                val command = msg.obj as? KNRefreshDataCommand
                command?.let {
                    // The scheduled fetch is firing, so its key no longer marks a pending fetch.
                    requestFlags.remove("${it.floorRefIdx}_${it.parkingLotId}_[${it.rendererId}]")
                    fetchOccupyInfo(it.parkingLotId, it.floorRefIdx, it.jsonBody, it.rendererId, it.completion, it.forceUpdate, it.isAutoUpdate)
                }
            }
        }
    }

    /**
     * Holds everything needed to repeat a fetchOccupyInfo call; scheduleFetch leaves isAutoUpdate
     * at its default of true, so each scheduled fetch queues its successor whenever its request
     * reports back.
     */
    private data class KNRefreshDataCommand(
        val parkingLotId: Int,
        val floorRefIdx: Int,
        val jsonBody: JSONObject,
        val rendererId: Int,
        val completion: ((KNError?, JSONObject?, Long?) -> Unit)?,
        val forceUpdate: Boolean,
        val isAutoUpdate: Boolean = true
    )

    // 층별 점유 정보를 캐시에서 돌려주거나 API 로 요청하고, isAutoUpdate 이면 다시 불러오기를 예약한다.
    fun loadOccupyInfo(
        parkingLotId: Int,
        floorRefIdx: Int,
        jsonBody: JSONObject,
        rendererId: Int,
        completion: ((KNError?, JSONObject?, Long?) -> Unit)?,
        forceUpdate : Boolean = false,
        isAutoUpdate: Boolean = true
    ) {
        // 요청 번호
        val requestNum = (floorRefIdx + 1) * 1000000 + parkingLotId
        /**
         * requestNum packs floor and lot: floorRefIdx 2 with parkingLotId 345 gives 3,000,345, and
         * queued refreshes use rendererId + requestNum as msg.what. Refreshes for this renderer
         * and lot under any other requestNum are removed first, which stops the previous floor's
         * auto-refresh.
         */
        requestIds[rendererId]?.get(parkingLotId)
            ?.filter { it != requestNum }
            ?.forEach {
                primaryHandler.removeMessages(it + rendererId)
            }
        /**
         * Leaves only the current requestNum in the list; nothing happens if addRequestId has not
         * yet created the list.
         */
        requestIds[rendererId]?.get(parkingLotId)?.clear()
        requestIds[rendererId]?.get(parkingLotId)?.add(requestNum)
        /**
         * No cached entry, or forced: a request starts only when the entry is not still valid,
         * none is pending and no refresh is queued; either way the call returns here.
         */
        if (floorCache[requestNum] == null || forceUpdate) {
            // isCacheValid may rewrite the entry's callTime as a side effect.
            if (!isCacheValid(requestNum) && !pendingLots.contains(requestNum) && !primaryHandler.hasMessages(rendererId + requestNum)) {
                pendingLots.add(requestNum)

                startAPIRequest(rendererId, requestNum, parkingLotId, jsonBody, floorRefIdx, completion, isAutoUpdate)
            }
            return
        }
        val now = System.currentTimeMillis()
        /**
         * A missing callTime falls back to now, giving an interval of 0, which the next check
         * treats as stale.
         */
        val callTime = floorCache[requestNum]?.callTime ?: now
        val timeInterval = now - callTime

        // 캐시를 쓸 수 있는 구간을 벗어나면 다시 요청한다
        if (timeInterval <= 0 || timeInterval > (floorCache[requestNum]?.refreshTime ?: 0) + 1) {
            if (!isCacheValid(requestNum) && !pendingLots.contains(requestNum) && !primaryHandler.hasMessages(rendererId + requestNum)) {
                pendingLots.add(requestNum)
                startAPIRequest(rendererId, requestNum, parkingLotId, jsonBody, floorRefIdx, completion, isAutoUpdate)
            }
            return
        }

        pendingLots.remove(requestNum)

        completion?.invoke(null, floorCache[requestNum]?.occupyData, callTime)
        /**
         * At most one refresh is queued per renderer and requestNum; it fires after timeInterval
         * ms (500 in the example above) and re-enters through primaryHandler.
         */
        if (!primaryHandler.hasMessages(rendererId + requestNum)) {
            // Registers requestNum so that a later call for another floor of this lot can cancel
            // this refresh.
            addRequestId(rendererId, parkingLotId, requestNum)
            if (isAutoUpdate) {
                primaryHandler?.sendMessageDelayed(
                    primaryHandler.obtainMessage(
                        rendererId + requestNum,
                        Pair(parkingLotId, floorRefIdx) to Pair(rendererId, jsonBody)
                    ),
                    max(timeInterval, 0)
                )
            }
        }
    }

    private fun startAPIRequest(
        rendererId: Int,
        requestNum: Int,
        parkingLotId: Int,
        jsonBody: JSONObject,
        floorRefIdx: Int,
        completion: ((KNError?, JSONObject?, Long?) -> Unit)?,
        isAutoUpdate: Boolean
    ) {
        // UpdateResponseCallback receives this manager and every request parameter, including
        // completion and isAutoUpdate, to handle the response.
        val callback = UpdateResponseCallback(
            this,
            rendererId,
            requestNum,
            parkingLotId,
            floorRefIdx,
            jsonBody,
            completion,
            isAutoUpdate
        )
        // jsonBody is sent as the payload to the lot's parking-available URL on the gateway
        // server.
        val httpRequest = HttpRequests.createPacketRequestWithCallback(
            KNGetUrlForGWServer( KN_GW_URL_PARKING_AVAILABLE_PATH(parkingLotId)),
            jsonBody,
            callback
        )
        KNAbsRetrofitClient.start2(httpRequest)
    }

    /**
     * Returns true only when the entry's callTime is at or after now. Otherwise callTime moves
     * back by twice the gap and false is returned: callTime 1000 with now 1500 gives -500 and a
     * new callTime of 0. A missing entry also returns false.
     */
    private fun isCacheValid(cacheKey: Int): Boolean {
        floorCache[cacheKey]?.let { item ->
            val now = System.currentTimeMillis()
            val refreshTime = item.callTime - now
            return if (refreshTime >= 0) {
                true
            } else {
                item.callTime += refreshTime * 2
                false
            }
        } ?: run {
            return false
        }
    }

    /**
     * Creates the renderer and lot levels as needed and appends requestNum only once, so repeated
     * calls add no duplicates.
     */
    fun addRequestId(rendererId: Int, parkingLotId: Int, requestNum: Int) {
        if (requestIds.containsKey(rendererId)) {
            requestIds[rendererId]?.let {
                if (it[parkingLotId] == null) {
                    it[parkingLotId] = ArrayList<Int>().also { reqIds ->
                        reqIds.add(requestNum)
                    }
                } else if (!it[parkingLotId]!!.contains(requestNum)) {
                    it[parkingLotId]!!.add(requestNum)
                }
            }
        } else {
            requestIds[rendererId] = HashMap<Int, MutableList<Int>>().also { innerMap ->
                innerMap[parkingLotId] = ArrayList<Int>().also { reqIds -> reqIds.add(requestNum) }
            }
        }
    }

    /**
     * Called from requestOccupyInfo only after a successful, non-empty response; the lotCache lock
     * makes the check-then-put atomic against clearLot.
     */
    private fun storeOccupyData(
        floorRefIdx: Int,
        rendererId: Int,
        parkingLotId: Int,
        occupyData: JSONObject?,
        refreshTime: Long
    ) {
        synchronized(lotCache) {
            if (lotCache[rendererId] == null) {
                lotCache.put(
                    rendererId,
                    HashMap<Int, KNParkingOccupyInfoDO2> ().also {
                        it[parkingLotId] = KNParkingOccupyInfoDO2(
                            floorRefIdx,
                            refreshTime,
                            occupyData
                        )
                    }
                )
            } else if (lotCache[rendererId]!![parkingLotId] == null) {
                lotCache.put(
                    rendererId,
                    HashMap<Int, KNParkingOccupyInfoDO2> ().also {
                        it[parkingLotId] = KNParkingOccupyInfoDO2(
                            floorRefIdx,
                            refreshTime,
                            occupyData
                        )
                    }
                )
            } else {
                // An existing snapshot is updated field by field in place.
                lotCache[rendererId]?.let {
                    it[parkingLotId]?.occupyData = occupyData
                    it[parkingLotId]?.refreshTime = refreshTime
                    it[parkingLotId]?.floorName = floorRefIdx
                }
            }
        }
    }

    /**
     * Removes every queued fetch of the renderer, because scheduleFetch uses rendererId as
     * msg.what for all lots and floors. Only this floor and lot's flag is cleared.
     */
    fun cancelRequest(parkingLotId: Int, floorRefIdx: Int, rendererId: Int) {
        synchronized(secondaryHandler) {
            secondaryHandler.removeMessages(rendererId)
        }
        synchronized(requestFlags) {
            requestFlags.remove("${floorRefIdx}_${parkingLotId}_[$rendererId]")
        }
    }

    fun clearLot(rendererId: Int) {
        synchronized(secondaryHandler) {
            secondaryHandler.removeMessages(rendererId)
        }
        synchronized(requestFlags) {
            // Removing entries from a ConcurrentHashMap while iterating its key set is allowed
            // because its iterators are weakly consistent.
            val mapIterator = requestFlags.keys.iterator()
            while (mapIterator.hasNext()) {
                val key = mapIterator.next()
                // The brackets keep renderer 1 from matching keys of renderer 12, which end in
                // "_[12]".
                if (key.contains("[${rendererId}]")) {
                    requestFlags.remove(key)
                }
            }
        }
        synchronized(lotCache) {
            lotCache.remove(rendererId)
        }
    }


    // rendererId 별 캐시가 갱신 시각 전이면 availableMap 을 바로 돌려주고,
    // 아니면 다시 요청한 뒤 isAutoUpdate 이면 다음 조회를 예약한다.
    fun fetchOccupyInfo(
        parkingLotId: Int,
        floorRefIdx: Int,
        jsonBody: JSONObject,
        rendererId: Int,
        completion: ((KNError?, JSONObject?, Long?) -> Unit)?,
        forceUpdate: Boolean,
        isAutoUpdate: Boolean
    ) {
        // Key for this floor, lot and renderer, for example "2_345_[7]"; it guards both the
        // request and the next scheduled fetch.
        val defaultKey = "${floorRefIdx}_${parkingLotId}_[$rendererId]"
        // With no snapshot for this renderer and lot, the request clears no other flag, and
        // completion receives only the availableMap part of the body.
        if (lotCache[rendererId] == null || lotCache[rendererId]!![parkingLotId] == null) {
            requestOccupyInfo(rendererId, defaultKey, parkingLotId, jsonBody, floorRefIdx, defaultKey, false, completion = { error, jsonObject, now ->
                completion?.invoke(error, jsonObject?.optJSONObject("availableMap"), now)
                if (isAutoUpdate) {
                    // now is the response's refreshTime, or now + 30 s on errors, which is an
                    // absolute time that scheduleFetch turns into a delay.
                    scheduleFetch(
                        defaultKey,
                        rendererId,
                        parkingLotId,
                        floorRefIdx,
                        jsonBody,
                        completion,
                        forceUpdate,
                        now
                    )
                }
            })
        } else {
            // isValidLot is true when the stored snapshot belongs to the requested floor;
            // cachedKey is the stored floor's key.
            val isValidLot = lotCache[rendererId]!![parkingLotId]?.floorName == floorRefIdx
            val cachedKey = "${lotCache[rendererId]!![parkingLotId]?.floorName ?: -1}_${parkingLotId}_[$rendererId]"
            val now = System.currentTimeMillis()
            // 갱신 시각 전이고 같은 층이면 캐시된 availableMap 을 돌려준다
            if (now - (lotCache[rendererId]!![parkingLotId]?.refreshTime ?: 0) <= 0 && isValidLot) {
                // Served only while the current time is at or before the stored refreshTime and
                // the floor matches; completion gets that refreshTime, and no fetch is scheduled
                // on this path.
                completion?.invoke(
                    null, lotCache[rendererId]!![parkingLotId]?.occupyData?.optJSONObject("availableMap"),
                    (lotCache[rendererId]!![parkingLotId]?.refreshTime ?: (System.currentTimeMillis() + 30000))
                )
                return
            }
            // When the floor changed, isInvalidLot drops the renderer's queued fetches and the old
            // floor's flag before this floor's key is claimed.
            requestOccupyInfo(
                rendererId,
                defaultKey,
                parkingLotId,
                jsonBody,
                floorRefIdx,
                cachedKey,
                isValidLot == false,
                completion = { error, jsonObject, now ->
                completion?.invoke(error, jsonObject?.optJSONObject("availableMap"), now)
                if (isAutoUpdate) {
                    scheduleFetch(
                        defaultKey,
                        rendererId,
                        parkingLotId,
                        floorRefIdx,
                        jsonBody,
                        completion,
                        forceUpdate,
                        now
                    )
                }
            })
        }
    }

    /**
     * Claims key or returns if it is already claimed, so at most one fetch per key is queued. The
     * delay is now minus the current time, so a refreshTime 30,000 ms ahead waits 30 s. A past
     * time gives a negative delay, which sendMessageDelayed treats as 0, and a null time waits 10
     * ms.
     */
    private fun scheduleFetch(
        key: String,
        rendererId: Int,
        parkingLotId: Int,
        floorRefIdx: Int,
        jsonBody: JSONObject,
        completion: ((KNError?, JSONObject?, Long?) -> Unit)?,
        forceUpdate: Boolean,
        now: Long?
    ) {
        synchronized(requestFlags) {
            if (!requestFlags.containsKey(key)) {
                requestFlags[key] = AtomicBoolean(true)
            } else {
                return
            }
        }
        secondaryHandler?.sendMessageDelayed(
            secondaryHandler.obtainMessage(
                rendererId,
                KNRefreshDataCommand(
                    parkingLotId,
                    floorRefIdx,
                    jsonBody,
                    rendererId,
                    completion,
                    forceUpdate,
                )
            ),
            (now ?: (System.currentTimeMillis() + 10)) - System.currentTimeMillis()
        )
    }

    private fun requestOccupyInfo(
        rendererId: Int,
        defaultKey: String,
        parkingLotId: Int,
        jsonBody: JSONObject,
        floorRefIdx: Int,
        cachedKey: String,
        isInvalidLot: Boolean,
        completion: ((KNError?, JSONObject?, Long?) -> Unit)?
    ) {
        // The lock makes check-and-claim atomic across callers; a caller that finds the key
        // already claimed returns without calling completion.
        synchronized(requestFlags) {
            if (isInvalidLot) {
                secondaryHandler.removeMessages(rendererId)
                requestFlags.remove((cachedKey))
            }
            if (!requestFlags.containsKey(defaultKey)) {
                requestFlags[defaultKey] = AtomicBoolean(true)
            } else {
                return
            }
        }
        val callTime = System.currentTimeMillis()
        val httpRequest = HttpRequests.createPacketRequestWithCallback(
            KNGetUrlForGWServer( KN_GW_URL_PARKING_AVAILABLE_PATH(parkingLotId)),
            jsonBody,
            { responseData, error ->
                val now = System.currentTimeMillis()
                val defaultRefreshTime =
                    now + 30000
                // Runs before any outcome is reported, so a completion that schedules the next
                // fetch finds defaultKey free.
                requestFlags.remove("${floorRefIdx}_${parkingLotId}_[$rendererId]")
                run response@{
                    if (error == null && responseData != null) {
                        // A body that cannot be parsed ends handling with no completion call, so
                        // no next fetch is scheduled for this key.
                        val body = JsonUtils2.bytesToJSONObject(responseData)
                        if (body == null) {
                            return@response
                        }
                        // nextUpdated is an absolute time. If it is missing (0) or before
                        // callTime, the fallback is callTime + 30000; for example, callTime
                        // 1,000,000 gives 1,030,000.
                        var refreshTime: Long = body.optLong("nextUpdated")
                        if ((refreshTime - callTime) < 0) {
                            refreshTime = callTime + 30000
                        }
                        var dangerousErrorFlag = false
                        // result defaults to true when absent; false, or a non-empty errorCode, is
                        // reported as a KNError with that code (or "C000") and the default refresh
                        // time.
                        if (body.optBoolean("result", true)) {
                            val errorCode = body.optString("errorCode", null)
                            if(errorCode != null && !errorCode.isEmpty()) {
                                dangerousErrorFlag = true
                            } else {
                                // 정상결과의 경우
                                (body.optJSONObject("availableMap")?.length() ?: 0).let {
                                    // A successful result whose availableMap is missing or empty
                                    // is reported as an error and is not cached.
                                    if (it < 1) {
                                        completion?.invoke(KNError(body.optString("errorCode", "C000")), null, defaultRefreshTime)
                                        return@response
                                    }

                                }
                            }
                        } else {
                            dangerousErrorFlag = true
                        }
                        if (dangerousErrorFlag) {
                            completion?.invoke(KNError(body.optString("errorCode", "C000")), null, defaultRefreshTime)
                            return@response
                        }
                        // Only this path stores the body, and it does so before completion runs.
                        storeOccupyData(floorRefIdx, rendererId, parkingLotId, body, refreshTime)
                        completion?.invoke(null, body, refreshTime)
                    } else {
                        // On transport failure or missing data, completion gets the given error,
                        // or a C000 KNError when error is null.
                        completion?.invoke(error ?: KNError("C000", "data is null"), null, defaultRefreshTime)
                    }
                }
            })
        KNAbsRetrofitClient.start2(httpRequest)
    }

}
