/*
 * Handles the reply to one geometry mesh request, then moves on to the next mesh in the shared
 * queue. A failed reply clears the mesh data, and an empty reply stores an empty mesh. A reply
 * whose hash matches the stored one, with hitCount 2, keeps the existing bytes, and any other
 * reply downloads the bytes through TileLoader.downloadWithRetry. Each branch updates meshData,
 * loads it through MapCacheService.meshWorker, then calls loader.loadGeometry with the remaining
 * queue or invokes callback with null, through GeoQueueCallback after a successful download. Only
 * the download branch reports timings to the manager's timing handler.
 */
package com.brisavik.knsdk.map.knmaploader.worker.manager

import android.os.Message
import com.brisavik.knsdk.cache3.MeshTileEntry
import com.brisavik.knsdk.codec.Md5Hasher
import com.brisavik.knsdk.common.network.http.KNHttpRequestType
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.mapdata2.MapCacheService
import com.brisavik.knsdk.state2.MapSettings
import java.util.Queue
import kotlin.jvm.internal.Ref

/**
 * The Ref.LongRef fields are shared mutable timers: startTime is read here and reset before a
 * download, while downloadTime and handleTime are written here for the timing report.
 */
class MeshResponseHandler(
        private val downloadTime: Ref.LongRef,
        private val startTime: Ref.LongRef,
        private val meshData: MeshTileEntry,
        private val suffix: String,
        private val prefix: String,
        private val isCache: Boolean,
        private val manager: GeoDownloadManager,
        private val loader: TileLoader,
        private val queue: Queue<MeshTileEntry>,
        private val callback: ((KNError?) -> Unit)?,
        private val handleTime: Ref.LongRef,
    ) : Function3<KNError?, String?, String?, Unit> {

        override fun invoke(error: KNError?, data: String?, newHash: String?) {
            downloadTime.element = System.currentTimeMillis() - startTime.element
            // A reply that carries an error counts as failed even when data is present.
            if (data == null || error != null) {
                // Unlike the other branches, the failure path removes this mesh's GEO filter entry
                // instead of marking it DONE.
                MapCacheService.queryFilter.remove(
                    KNQueryFilter.QueryType.GEO, meshData.index, meshData.cacheKey
                )

                meshData.let { mesh ->
                    mesh.expireTime = MapSettings.mapVersion;
                    mesh.data = null
                    if (suffix.isEmpty().not()) {
                        val targetPath = prefix + suffix
                    }
                    mesh.hitCount = 1
                }

                MapCacheService.meshWorker.loadGeometryMesh(
                    meshData,
                    isCache
                ) { _ ->
                    if (queue.isNotEmpty()) {
                        loader.loadGeometry(queue, prefix, isCache, callback)
                    } else {
                        callback?.invoke(null)
                    }
                }
            } else if (data.isEmpty()) {
                meshData.let { mesh ->
                    mesh.expireTime = MapSettings.mapVersion;
                    // An empty reply stores a zero-length array and an empty label, unlike the
                    // null data of the failure path.
                    mesh.data = ByteArray(0)
                    mesh.label = ""
                    if (suffix.isEmpty().not()) {
                        val targetPath = prefix + suffix
                    }
                    mesh.hitCount = 1
                }

                MapCacheService.meshWorker.loadGeometryMesh(
                    meshData,
                    isCache
                ) { _ ->
                    MapCacheService.queryFilter.putStepTimed(
                        KNQueryFilter.QueryType.GEO,
                        meshData.index,
                        meshData.cacheKey,
                        KNQueryFilter.QueryStep.DONE
                    )

                    if (queue.isNotEmpty()) {
                        loader.loadGeometry(queue, prefix, isCache, callback)
                    } else {
                        callback?.invoke(null)
                    }
                }
            } else {
                // A stored label serves as the old hash, and only when it is null is an MD5 of the
                // stored bytes computed. With neither present, oldHash is null, which sends the
                // reply to the download path.
                val oldHash = meshData.label ?: meshData.data?.let { Md5Hasher.hash(it) }
                // Both comparisons fail on any null, so a null newHash always leads to a download,
                // and reuse also needs hitCount to be 2. Example: label "x", newHash "x" and
                // hitCount 1 still download.
                if (GeoDownloadManager.equalsNonNull(manager, newHash, oldHash) &&
                    GeoDownloadManager.isSameContent(manager, newHash, oldHash) &&
                    meshData.hitCount == 2
                ) {
                    meshData.let { m ->
                        m.expireTime = MapSettings.mapVersion
                        m.label = newHash
                    }

                    // Matching hashes keep the existing bytes: only expireTime and label change
                    // before the asynchronous load, which is called without isCache.
                    MapCacheService.meshWorker.loadGeometryMeshAsync(
                        meshData
                    ) { _ ->
                        MapCacheService.queryFilter.putStepTimed(
                            KNQueryFilter.QueryType.GEO,
                            meshData.index,
                            meshData.cacheKey,
                            KNQueryFilter.QueryStep.DONE
                        )
                        if (queue.isNotEmpty()) {
                            loader.loadGeometry(queue, prefix, isCache, callback)
                        } else {
                            callback?.invoke(null)
                        }
                    }
                } else {
                    // Resetting startTime here makes handleTime measure only the retry download
                    // and its handling, apart from downloadTime.
                    startTime.element = System.currentTimeMillis()

                    TileLoader.downloadWithRetry(
                        0,
                        KNHttpRequestType.KNHttpRequestType_GeoMesh,
                        loader,
                        data,
                        newHash,
                        { e, mesh ->
                            handleTime.element = System.currentTimeMillis() - startTime.element
                            if (e == null) {
                                meshData.let { m ->
                                    m.expireTime = MapSettings.mapVersion
                                    m.data = mesh
                                    m.label = newHash
                                    if (suffix.isEmpty().not()) {
                                        val targetPath = prefix + suffix
                                    }
                                    m.hitCount = 1
                                }

                                MapCacheService.meshWorker.loadGeometryMesh(
                                    meshData,
                                    isCache,
                                    GeoQueueCallback(
                                        meshData,
                                        queue,
                                        loader,
                                        prefix,
                                        isCache,
                                        callback
                                    )
                                )
                            } else {
                                // A failed download drops the filter entry and, if the queue is
                                // not empty, removes meshData from it before the next load.
                                MapCacheService.queryFilter.remove(
                                    KNQueryFilter.QueryType.GEO,
                                    meshData.index,
                                    meshData.cacheKey
                                )

                                if (queue.isNotEmpty()) {
                                    queue.remove(meshData)
                                    loader.loadGeometry(queue, prefix, isCache, callback)
                                } else {
                                    callback?.invoke(null)
                                }
                            }


                            // 복원 시간 계산
                            run {
                                // This runs after both success and failure of the download.
                                // handleTime fills the first slot and downloadTime the second, and
                                // the timing handler sums them per index. A what=0 flush is
                                // scheduled one second out only when none is pending, so samples
                                // arriving within that second go into one report.
                                val message = Message()
                                message.what = 1
                                message.obj = Pair(
                                    meshData.index,
                                    Pair(
                                        handleTime.element,
                                        downloadTime.element
                                    )
                                )
                                manager.timingHandler.sendMessage(message)
                                if (manager.timingHandler.hasMessages(0).not()) {
                                    manager.timingHandler.sendEmptyMessageDelayed(0, 1000L)
                                }
                            }
                        },
                        false
                    )
                }
            }
        }

    }
