/*
 * Runs the download and unzip steps of one queued map file as a lazy coroutine stored in
 * manager.cleanupJob. The download step reports 30% of the file's weight on top of the manager's
 * progress. Once the download reaches 100 while state is 0, it unzips the merged data and maps
 * unzip progress onto the remaining 70%. When unzipping reaches 100, it records the item, polls
 * the queue, and either starts the next file through startDownload or, if the queue is empty,
 * finalises by updating the download point, restarting the mesh store download and calling onStop.
 */
package com.brisavik.knsdk.download2

import com.brisavik.knsdk.KNGetDownloadFileSize
import com.brisavik.knsdk.KNSDK
import com.brisavik.knsdk.KNSavedProcess
import com.brisavik.knsdk.KNUpdateDownloadPoint
import com.brisavik.knsdk.common.util.OnDownloadStateListener
import com.brisavik.knsdk.common.util.ProcessType
import com.brisavik.knsdk.config.ConfigurationStore
import com.brisavik.knsdk.dispatch.CoroutineDispatchers
import com.brisavik.knsdk.hash.FileDownloadInfo
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async

class DownloadStartTask(
    private val manager: MapDownloader,
    private val dispatcher: CoroutineDispatcher,
    private val request: FileDownloadInfo?,
    private val progressWeight: Float,
    private val listener: OnDownloadStateListener,
    private val fileOffset: Long,
    private val processId: Int,
    private val downloadItem: DownloadInfo,
    private val route: ConfigurationStore,
) {

    suspend fun run() {
        with(manager) {
            // The job is created lazily so that cleanupJob is assigned before the body runs; the
            // body reads cleanupJob to cancel itself when state is 2.
            cleanupJob = CoroutineScope(dispatcher).async(
                dispatcher,
                CoroutineStart.LAZY,
            ) {
                // The body holds the lock on the shared nretClient object, so it never overlaps
                // any other block that locks that same object.
                synchronized(CoroutineDispatchers.networkDispatchers.nretClient) {
                    // state 2 cancels the pending download job
                    if (state == 2) {
                        cleanupJob?.cancel()
                    } else {
                        // download part of the overall progress, used as the base for the unzip part
                        var fileProgress = 0f

                        request?.let { req ->
                            val file = req.fileName
                            val downloadProgress = req.progress
                            // A progress of exactly 0 skips both the report and the save, which
                            // leaves fileProgress at 0.
                            if (downloadProgress != 0f) {
                                try {
                                    // The download phase covers 30% of the file's weight: downloadProgress 50,
                                    // weight 0.25 and progress 40 give 43.75.
                                    fileProgress = downloadProgress * 0.3f * progressWeight + progress
                                    // elapsedTime receives the request's byte count, and the
                                    // reported size is fileOffset plus that count.
                                    elapsedTime = req.byteSize
                                    this@DownloadStartTask.listener.onProgress(
                                        file,
                                        fileProgress,
                                        ProcessType.FileDownload,
                                        fileOffset.plus(elapsedTime),
                                    )
                                    // This saves the manager's base progress, not fileProgress,
                                    // under this processId.
                                    KNSavedProcess(progress, 0L, 0L, processId.toLong())
                                } catch (e: java.lang.Exception) {
                                    e.printStackTrace()
                                }
                            }
                        }

                        request?.also { req ->
                            if (state == 0 && req.progress == 100f) {
                                // The offset plus byte count is saved here before elapsedTime is
                                // reset to 0 on the next line, so this order must be kept.
                                KNSavedProcess(
                                    progress,
                                    0L,
                                    fileOffset.plus(elapsedTime),
                                    processId.toLong()
                                )

                                elapsedTime = 0L
                                // The size read here for processId becomes the size reported with
                                // every unzip progress event.
                                val size = KNGetDownloadFileSize(processId)
                                var percentage = 0f

                                req.mergedCompressData?.let { data ->
                                    download(data) { e, unzipCount, _ ->
                                        if (e != null) {
                                            this@DownloadStartTask.listener.onError(e)
                                        } else if (percentage != unzipCount) {
                                            // Unzip covers the other 70%: unzipCount 50, weight
                                            // 0.25 and fileProgress 43.75 give 52.5. A fully
                                            // finished file adds exactly 100 times its weight to
                                            // the base, for example 40 + 7.5 + 17.5 = 65.
                                            progress =
                                                0.7f * unzipCount * progressWeight + fileProgress
                                            KNSavedProcess(progress, 0L, 0L, processId.toLong())
                                            this@DownloadStartTask.listener.onProgress(
                                                req.fileName,
                                                progress,
                                                ProcessType.Unzip,
                                                size,
                                            )

                                            percentage = unzipCount
                                            // Only a completed unzip moves the queue forward;
                                            // smaller counts just update progress.
                                            if (unzipCount == 100f) {
                                                taskList.add(downloadItem)

                                                // This removes the queue head, which is assumed to
                                                // be the file just finished.
                                                pendingQueue.poll()
                                                if (!pendingQueue.isEmpty()) {
                                                    // The next file starts from here, so the queue is
                                                    // worked through one file at a time by chaining
                                                    // these tasks.
                                                    startDownload(
                                                        route,
                                                        this@DownloadStartTask.listener,
                                                    )
                                                } else {
                                                    // The last file has finished, so the map engine's
                                                    // mesh store is stopped before the download point
                                                    // and process state are written.
                                                    KNSDK.mapManager?.mapEngine?.meshStore?.stop()

                                                    val list = taskList
                                                    // The manager's own taskList object is passed, not a
                                                    // copy.
                                                    KNUpdateDownloadPoint(list)
                                                    KNSavedProcess(100f, 0L, 0L, processId.toLong())
                                                    // The loader's mesh store restarts with this
                                                    // processId, the listener, -1L and the manager's
                                                    // allowCellular setting.
                                                    loader.meshStore?.startDownload(
                                                        processId,
                                                        this@DownloadStartTask.listener,
                                                        -1L,
                                                        allowCellular,
                                                    )
                                                    onStop()
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Starts the lazy job only after cleanupJob has been assigned.
            cleanupJob?.start()
        }
    }
}
