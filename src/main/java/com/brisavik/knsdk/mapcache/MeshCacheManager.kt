/*
 * Keeps per-serial mesh caches for five result types and ten SerialCache queues, and serves
 * lookups through the ResourceFactory create methods. The companion functions requestMesh and
 * requestMeshes create a sized KNMeshCache for a serial the first time it is seen, then fill it,
 * and the create methods read from it. The queues are given sweepTaskE or sweepTaskF, which post
 * throttled flush or fallback messages on sweepHandler 33 ms ahead, gated by the pending flags.
 * clearSerial, clearAll and shutdown undo this state in widening scope, and shutdown also stops
 * the thread and nulls every field.
 */
package com.brisavik.knsdk.mapcache

import android.os.HandlerThread
import android.os.Message
import com.brisavik.knsdk.api.ResourceFactory
import com.brisavik.knsdk.cache3.ImageCacheEntry
import com.brisavik.knsdk.cache3.MeshTileAltEntry
import com.brisavik.knsdk.cache3.MeshTileEntry
import com.brisavik.knsdk.cache3.PoiIconEntry
import com.brisavik.knsdk.cache3.RouteTileEntry
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.download2.SerialCache
import com.brisavik.knsdk.geocode.mesh.AreaAvailability
import com.brisavik.knsdk.geocode.mesh.DefaultGeocodeMesh
import com.brisavik.knsdk.geocode.mesh.GeocodeMeshDetail
import com.brisavik.knsdk.geocode.mesh.TrafficColorUpdater
import com.brisavik.knsdk.map.knmaploader.cache.KNMeshCache
import com.brisavik.knsdk.map.knmaploader.worker.manager.KNQueryFilter
import com.brisavik.knsdk.mapdata2.TileResult
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

/**
 * MeshCacheManager
 *
 * 쿼리 시리얼별 메쉬 캐시(KNMeshCache)와 SerialCache 큐를 관리하고,
 * 핸들러로 보내는 지연 플러시 메시지를 스로틀링한다.
 */
class MeshCacheManager: ResourceFactory {

    /**
     * Each sweep task compares the current time against its own field here to decide whether the
     * throttle window has passed.
     */
    var lastSweepFTimeMillis: Long = 0L
    var lastSweepETimeMillis: Long = 0L

    // 지연 메시지 핸들러
    var sweepHandler: ThrottledUpdateHandler? = null

    /**
     * Capacity unit per serial cache: the request functions multiply it by 3 for TEXT and TEXTURE
     * (150), by 2 for TRAFFIC (100) and by 1 otherwise (50).
     */
    val cacheSizeBase = 50

    /**
     * sweepTaskF posts 1 as its flush and 3 as its fallback, while sweepTaskE posts 0 as its flush
     * and messageIdFlushE (2) as its fallback.
     */
    val messageIdFlushF = 1
    val messageIdFlushE = 2
    val messageIdResetF = 3

    /**
     * While a pending flag is set, its task posts a flush only after throttleIntervalMillis has
     * passed since the matching last sweep time; ClearFFlagCallback and ClearGFlagCallback reset
     * the flags.
     */
    val threadStarted = AtomicBoolean(false)
    val sweepPendingF = AtomicBoolean(false)
    val sweepPendingE = AtomicBoolean(false)

    // 처리가 끝나면 대기 플래그를 해제하는 콜백
    val callbackF = ClearFFlagCallback(this)
    val callbackG = ClearGFlagCallback(this)

    /**
     * 대기 중이 아니거나 마지막 처리 후 throttleIntervalMillis가 지났으면 플러시 메시지를,
     * 그렇지 않으면 리셋 메시지를 sweepDelayMillis 뒤에 보낸다.
     */
    val sweepTaskF: ((Boolean) -> Unit) = fun(_: Boolean) {
        // Keeps at most one flush queued. With the flag set and a last sweep 100 ms ago, the 132
        // ms window has not passed, so only the reset is rescheduled; at 150 ms ago a flush is
        // posted instead.
        val handler = sweepHandler
        if (handler != null && !handler.hasMessages(messageIdFlushF)) {
            if (!sweepPendingF.get() || System.currentTimeMillis() - lastSweepFTimeMillis > throttleIntervalMillis) {
                sweepHandler?.removeMessages(messageIdFlushF)
                sweepHandler?.apply {
                    // The message obj is a Boolean saying whether the window had passed; it is
                    // false when the flush went out only because sweepPendingF was clear.
                    sendMessageDelayed(
                        Message.obtain(
                            this,
                            messageIdFlushF,
                            System.currentTimeMillis() - lastSweepFTimeMillis > throttleIntervalMillis
                        ),
                        sweepDelayMillis
                    )
                }
                return
            }
        }
        // This path is reached when the handler is null (both calls then do nothing), when a flush
        // is already queued, or while the window is still running; removing first leaves a single
        // reset message.
        sweepHandler?.removeMessages(messageIdResetF)
        sweepHandler?.sendEmptyMessageDelayed(messageIdResetF, sweepDelayMillis)
    }

    // sweepTaskF와 같은 방식이며, 플러시 메시지 id는 0이다
    val sweepTaskE: ((Boolean) -> Unit) = fun(_: Boolean) {
        val handler = sweepHandler
        if (handler != null && !handler.hasMessages(0)) {
            if (!sweepPendingE.get() || System.currentTimeMillis() - lastSweepETimeMillis > throttleIntervalMillis) {
                sweepHandler?.removeMessages(0)
                sweepHandler?.apply {
                    sendMessageDelayed(
                        Message.obtain(
                            this,
                            0,
                            System.currentTimeMillis() - lastSweepETimeMillis > throttleIntervalMillis
                        ),
                        sweepDelayMillis
                    )
                }
                return
            }
        }
        // Fallback path: re-sends messageIdFlushE 33 ms ahead, replacing any earlier copy.
        sweepHandler?.removeMessages(messageIdFlushE)
        sweepHandler?.sendEmptyMessageDelayed(messageIdFlushE, sweepDelayMillis)
    }

    /**
     * These are declared after the tasks, but the tasks read them when invoked and so see a 33 ms
     * delay and a 132 ms window.
     */
    val sweepDelayMillis = 33L
    val throttleIntervalMillis = 4L * sweepDelayMillis

    // GEO 쿼리 캐시
    var meshCachesB: ConcurrentHashMap<Int, KNMeshCache<DefaultGeocodeMesh>>? =
        ConcurrentHashMap()
    /**
     * Each map is keyed by query serial. D is read by createPrimary, C by createLabel, E by
     * createTertiary and F by createBadge.
     */
    var meshCachesD: ConcurrentHashMap<Int, KNMeshCache<GeocodeMeshDetail>>? =
        ConcurrentHashMap()
    var meshCachesC: ConcurrentHashMap<Int, KNMeshCache<TileResult>>? =
        ConcurrentHashMap()
    var meshCachesE: ConcurrentHashMap<Int, KNMeshCache<TrafficColorUpdater>>? =
        ConcurrentHashMap()
    var meshCachesF: ConcurrentHashMap<Int, KNMeshCache<AreaAvailability>>? =
        ConcurrentHashMap()

    // sweepTaskE로 갱신을 알리는 큐들
    var queueB: SerialCache<MeshTileEntry>? = SerialCache(sweepTaskE)
    var queueE: SerialCache<MeshTileAltEntry>? = SerialCache(sweepTaskE)
    var queueF: SerialCache<RouteTileEntry>? = SerialCache(sweepTaskE)
    var queueC: SerialCache<PoiIconEntry>? = SerialCache(sweepTaskE)
    var queueD: SerialCache<ImageCacheEntry>? = SerialCache(sweepTaskE)
    // sweepTaskF로 갱신을 알리는 큐들
    var sweepQueueB: SerialCache<MeshTileEntry>? = SerialCache(sweepTaskF)
    var sweepQueueE: SerialCache<MeshTileAltEntry>? = SerialCache(sweepTaskF)
    var sweepQueueF: SerialCache<RouteTileEntry>? = SerialCache(sweepTaskF)
    var sweepQueueC: SerialCache<PoiIconEntry>? = SerialCache(sweepTaskF)
    var sweepQueueD: SerialCache<ImageCacheEntry>? = SerialCache(sweepTaskF)

    // 시리얼별 QueryType -> 캐시 콜백 매핑
    val queryCallbacks: ConcurrentHashMap<Int, ConcurrentHashMap<KNQueryFilter.QueryType, ((KNMeshCache.KNMeshCacheType, String) -> Unit)>> =
        ConcurrentHashMap()

    /**
     * sweepHandler starts null, and while it is null both sweep tasks post nothing.
     */
    var sweepThread: HandlerThread? = HandlerThread("DBExecutor-" + hashCode())

    init {
        threadStarted.set(false)
        sweepPendingF.set(false)
        sweepPendingE.set(false)
        sweepThread?.start()
    }

    companion object {
        /**
         * 다중 메쉬 키를 한 번에 적재한다.
         * 쿼리별 비율로 캐시 한도를 계산하여 KNMeshCache를 생성/재사용하고 putAll을 수행한다.
         */
        @JvmStatic
        fun <T : Any> requestMeshes(manager: MeshCacheManager, serial: Int, dict: ConcurrentHashMap<Int, KNMeshCache<T>>?, keyList: List<*>, list: List<*>?, queryType: KNQueryFilter.QueryType) {
            // A null map, as after shutdown, makes this call a no-op. A cache is built only when
            // the serial has none, and it gets the ClearQueryLambda stored just before as its
            // callback.
            dict?.apply {
                if (this[serial] == null) {
                    // Replaces any callback map held for this serial, so only this queryType's
                    // callback stays in it.
                    manager.queryCallbacks[serial] = ConcurrentHashMap()
                    manager.queryCallbacks[serial]?.put(queryType, ClearQueryLambda(queryType, serial))

                    // Example: TRAFFIC gives 50 * 2 = 100, which is used for both capacity
                    // arguments.
                    val capacity = manager.cacheSizeBase * when (queryType) {
                        KNQueryFilter.QueryType.TEXT, KNQueryFilter.QueryType.TEXTURE -> 3
                        KNQueryFilter.QueryType.TRAFFIC -> 2
                        else -> 1
                    }

                    this[serial] = KNMeshCache<T>(capacity, capacity, false, manager.queryCallbacks[serial]?.get(queryType))
                }
                // An existing cache for this serial is reused whatever queryType it was created with.
                @Suppress("UNCHECKED_CAST")
                this[serial]?.putAll(serial, keyList as List<String>, list as List<T>?, queryType, false)
            }
        }

        /**
         * Single-entry form of requestMeshes: it does the same lazy creation and sizing, stores
         * ClearQueryLambdaAlt as the callback, then makes one putEntry.
         */
        @JvmStatic
        fun <T : Any> requestMesh(mapService: MeshCacheManager, index: Int, meshCaches: ConcurrentHashMap<Int, KNMeshCache<T>>?, cacheKey: String, `object`: T, queryType: KNQueryFilter.QueryType) {
            meshCaches?.apply {
                if (this[index] == null) {
                    mapService.queryCallbacks[index] = ConcurrentHashMap()
                    mapService.queryCallbacks[index]?.put(queryType, ClearQueryLambdaAlt(queryType, index))

                    val capacity = mapService.cacheSizeBase * when (queryType) {
                        KNQueryFilter.QueryType.TEXT, KNQueryFilter.QueryType.TEXTURE -> 3
                        KNQueryFilter.QueryType.TRAFFIC -> 2
                        else -> 1
                    }

                    this[index] = KNMeshCache<T>(capacity, capacity, false, mapService.queryCallbacks[index]?.get(queryType))
                }
                this[index]?.putEntry(index, cacheKey, `object`, queryType, false)
            }
        }

    }

    /**
     * -1 tears down the whole manager through shutdown with an empty completion. For any other
     * serial, the caches are emptied but stay in their maps, so later requests reuse them with
     * their first capacity and callback. An exception silently skips the remaining steps.
     */
    fun clearSerial(queueId: Int) {
        if (queueId == -1) {
            shutdown { _ -> }
            return
        }
        try {
            (meshCachesB?.get(queueId))?.clearAll()
            (meshCachesD?.get(queueId))?.clearAll()
            (meshCachesC?.get(queueId))?.clearAll()
            (meshCachesE?.get(queueId))?.clearAll()
            (meshCachesF?.get(queueId))?.clearAll()
            queueB?.removeSerial(queueId)
            queueE?.removeSerial(queueId)
            queueF?.removeSerial(queueId)
            queueC?.removeSerial(queueId)
            queueD?.removeSerial(queueId)
            sweepQueueB?.removeSerial(queueId)
            sweepQueueE?.removeSerial(queueId)
            sweepQueueF?.removeSerial(queueId)
            sweepQueueC?.removeSerial(queueId)
            sweepQueueD?.removeSerial(queueId)
        } catch (e: Exception) {
            // 에러처리 불필요
        }
    }

    fun stopThread() {
        if (!threadStarted.get()) {
            return
        }
        // Only flush messages 0 and messageIdFlushF are removed; quitSafely still runs messages
        // already due and drops those scheduled for later.
        sweepHandler?.removeMessages(0)
        sweepHandler?.removeMessages(messageIdFlushF)
        sweepThread?.let {
            it.quitSafely()
            threadStarted.set(false)
        }
    }

    /**
     * Returns null when the serial has no cache, when the key is missing, or after shutdown.
     */
    override fun createPrimary(meshId: Int, key: String): GeocodeMeshDetail? {
        return meshCachesD?.get(meshId)?.getEntry(key)
    }

    override fun createSecondary(querySerial: Int, key: String): DefaultGeocodeMesh? {
        // 현재 시리얼 캐시에 없으면 다른 시리얼 캐시에서 찾아 현재 시리얼 캐시에 넣는다
        if (meshCachesB?.get(querySerial)?.getEntry(key) == null && (meshCachesB?.keys?.size ?: 0) > 1) {
            meshCachesB?.keys?.let { keys ->
                for (serial in keys) {
                    val found = meshCachesB?.get(serial)?.getEntry(key) ?: continue
                    meshCachesB?.get(querySerial)?.putEntry(querySerial, key, found, KNQueryFilter.QueryType.GEO, false)
                    break
                }
            }
        }
        return meshCachesB?.get(querySerial)?.getEntry(key)
    }

    override fun createLabel(meshId: Int, key: String): TileResult? {
        return meshCachesC?.get(meshId)?.getEntry(key)
    }

    override fun createTertiary(meshId: Int, key: String): TrafficColorUpdater? {
        return meshCachesE?.get(meshId)?.getEntry(key)
    }

    override fun createBadge(meshId: Int, key: String): AreaAvailability? {
        return meshCachesF?.get(meshId)?.getEntry(key)
    }

    /**
     * Drops the cache objects but keeps the maps, queues and thread, so the next request rebuilds
     * each cache with a fresh capacity and callback.
     */
    fun clearAll() {
        try {
            meshCachesB?.clear()
            meshCachesD?.clear()
            meshCachesC?.clear()
            meshCachesE?.clear()
            meshCachesF?.clear()
            queueB?.clear()
            queueE?.clear()
            queueF?.clear()
            queueC?.clear()
            queueD?.clear()
            sweepQueueB?.clear()
            sweepQueueE?.clear()
            sweepQueueF?.clear()
            sweepQueueC?.clear()
            sweepQueueD?.clear()
        } catch (e: Exception) {
            // 에러처리 불필요
        }
    }

    fun shutdown(completion: ((KNError?) -> Unit)) {
        try {
            // Stopping the thread first clears the queued flushes before the caches go away.
            stopThread()
            meshCachesB?.clear()
            meshCachesD?.clear()
            meshCachesC?.clear()
            meshCachesE?.clear()
            meshCachesF?.clear()
            queueB?.clear()
            queueB?.clear()
            queueE?.clear()
            queueF?.clear()
            queueC?.clear()
            queueD?.clear()
            sweepQueueB?.clear()
            sweepQueueE?.clear()
            sweepQueueF?.clear()
            sweepQueueC?.clear()
            sweepQueueD?.clear()
            // After nulling, every later request, lookup and clear does nothing.
            meshCachesB = null
            meshCachesD = null
            meshCachesC = null
            meshCachesE = null
            meshCachesF = null
            queueB = null
            queueE = null
            queueF = null
            queueC = null
            queueD = null
            sweepQueueB = null
            sweepQueueE = null
            sweepQueueF = null
            sweepQueueC = null
            sweepQueueD = null
            sweepHandler = null
            sweepThread = null
        } catch (e: Exception) {
            // 에러처리 불필요
        } finally {
            // Always called with null, even when a step above threw.
            completion(null)
        }
    }
}
