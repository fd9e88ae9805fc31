/*
 * Finishes a GEO mesh download. It stores the bytes and hash in the entry, hands the entry to the
 * mesh worker, and sends both timings to the loader's timing handler.
 */
package com.brisavik.knsdk.map.knmaploader.worker.manager

import android.os.Message
import com.brisavik.knsdk.cache3.MeshTileEntry
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.mapdata2.MapCacheService
import com.brisavik.knsdk.state2.MapSettings
import kotlin.jvm.internal.Ref.LongRef

class GeoMeshResponseHandler(
    val timeRef: LongRef,
    val startRef: LongRef,
    val entry: MeshTileEntry,
    val md5Hash: String?,
    val key: String,
    val keyPrefix: String,
    val persistent: Boolean,
    val elapsedRef: LongRef,
    val loader: GeoDownloadManager,
    val callback: (KNError?, MeshTileEntry) -> Unit,
) : (KNError?, ByteArray?) -> Unit {
    override fun invoke(error: KNError?, meshData: ByteArray?) {
        // startRef was reset just before this download began, so timeRef covers only the second
        // request.
        timeRef.element = System.currentTimeMillis() - startRef.element
        entry.expireTime = MapSettings.mapVersion
        entry.data = meshData
        entry.label = md5Hash
        if (!key.isEmpty()) StringBuilder().run { append(keyPrefix); append(key); toString() }
        entry.hitCount = 1
        // GeoQueryFinishTask forwards the download error, not the worker's. It drops the query
        // from the filter when meshData is null.
        MapCacheService.meshWorker.loadGeometryMesh(entry, persistent, GeoQueryFinishTask(meshData, entry, callback, error, entry))
        // 소요 시간을 핸들러로 전달
        val avgMsg = Message()
        avgMsg.what = 1
        avgMsg.obj = Pair(entry.index, timeRef.element to elapsedRef.element)
        loader.timingHandler.sendMessage(avgMsg)
        // At most one delayed what=0 message is pending, so timing messages sent within that
        // second share it.
        if (!loader.timingHandler.hasMessages(0)) loader.timingHandler.sendEmptyMessageDelayed(0, 1000L)
    }
}
