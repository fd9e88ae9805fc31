/*
 * Downloads map tiles of several kinds (traffic, geometry, text, parking and POI textures) through
 * GeoDownloadManager.fetch. Each loader takes one tile, marks it REQUEST in
 * MapCacheService.queryFilter before fetching, and skips tiles that are already at REQUEST. Only
 * the geometry and text loaders accept isCache, which clears the tile's filter entry first so that
 * it is always fetched again. The response handler gets the list or queue, this loader and the
 * outer callback, so it can continue with the next tile. loadGeometryBatch runs count geometry
 * fetches at a time, and downloadWithRetry re-downloads a URL until its MD5 matches.
 */
package com.brisavik.knsdk.map.knmaploader.worker.manager

import com.brisavik.knsdk.KNLanguageType
import com.brisavik.knsdk.KN_MAP_MESH_GEOMETRY_PATH
import com.brisavik.knsdk.KN_MAP_MESH_PARKING_PATH
import com.brisavik.knsdk.KN_MAP_MESH_TEXT_EN_PATH
import com.brisavik.knsdk.KN_MAP_MESH_TEXT_KO_PATH
import com.brisavik.knsdk.KN_MAP_MESH_TRAFFIC_PATH
import com.brisavik.knsdk.KN_MAP_POI_ICON_PATH
import com.brisavik.knsdk.KN_MAP_SCALES_POI_ICON_PATH
import com.brisavik.knsdk.cache3.MeshTileAltEntry
import com.brisavik.knsdk.cache3.MeshTileEntry
import com.brisavik.knsdk.cache3.PoiIconEntry
import com.brisavik.knsdk.cache3.ImageCacheEntry
import com.brisavik.knsdk.cache3.RouteTileEntry
import com.brisavik.knsdk.common.network.http.KNHttpRequestType
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.mapdata2.MapCacheService
import com.brisavik.knsdk.state2.MapSettings
import com.brisavik.knsdk.dispatch.CoroutineDispatchers
import com.brisavik.knsdk.netclient.ExecutorRequests

import java.util.ArrayList
import java.util.HashMap
import java.util.Queue
import java.util.concurrent.atomic.AtomicInteger
import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class TileLoader(
    private val geoDownloadManager: GeoDownloadManager,
) {

    /**
     * Works on the head of the list; an empty list completes with null right away. A skipped tile
     * is removed from the list here, but a fetched tile stays in the list, which is handed to
     * ResourceLoadCallback.
     */
    fun loadTraffic(list: ArrayList<RouteTileEntry>, callId: String, callback: ((KNError?) -> Unit)?) {
        if (list.isEmpty()) {
            callback?.invoke(null)
            return
        }
        val item = list.first()

        // A tile still at REQUEST is already being fetched by an earlier call, so it is dropped
        // instead of being requested twice.
        if (MapCacheService.queryFilter.containsStep(KNQueryFilter.QueryType.TRAFFIC, item.index, item.cacheKey, listOf(KNQueryFilter.QueryStep.REQUEST))) {
            if (!list.isEmpty()) {
                list.remove(item)
                loadTraffic(list, callId, callback)
            } else {
                callback?.invoke(null)
            }
            return
        }
        // The REQUEST mark is set before the fetch starts, so any call that runs while the
        // download is in flight sees it and skips this tile.
        MapCacheService.queryFilter.putStepTimed(KNQueryFilter.QueryType.TRAFFIC, item.index, item.cacheKey, KNQueryFilter.QueryStep.REQUEST)

        val url = KN_MAP_MESH_TRAFFIC_PATH(item.row, item.column)
        // 트래픽 데이터 서버에서 가져오기
        geoDownloadManager.fetch(
            item.index,
            callId,
            url,
            true,
            null,
            ResourceLoadCallback(item, list, this, callId, callback, url, geoDownloadManager)
        )
    }

    // 캐시 키 목록 기반 요청을 백그라운드 코루틴에서 수행
    fun loadByCacheKeys(type: Int, callID: String, cacheKeyToMap: HashMap<Int, Pair<Int, String>>, count: Int, isCache: Boolean) {
        // Each call makes a new CoroutineScope on the IO dispatcher and returns before
        // geoDownloadManager.loadByCacheKeys runs; the scope is not kept, so nothing here can
        // cancel it.
        val scope = CoroutineScope(CoroutineDispatchers.io())
        scope.launch {
            geoDownloadManager.loadByCacheKeys(count, type, callID, cacheKeyToMap, isCache)
        }
    }

    // 배경레이어 캐싱
    fun loadGeometry(queue: Queue<MeshTileEntry>, callId: String, isCache: Boolean, callback: ((KNError?) -> Unit)?) {
        if (queue.isNotEmpty()) {
            // poll removes the head, so the queue shrinks on both the skip path and the fetch
            // path, unlike the list-based loaders, which read first().
            val item = queue.poll()
            // With isCache the tile's filter entry is removed first, so the REQUEST check is
            // bypassed and the tile is fetched even if another request for it is pending.
            if (isCache) {
                // forceOverwrite
                MapCacheService.queryFilter.remove(KNQueryFilter.QueryType.GEO, item.index, item.cacheKey, true)
            } else {
                // 요청 중이라면 다음으로 넘어가기
                if (MapCacheService.queryFilter.containsStep(KNQueryFilter.QueryType.GEO, item.index, item.cacheKey, listOf(KNQueryFilter.QueryStep.REQUEST))) {
                    // The skip branch runs only when isCache is false, so passing false on the
                    // recursive call keeps the same mode.
                    if (!queue.isEmpty()) {
                        loadGeometry(queue, callId, false, callback)
                    } else {
                        callback?.invoke(null)
                    }
                    return
                }
            }
            // These holders go to MeshResponseHandler; only start is filled here, just before the
            // fetch, so the handler sees when the request began.
            val start = Ref.LongRef()
            val version = Ref.LongRef()
            val time = Ref.LongRef()
            MapCacheService.queryFilter.putStepTimed(KNQueryFilter.QueryType.GEO, item.index, item.cacheKey, KNQueryFilter.QueryStep.REQUEST)

            val url = KN_MAP_MESH_GEOMETRY_PATH(item.row, item.zoom, item.visible)
            start.element = System.currentTimeMillis()
            geoDownloadManager.fetch(
                item.index,
                callId,
                url,
                false,
                null,
                MeshResponseHandler(time, start, item, url, callId, isCache, geoDownloadManager, this, queue, callback, version)
            )
        } else {
            // An empty queue ends the chain and reports null to the callback.
            callback?.invoke(null)
        }
    }

    /**
     * Follows the loadTraffic pattern, with isCache overwrite as in loadGeometry; the fetched tile
     * stays at the head of the list that goes to TextMeshLoadCallback.
     */
    fun loadText(list: ArrayList<MeshTileAltEntry>, callId: String, isCache: Boolean, callback: ((KNError?) -> Unit)?) {
        // 캐싱해야할 타일이 존재하는 지 확인
        if (list.isNotEmpty()) {
            val item = list.first()
            if (isCache) {
                // forceOverwrite
                MapCacheService.queryFilter.remove(KNQueryFilter.QueryType.TEXT, item.index, item.cacheKey, true)
            } else {
                if (MapCacheService.queryFilter.containsStep(KNQueryFilter.QueryType.TEXT, item.index, item.cacheKey, listOf(KNQueryFilter.QueryStep.REQUEST))) {
                    if (!list.isEmpty()) {
                        list.remove(item)
                        loadText(list, callId, isCache, callback)
                    } else {
                        callback?.invoke(null)
                    }
                    return
                }
            }
            // 요청중으로 표기
            MapCacheService.queryFilter.putStepTimed(KNQueryFilter.QueryType.TEXT, item.index, item.cacheKey, KNQueryFilter.QueryStep.REQUEST)

            // Korean selects the KO text path; any other language, or none, selects the EN path.
            val url = when (MapSettings.language) {
                KNLanguageType.KNLanguageType_KOREAN -> KN_MAP_MESH_TEXT_KO_PATH(item.row, item.column, item.visible)
                else -> KN_MAP_MESH_TEXT_EN_PATH(item.row, item.column, item.visible)
            }

            // 데이터 서버 데이터 가져오기
            geoDownloadManager.fetch(
                item.index,
                callId,
                url,
                true,
                null,
                TextMeshLoadCallback(item, list, this, callId, isCache, callback, url, geoDownloadManager)
            )
        } else {
            callback?.invoke(null)
        }
    }


    companion object {

        /**
         * Builds one GET request whose completion is a RetryDownloadCallback holding the same
         * arguments; an MD5 mismatch calls back into this method with retryCount + 1. isCache is
         * passed both as the callback's force flag and to launch.
         */
        fun downloadWithRetry(
            retryCount: Int,
            requestType: KNHttpRequestType,
            loader: TileLoader,
            url: String,
            md5: String?,
            callback: ((KNError?, ByteArray?) -> Unit)?,
            isCache: Boolean,
        ) {
            val call = ExecutorRequests.createRequest(url, requestType, RetryDownloadCallback(callback, md5, retryCount, loader, url, requestType, isCache))
            call.launch("GET", false, isCache)
        }

        /**
         * Sends up to count geometry fetches at once and starts the next batch from the shrunken
         * queue when all of them have reported. For example, count 3 with 7 queued gives two
         * batches of 3; the last tile then has size 1 < 3 and goes to sequential loadGeometry.
         */
        fun loadGeometryBatch(tl: TileLoader,
                              count: Int,
                              queue: Queue<MeshTileEntry>,
                              callId: String,
                              isCache: Boolean,
                              callback: ((KNError?) -> Unit)?) {
            if (queue.isEmpty()) {
                callback?.invoke(null)
                return
            }

            // With fewer tiles than count left, the remainder is loaded one by one with the
            // original callback, which ends the batching.
            if (queue.size < count)
                return tl.loadGeometry(queue, callId, isCache, callback)

            // A new counter is made for each batch, and the handler closes over it; each fetched
            // or skipped slot adds one.
            val completed = AtomicInteger(0)
            val handler = { _: KNError?, _: MeshTileEntry ->
                // 이번 묶음이 모두 끝나면 남은 큐로 다음 묶음 요청
                if (completed.incrementAndGet() >= count) {
                    loadGeometryBatch(tl, count, queue, callId, isCache, callback)
                }
            }

            for (i in 0 until count) {
                val time = Ref.LongRef()
                val version = Ref.LongRef()
                val start = Ref.LongRef()
                val item = queue.poll() ?: continue

                if (isCache) {
                    MapCacheService.queryFilter.remove(KNQueryFilter.QueryType.GEO, item.index, item.cacheKey, true)
                } else {
                    // A tile that is in flight is skipped without a fetch, and its slot is counted
                    // through the handler.
                    if (MapCacheService.queryFilter.containsStep(KNQueryFilter.QueryType.GEO, item.index, item.cacheKey, listOf(KNQueryFilter.QueryStep.REQUEST))) {
                        // Reporting the skipped slot keeps the total at count, so the batch can
                        // still finish and start the next one.
                        handler(null, item)
                        continue
                    }
                }

                MapCacheService.queryFilter.putStepTimed(KNQueryFilter.QueryType.GEO, item.index, item.cacheKey, KNQueryFilter.QueryStep.REQUEST)

                val url = KN_MAP_MESH_GEOMETRY_PATH(item.row, item.zoom, item.visible)
                start.element = System.currentTimeMillis()
                // The companion has no instance, so the fetch goes through the passed loader's
                // manager.
                val geoDownloadManager = tl.geoDownloadManager
                // GeoMeshLoadCallback receives the batch handler rather than the queue and outer
                // callback, so each result only advances this batch's counter.
                geoDownloadManager.fetch(
                    item.index,
                    callId,
                    url,
                    false,
                    null,
                    GeoMeshLoadCallback(
                        time,
                        start,
                        item,
                        url,
                        callId,
                        isCache,
                        geoDownloadManager,
                        tl,
                        handler,
                        version
                    )
                )
            }
        }
    }

    /**
     * Same head-of-list pattern as loadTraffic; the URL depends only on item.size, and
     * ParkingMeshResultHandler receives the list to continue with.
     */
    fun loadParking(list: ArrayList<ImageCacheEntry>, callId: String, callback: ((KNError?) -> Unit)?) {
        // 캐싱해야할 타일이 존재하는 지 확인
        if (list.isEmpty()) {
            callback?.invoke(null)
            return
        }

        val item = list.first()

        if (MapCacheService.queryFilter.containsStep(KNQueryFilter.QueryType.PARKING, item.index, item.cacheKey, listOf(KNQueryFilter.QueryStep.REQUEST))) {
            if (!list.isEmpty()) {
                list.remove(item)
                loadParking(list, callId, callback)
            } else {
                callback?.invoke(null)
            }
            return
        }

        // 요청중으로 표기
        MapCacheService.queryFilter.putStepTimed(KNQueryFilter.QueryType.PARKING, item.index, item.cacheKey, KNQueryFilter.QueryStep.REQUEST)

        val url = KN_MAP_MESH_PARKING_PATH(item.size)

        // 요청 시작
        geoDownloadManager.fetch(item.index, callId, url, true, null, ParkingMeshResultHandler(item, list, this, callId, callback, geoDownloadManager, url))
    }

    /**
     * Same head-of-list pattern for POI icon textures. A visible item requests a scaled png named
     * by the prefix of its poiScaleType; otherwise the plain icon path is used.
     */
    fun loadTextures(items: ArrayList<PoiIconEntry>, callId: String, callback: ((KNError?) -> Unit)?) {
        if (items.isEmpty()) {
            callback?.invoke(null)
            return
        }

        // 다운로드해야할 텍스처 객체 준비
        val item = items.first()
        if (MapCacheService.queryFilter.containsStep(KNQueryFilter.QueryType.TEXTURE, item.index, item.cacheKey, listOf(KNQueryFilter.QueryStep.REQUEST))) {
            if (!items.isEmpty()) {
                items.remove(item)
                loadTextures(items, callId, callback)
            } else {
                callback?.invoke(null)
            }
            return
        }

        // 요청중으로 표기
        MapCacheService.queryFilter.putStepTimed(KNQueryFilter.QueryType.TEXTURE, item.index, item.cacheKey, KNQueryFilter.QueryStep.REQUEST)
        val textureSize = item.poiScaleType
        val url =
            if (item.visible)
                KN_MAP_SCALES_POI_ICON_PATH(item.iconName, "png", textureSize.prefix)
            else
                KN_MAP_POI_ICON_PATH(item.iconName)

        // Unlike the other loaders, which pass null here, this call passes a string built from
        // hitCount, size and label under db_ labels.
        geoDownloadManager.fetch(item.index, callId, url, true,
            "db_version : ${item.hitCount}, db_key_name : ${item.size}, db_md5_data: ${item.label}",
            TextureResourceHandler(
                item, items, this,
                callId, callback, url, geoDownloadManager))
    }
}
