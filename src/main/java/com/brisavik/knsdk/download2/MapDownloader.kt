/*
 * Downloads map data and writes its segments into the mesh store. startDownload peeks the head of
 * pendingQueue, asks the repository for it, and runs a DownloadStartTask on the shared dispatcher
 * when the response arrives. download takes merged compressed data, inflates it, and reads the
 * result as a zip archive one entry at a time. Each entry's path gives a category and an integer
 * index, and the entry goes to the mesh store unless its cached version already matches. onPause,
 * onStart and onStop change the volatile state field, which the zip loop checks before each entry;
 * reset tears down jobs, session, cache and queue.
 */
package com.brisavik.knsdk.download2

import com.brisavik.knsdk.KNSDK
import com.brisavik.knsdk.KNGetDownloadFileSize
import com.brisavik.knsdk.KNUpdateDownloadPoint
import com.brisavik.knsdk.isDbDownloadFinish
import com.brisavik.knsdk.common.network.http.KNAbsRetrofitClient
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.common.util.OnDownloadStateListener
import com.brisavik.knsdk.common.util.OnKNDownloadCommandListener
import com.brisavik.knsdk.config.ConfigurationStore
import com.brisavik.knsdk.dispatch.CoroutineDispatchers
import com.brisavik.knsdk.mapdata2.MapRepository
import com.brisavik.knsdk.mapdata2.MergedCompressData
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.runBlocking
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.EOFException
import java.io.IOException
import java.io.Serializable
import java.util.LinkedList
import java.util.concurrent.atomic.AtomicBoolean
import java.util.zip.DataFormatException
import java.util.zip.Inflater
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream

class MapDownloader(knMapLoader: MapRepository) : OnKNDownloadCommandListener {
    /**
     * Set from pendingQueue.size in onStart and used as the divisor for each entry's progress
     * share in startDownload; with 4 queued entries each is worth 0.25.
     */
    var totalCount = 0
        internal set
    internal val loader: MapRepository = knMapLoader
    @Volatile
    private var buffer: ByteArray = ByteArray(1)
    /**
     * startDownload only peeks the head; nothing shown here removes entries except reset, which
     * clears them.
     */
    internal val pendingQueue: LinkedList<DownloadInfo> = LinkedList()
    internal var allowCellular = false
        set(param) {
            field = param
        }
    internal var listener: OnDownloadStateListener? = null
        set(listener) {
            field = listener
        }
    internal var downloadJob: Deferred<Unit>? = null
    internal var cleanupJob: Deferred<Any?>? = null
    internal var progress = 0f
    internal val taskList = ArrayList<DownloadInfo>()
    internal var elapsedTime: Long = 0
    // 0: running, 1: paused, 2: stopped
    @Volatile
    internal var state: Int = 2
    private var session: NetworkClientInfo? = null
    /**
     * Maps a category name to the per-index state maps that loadStates returned. processEntry
     * fills it lazily but never creates it, so while this is null no md5 or version lookup happens
     * and every entry with a valid index is sent on.
     */
    internal var cache: HashMap<String, HashMap<Int, HashMap<String, Serializable>>?>? = null

    /**
     * Leaves taskList and totalCount untouched. Setting state to 2 makes a running zip loop in
     * extract stop at its next check.
     */
    internal fun reset() {
        elapsedTime = 0
        listener = null

        val sdk = KNSDK

        // The SDK-wide job is cancelled together with its children before it is cleared, so no
        // child outlives the reset.
        sdk.downloadJob?.let {
            it.cancelChildren()
            it.cancel()
        }
        sdk.downloadJob = null
        state = 2


        session?.let {
            it.client.let { client ->
                if (client.threadState != KNAbsRetrofitClient.ThreadState.STOP) {
                    // Marking the client STOP comes before cancelling its call, and only a call
                    // that has already executed is cancelled.
                    client.threadState = KNAbsRetrofitClient.ThreadState.STOP
                    client.requestCall?.let { call ->
                        if (call.isExecuted) {
                            call.cancel()
                        }
                    }
                }
            }

            it.job?.cancel()
            it.job = null
        }

        cache?.let {
            val list = it.keys

            for (key in list) {
                it[key]?.clear()
            }
        }

        cache?.clear()
        cache = null

        // Children of both jobs are cancelled first, then the jobs themselves, then the references
        // are dropped.
        cleanupJob?.cancelChildren()
        downloadJob?.cancelChildren()

        downloadJob?.cancel()
        cleanupJob?.cancel()

        session = null
        downloadJob = null
        cleanupJob = null
        progress = 0f
        pendingQueue.clear()
        buffer = ByteArray(1)
    }

    /**
     * Only the flag changes; the zip loop keeps spinning on state 1 and processes no entries until
     * the state becomes 0 or 2.
     */
    @Synchronized
    override fun onPause() {
        state = 1
    }

    /**
     * Needs a configuration whose map DB URL resolves to an index; -1 is reported as C104. If that
     * DB is already fully downloaded and the mesh store is ready, onFinish reports the stored size
     * and nothing starts. Otherwise a paused job is resumed, or the existing job is started.
     */
    @Synchronized
    override fun onStart() {
        val sdk = KNSDK

        val index = sdk.configuration?.let { it.getMapDbIndexFromUrl(it.mapDbUrl) } ?: -1

        if (index == -1) {
            listener?.onError(KNError("C104", "SDK Configuration initialize Failed"))
            return
        }

        if (isDbDownloadFinish(index.toLong())) {
            val store = loader.meshStore
            if (store != null && store.isReady()) {
                listener?.onFinish(loader.meshStore?.getSize(index) ?: 0L)
                return
            }
        }

        // Resume path: state 1 with an existing job. An active job only needs the flag set back to
        // 0.
        if (state == 1 && downloadJob != null) {
            state = 0
            downloadJob?.let { job ->
                if (job.isActive)
                    return
                else {
                    val start = job.start()

                    if (!start && job.isCompleted) {
                        // The listener is captured before reset clears the field, so the fresh
                        // localMapDownload still reports to the original listener.
                        listener?.let {stateListener ->
                            reset()
                            sdk.localMapDownload(stateListener, allowCellular)
                        }
                    }
                }
            }
        } else {
            if (pendingQueue.isNotEmpty()) {
                // An empty queue keeps the previous totalCount instead of setting it to zero.
                totalCount = pendingQueue.size
            }

            state = 0
            // start() returns true only for a job created lazily and not yet started, and then
            // nothing else needs doing.
            downloadJob?.let { job ->
                if (job.start()) return
            }

            // A job that already ran to completion cannot be started again, so the whole download
            // is rebuilt through reset and localMapDownload.
            downloadJob?.let { job ->
                if (!job.isActive && job.isCompleted) {
                    listener?.let { d ->
                        reset()
                        sdk.localMapDownload(d, allowCellular)
                    }
                    return
                }
            }
        }
    }


    /**
     * Clears the listener before reset so no callback reaches it during teardown, and stops the
     * mesh store first.
     */
    @Synchronized
    override fun onStop() {

        elapsedTime = 0
        listener = null

        val sdk = KNSDK
        sdk.mapManager?.mapEngine?.meshStore?.stop()

        reset()
    }

    /**
     * Does nothing on an empty queue. The queue head's name is turned into a DB index through the
     * configuration, and taskList is passed to KNUpdateDownloadPoint before anything is requested.
     */
    internal fun startDownload(config: ConfigurationStore, listener: OnDownloadStateListener) {
        val endpoint = pendingQueue.peek()
        if (endpoint != null) {
            KNUpdateDownloadPoint(taskList)

            val idx = config.getMapDbIndexFromUrl(endpoint.name)
            val progressPerCount = (1.0f / totalCount)
            val fileSize = KNGetDownloadFileSize(idx)

            // Progress exactly 100 hands the index to the mesh store with offset 0 and then tears
            // everything down through onStop.
            if (progress == 100f) {
                loader.meshStore?.startDownload(idx, listener, 0L, allowCellular)
                return onStop()
            }



            // The session is kept so reset can stop its client and job. On success the task runs
            // under runBlocking, which holds the callback's thread until it returns.
            session = loader.requestDownload(idx, endpoint) { err, response ->
                if (err != null) {
                    listener.onError(err)
                } else {
                    val dispatcher = CoroutineDispatchers.shared.dispatcher()
                    runBlocking(dispatcher) { DownloadStartTask(this@MapDownloader, dispatcher, response, progressPerCount, listener, fileSize, idx, endpoint, config).run() }
                }
            }
        }
    }

    /**
     * Failures from inflating or unzipping are reported once with progress -1 and maxCount -1.
     * Catching Error also covers allocation failures such as OutOfMemoryError from the large
     * buffer.
     */
    internal fun download(merged: MergedCompressData, callback: (err: KNError?, progress: Float, maxCount: Long) -> Unit) {
        try {
            // inflate the merged data first, then unpack the resulting zip archive
            extract(extract(merged.byteArray, 1, merged, null), 0, merged, callback)
        } catch (e: Error) {
            e.printStackTrace()
            callback.invoke(KNError("C000", "Error : ${e.localizedMessage}"), -1f, -1)
        } catch (io: IOException) {
            io.printStackTrace()
            callback.invoke(KNError("C000", "IO Exception : ${io.localizedMessage}"), -1f, -1)
        } catch (df: DataFormatException) {
            df.printStackTrace()
            callback.invoke(KNError("C000", "Data Format Exception : ${df.localizedMessage}"), -1f, -1)
        }
    }

    /**
     * Handles exactly one zip entry per call. A null entry, or an EOFException while reading its
     * header, counts as the end: the loop stops, the stream closes, and completion reports 100
     * with the total bytes read.
     */
    private fun processEntry(fileLength: Int, readSize: ReadSizeInfo, zis: ZipInputStream, merged: MergedCompressData, keepReading: AtomicBoolean, aCompletion: ((err: KNError?, progress: Float, maxCount: Long) -> Unit)?) {
        var zipEntry: ZipEntry? = null
        try {
            zipEntry = zis.nextEntry
        } catch (e: EOFException) {
            e.printStackTrace()
        }

        if (zipEntry == null) {
            keepReading.set(false)
            zis.close()
            aCompletion?.invoke(null, 100f, readSize.totalSize)
        } else {
            val pathSegments = zipEntry.name.split("/")
            // Needs more than two path segments. The last segment minus its ".mesh" part must
            // parse as a Long, and the one before it as an Int, or the entry is skipped.
            val key = if (pathSegments.size > 2) pathSegments[pathSegments.size - 1].replace(Regex(".mesh"), "").toLongOrNull() else null
            val sub = if (pathSegments.size > 2) pathSegments[pathSegments.size - 2].toIntOrNull() else null

            key?.let { meshKey ->
                val idx = sub?.let { (meshKey + (1000000L * sub)).toInt() } ?: -1
                val name = when (pathSegments[1]) {
                    "poly" -> "geometry"
                    "text" -> {
                        if (pathSegments[2].contains("ko")) "text_ko" else "text_en"
                    }
                    "en" -> "text_en"
                    "ko" -> "text_ko"
                    else -> ""
                }

                // If there is no map manager or the category is unknown, the entry's bytes are
                // never read, and the closeEntry at the end skips them.
                KNSDK.mapManager?.let { sdk ->
                    if (name.isNotBlank()) {
                        var md5: String? = null
                        var target: Int? = null

                        cache?.let { stateCache ->
                            if (!stateCache.containsKey(name)) stateCache[name] = sdk.mapEngine?.meshStore?.loadStates(name)
                            (stateCache[name])?.let { catalog ->
                                if (catalog.containsKey(idx)) catalog[idx]?.let { store ->
                                    md5 = store["md5"] as? String
                                    target = store["version"] as? Int
                                }
                            }
                        }

                        // Reads the rest of the current entry. Progress is the running byte total
                        // over the archive length: 2,500 of 10,000 gives 25.
                        val compressed = zis.readBytes()
                        zis.closeEntry()

                        readSize.totalSize += compressed.size.toLong()
                        val totalSize = readSize.totalSize
                        val progress = if (compressed.size.toLong() == -1L) 100F else (totalSize.toFloat() / fileLength * 100f)

                        // Entries whose cached version already equals merged.mapVer are read and
                        // counted but not stored again.
                        if (target == null || target != merged.mapVer) {
                            // Only an entry with a positive index and a known category is stored.
                            if (idx > 0 && name.isNotBlank()) {
                                // Only a cached md5 equal to merged.md5 (case-sensitive) takes
                                // loadSegment; no md5 or a mismatch sends the raw entry bytes.
                                val allowed = md5?.let {
                                    it.equals(merged.md5, false)
                                } ?: false

                                if (allowed) {
                                    sdk.mapEngine?.meshStore?.loadSegment(idx, merged.mapVer, name)
                                } else {
                                    // This map is the request body for requestRoute; "length" is
                                    // always sent as 0.
                                    mapOf(
                                            "key" to idx,
                                            "version" to merged.mapVer,
                                            "data" to compressed,
                                            "md5" to merged.md5,
                                            "length" to 0
                                    ).let { body ->
                                        sdk.mapEngine?.meshStore?.requestRoute(name, idx, body) {
                                            aCompletion?.invoke(it, progress, readSize.totalSize)
                                        }
                                    }
                                }
                            }
                        }

                        // Runs for every read entry, whether or not it was stored, so an entry
                        // sent through requestRoute may also get a second call from that route's
                        // own completion.
                        aCompletion?.invoke(null, progress, readSize.totalSize)
                    }
                }
            }
            // Also runs for entries skipped above, which moves the stream on to the next entry.
            zis.closeEntry()
        }
    }

    /**
     * The flag picks the step. 1 inflates and returns the produced bytes, 0 unzips and stores
     * entries and returns a 1-byte placeholder, and any other value returns a 1-byte placeholder
     * at once.
     */
    private fun extract(bytes: ByteArray, flag: Int, merged: MergedCompressData, aCompletion: ((err: KNError?, progress: Float, maxCount: Long) -> Unit)?): ByteArray {
        return when (flag) {
            1 -> {
                Inflater().let { decompressor ->
                    decompressor.setInput(bytes)

                    (26214400).let { size ->
                        buffer = ByteArray(size)
                        // Inflates in 26,214,400-byte (25 MiB) chunks until the stream finishes;
                        // read is the count actually produced by each call.
                        val out = ByteArrayOutputStream()
                        while (!decompressor.finished()) {
                            val read = decompressor.inflate(buffer)
                            // All input is supplied at the start, so zero output while the
                            // inflater needs input or a dictionary means truncated data; breaking
                            // here ends a loop that would otherwise never finish.
                            if (read == 0 && (decompressor.needsInput() || decompressor.needsDictionary())) break
                            out.write(buffer, 0, read)
                        }
                        decompressor.end()

                        // Only the produced bytes are kept, so the zip pass never sees the unused
                        // tail.
                        out.toByteArray()
                    }
                }
            }
            0 -> {
                // Drops the 25 MiB inflate buffer before the archive pass.
                buffer = ByteArray(1)

                val zis = ZipInputStream(ByteArrayInputStream(bytes))
                val length = bytes.size
                val keepReading = AtomicBoolean(true)

                // The five-argument constructor starts totalSize at 0. Only totalSize is read or
                // changed afterwards.
                var readSize = ReadSizeInfo(0, null, null, null, null)

                // State is read before every entry. State 2 ends the loop, state 1 skips work, and
                // any exception from an entry ends it with error C000.
                while (keepReading.get()) {
                    when (state) {
                        1 -> continue
                        2 -> keepReading.set(false)
                        else -> {
                            try {
                                processEntry(length, readSize, zis, merged, keepReading) { error, progress, readier ->
                                    aCompletion?.invoke(error, progress, readier)
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                                keepReading.set(false)
                                aCompletion?.invoke(KNError("C000", "Exception : ${e.localizedMessage}"), -1f, -1)
                            }
                        }
                    }
                }

                // processEntry may already have closed the stream, and closing a ZipInputStream
                // that is already closed has no effect.
                zis.close()
                ByteArray(1)
            }
            2 -> {
                ByteArray(1)
            }
            else -> ByteArray(1)
        }
    }

    /**
     * Carries the running byte total across processEntry calls; the shown code reads or writes no
     * other field.
     */
    private data class ReadSizeInfo(var totalSize: Long, val fileLength: Int, val readSize: ReadSizeInfo?, val zis: ZipInputStream?, val mergedCompressData: MergedCompressData?, val aCompletion: ((Float) -> Unit)?) {
        constructor(fileLength: Int, readSize: ReadSizeInfo?, zis: ZipInputStream?, mergedCompressData: MergedCompressData?, aCompletion: ((Float) -> Unit)?) : this(0, fileLength, readSize, zis, mergedCompressData, aCompletion)
    }
}
