/*
 * Fills the MapDownloader's queue for a batch of map files and then starts downloading. Entries
 * already in skipList are first copied into the manager's taskList. With no items, it resumes an
 * existing pendingQueue or reports error C101. Otherwise it queues every item whose md5 is not yet
 * in taskList. If the mesh store reports not ready and nothing got queued, it clears the saved
 * point and queues all items again. Before starting, it sets totalCount and the starting progress
 * from the skipped count.
 */
package com.brisavik.knsdk.download2

import com.brisavik.knsdk.KNClearDownloadPoint
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.common.util.OnDownloadStateListener
import com.brisavik.knsdk.config.ConfigurationStore
import com.brisavik.knsdk.mapdata2.MergedCompressData
import kotlinx.coroutines.CoroutineScope

class DownloadQueueTask(
    private val manager: MapDownloader,
    private val skipList: HashMap<String, DownloadInfo>,
    private val items: ArrayList<MergedCompressData>,
    private val route: ConfigurationStore,
    private val stateListener: OnDownloadStateListener,
) : suspend (CoroutineScope) -> Unit {
    /**
     * Lets the task run wherever a suspend (CoroutineScope) -> Unit block is expected; the scope
     * argument is ignored.
     */
    override suspend fun invoke(p1: CoroutineScope) = run()

    suspend fun run() {
        with(manager) {
            skipList.keys.forEach { key ->
                skipList[key]?.let { info ->
                    taskList.add(info)
                }
            }

            if (items.isEmpty()) {
                if (!pendingQueue.isEmpty()) {
                    startDownload(route, stateListener)
                } else {
                    stateListener.onError(KNError("C101", "api 경로가 정상적이지 않습니다."))
                }
            } else {
                if (pendingQueue.isEmpty()) {
                    items.forEachIndexed { _, file ->
                        for (task in taskList) {
                            // A file whose md5 already appears in taskList is not queued;
                            // return@forEachIndexed moves on to the next file.
                            if (task.md5.equals(file.md5)) {
                                return@forEachIndexed
                            }
                        }
                        pendingQueue.add(DownloadInfo(file.name, "geometry", file.md5!!, file.length!!))
                    }
                }

                // A null meshStore does not enter this branch. Only an explicit false combined
                // with an empty queue forces the full re-download, which discards the earlier task
                // and skip records.
                if (loader.meshStore?.isReady() == false && pendingQueue.isEmpty()) {
                    KNClearDownloadPoint(0)
                    taskList.clear()
                    skipList.clear()
                    items.forEach { file ->
                        pendingQueue.add(DownloadInfo(file.name, "geometry", file.md5!!, file.length!!))
                    }
                }

                val queueSize = pendingQueue.size
                totalCount = queueSize + skipList.size
                // Skipped files count as already done: 2 skipped out of a total of 8 start
                // progress at 25.
                progress = skipList.size.toFloat().run { div(totalCount) * 100f }

                if (!pendingQueue.isEmpty()) {
                    // A fresh cache is created only when there is work queued.
                    cache = HashMap()
                }
                startDownload(route, stateListener)
            }
        }
    }
}
