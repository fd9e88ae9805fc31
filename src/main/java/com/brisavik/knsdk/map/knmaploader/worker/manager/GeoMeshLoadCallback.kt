/*
 * Handles the reply to a GEO mesh check and picks one of three paths. An error or a null body
 * drops the tile from the query filter and loads it with no data. An empty body loads it with
 * zero-length data. Otherwise hash checks decide whether the cached bytes are reused or the mesh
 * is downloaded again through GeoMeshResponseHandler, which gets the same timing refs, entry and
 * callback.
 */
package com.brisavik.knsdk.map.knmaploader.worker.manager

import com.brisavik.knsdk.cache3.MeshTileEntry
import com.brisavik.knsdk.codec.Md5Hasher
import com.brisavik.knsdk.common.network.http.KNHttpRequestType
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.mapdata2.MapCacheService
import com.brisavik.knsdk.state2.MapSettings
import kotlin.jvm.internal.Ref.LongRef

class GeoMeshLoadCallback(
    val elapsedRef: LongRef,
    val startRef: LongRef,
    val entry: MeshTileEntry,
    val key: String,
    val keyPrefix: String,
    val persistent: Boolean,
    val loader: GeoDownloadManager,
    val dispatcher: TileLoader,
    val callback: (KNError?, MeshTileEntry) -> Unit,
    val timeRef: LongRef,
) : (KNError?, String?, String?) -> Unit
{
    override fun invoke(error: KNError?, body: String?, md5Hash: String?) {
        // elapsedRef keeps the time of this first request only. GeoMeshResponseHandler later
        // reports it next to the second download's time.
        elapsedRef.element = System.currentTimeMillis() - startRef.element
        // 저장된 라벨이 없으면 저장된 데이터의 해시를 비교에 사용
        val fetchedHash: String? =
        if (body != null && error == null) {
            // A successful empty body stores a zero-length array, not null. The query stays in the
            // filter until GeoQueryDoneNullCallback marks it DONE.
            if (body.isEmpty()) {
                entry.expireTime = MapSettings.mapVersion
                entry.data = ByteArray(0)
                entry.label = ""
                if (!key.isEmpty()) StringBuilder().run { append(keyPrefix); append(key); toString() }
                entry.hitCount = 1
                MapCacheService.meshWorker.loadGeometryMesh(entry, persistent, GeoQueryDoneNullCallback(entry, callback))
                return
            }
            entry.label ?: entry.data?.let { Md5Hasher.hash(it) }
        } else {
            // Failure or missing body: the query entry leaves the filter and data becomes null.
            // ResultCallback then reports the entry with a null error and no DONE step.
            MapCacheService.queryFilter.remove(KNQueryFilter.QueryType.GEO, entry.index, entry.cacheKey)
            entry.expireTime = MapSettings.mapVersion
            entry.data = null
            if (!key.isEmpty()) StringBuilder().run { append(keyPrefix); append(key); toString() }
            entry.hitCount = 1
            MapCacheService.meshWorker.loadGeometryMesh(entry, persistent, ResultCallback(entry, callback))
            return
        }
                // Downloads again unless both GeoDownloadManager comparisons of md5Hash and
                // fetchedHash pass and hitCount is exactly 2. For example, matching hashes with
                // hitCount 1 still trigger a new download.
                if (!GeoDownloadManager.equalsNonNull(loader, md5Hash, fetchedHash) || !GeoDownloadManager.isSameContent(loader, md5Hash, fetchedHash) || entry.hitCount != 2) {
                    startRef.element = System.currentTimeMillis()  // 재시작 시점으로 리셋
                    TileLoader.downloadWithRetry(0, KNHttpRequestType.KNHttpRequestType_GeoMesh, dispatcher, body, md5Hash, GeoMeshResponseHandler(timeRef, startRef, entry, md5Hash, key, keyPrefix, persistent, elapsedRef, loader, callback), false)
                } else {
                    // Reuse path: existing data is kept, the expiry is refreshed and the server
                    // hash becomes the label used for the next comparison.
                    entry.expireTime = MapSettings.mapVersion
                    entry.label = md5Hash
                    MapCacheService.meshWorker.loadGeometryMeshAsync(entry, GeoQueryDoneCallback(entry, callback))
                }
    }
}
