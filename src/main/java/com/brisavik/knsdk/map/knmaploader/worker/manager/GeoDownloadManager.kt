/*
 * Coordinates tile and traffic downloads for the map loader and gathers their timing. Each
 * instance builds a TileHttpLoader and a TileLoader around itself. It also starts its own
 * HandlerThread for GeoTimingHandler, which sums per-index timings sent as what=1 messages. On a
 * what=0 message the handler posts per-index averages to PerformanceAnalyzer and resets. GET
 * requests go through fetch, which joins the path and hands the reply to a
 * MapFileDownloadCallback, while POST requests and the two string comparisons live in the
 * companion, shared by all instances.
 */
package com.brisavik.knsdk.map.knmaploader.worker.manager

import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import com.brisavik.knsdk.common.network.http.KNGWRetrofitClient
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.download.ErrorDataCallback
import com.brisavik.knsdk.download.MapFileDownloadCallback
import com.brisavik.knsdk.message.PerformanceAnalyzer
import com.brisavik.knsdk.metrics.LogKeyOffset
import com.brisavik.knsdk.netclient.HttpRequests
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

class GeoDownloadManager {

    /**
     * Property initializers run top to bottom, so timingHandler and downloader are still unset
     * while TileHttpLoader's constructor runs with this.
     */
    val listener: TileHttpLoader = TileHttpLoader(this)

    companion object {
        const val DEFAULT_VALUE = 0

        // Concurrent key sets held by the companion, so every manager instance shares the same
        // three sets.
        val IMAGE_TILE_ASYNC_DOWNLOADS = ConcurrentHashMap.newKeySet<Int>()
        val VECTOR_TILE_ASYNC_DOWNLOADS = ConcurrentHashMap.newKeySet<Int>()
        val TILE_ASYNC_DOWNLOADS_1_6 = ConcurrentHashMap.newKeySet<Int>()

        // Character-by-character comparison; a null on either side never matches
        fun isSameContent(manager: GeoDownloadManager, string1: String?, string2: String?): Boolean {
            if (string1 != null && string2 != null) {
                // Different lengths end the check before any character is read, e.g. "ab" against
                // "abc" returns false at once.
                if (string1.length != string2.length) {
                    return false
                }
                for (i in 0 until string1.length) {
                    if (string1[i] != string2[i]) {
                        return false
                    }
                }
                return true
            }
            return false
        }

        // Case-sensitive equality that gives false when string1 is null, when only string2 is
        // null, and when both are null.
        fun equalsNonNull(manager: GeoDownloadManager, string1: String?, string2: String?) = string1?.equals(string2, false)?:false

        fun requestPost(url: String, body: JSONObject, callback: (KNError?, String?, String?, ByteArray?) -> Unit) {
            // The lambda is wrapped in ErrorDataCallback before the request is created, and the
            // request is launched at once without being returned to the caller.
            HttpRequests.createRequest(url, body, ErrorDataCallback(callback)).launch("POST", false, true)
        }
    }

    /**
     * start() must run before looper is read, and the thread name embeds this instance's toString
     * so each manager's timing thread can be told apart.
     */
    val timingHandler = GeoTimingHandler(
        HandlerThread("geo_download_time_$this").apply { start() }.looper
    )

    val downloader: TileLoader = TileLoader(this)

    class GeoTimingHandler(looper: Looper) : Handler(looper) {
        // Per map index, the running sums of the two timings, while count holds how many samples
        // went into each sum; both are updated in handleMessage on this handler's looper thread.
        val timeStack = HashMap<Int, Pair<Long, Long>>()
        val count = HashMap<Int, Long>()
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                0 -> {
                    // Report the average times per map index, then reset
                    timeStack.keys.forEach { key ->
                        val receiveInfoTime = timeStack[key]?.first ?: 0L
                        val downloadBinaryTime = timeStack[key]?.second ?: 0L
                        // Case 1 adds a key to both maps together, so each key here has a count of
                        // at least 1. Example: samples (10, 40) and (20, 60) for index 5 give sums
                        // (30, 100) and count 2, reported as 15 and 50.
                        val requestCount = (count[key] ?: 0L).toFloat()
                        val message = Message()
                        val bundle = Bundle()
                        bundle.putFloat("receiveInfoTime", receiveInfoTime / requestCount)
                        bundle.putFloat("downloadBinaryTime", downloadBinaryTime / requestCount)
                        message.what = 10
                        // The key is sent as a Long shifted by the LogKeyOffset value read at the
                        // moment each report is built.
                        message.obj = key.toLong() + LogKeyOffset.offset.get()
                        message.data = bundle
                        PerformanceAnalyzer.handler.sendMessage(message)
                    }
                    // Clearing after the loop starts a fresh averaging window, so each report
                    // covers only samples since the previous what=0 message.
                    timeStack.clear()
                    count.clear()
                }

                1 -> {
                    val result = msg.obj as Pair<Int, Pair<Long, Long>>   // Pair<mapIdx, Pair<info, data>>
                    val previousResult = timeStack[result.first]    // Pair<info, data>
                    if (previousResult != null) {
                        timeStack[result.first] = Pair(
                            previousResult.first + result.second.first,
                            previousResult.second + result.second.second
                        )
                    } else {
                        // The first sample for an index is stored as is, and later ones are added
                        // field by field.
                        timeStack[result.first] = result.second
                    }

                    count[result.first] = (count[result.first] ?: 0L) + 1L
                }
            }
        }
    }


    /**
     * Asks the traffic state of the meshes in cacheKeyToMap at map level count; the reply updates
     * their cached traffic meshes.
     */
    fun loadByCacheKeys(count: Int, type: Int, callId: String, cacheKeyToMap: HashMap<Int, Pair<Int, String>>, isCache: Boolean) {
        // All arguments, including this manager, go to a new TrafficInfoRequest that is started at
        // once and not kept.
        TrafficInfoRequest(count, this, type, callId, cacheKeyToMap, isCache).request()
    }

    /**
     * Asks the map server where the file basePath + subPath of tile index lies; callback gets the
     * file's url and md5, or the error.
     */
    fun fetch(
        index: Int,
        basePath: String,
        subPath: String?,
        force: Boolean,
        cacheKey: String?,
        callback: (KNError?, String?, String?) -> Unit
    ): KNGWRetrofitClient = requestGet(basePath, subPath, null, force, cacheKey, callback)

    private fun requestGet(
        basePath: String,
        subPath: String?,
        param: JSONObject? = null,
        force: Boolean,
        cacheKey: String? = null,
        responseCallback: (KNError?, String?, String?) -> Unit
    ): KNGWRetrofitClient {
        // A null subPath means basePath alone; otherwise the two are joined with no separator,
        // e.g. "maps/" + "a.bin" gives "maps/a.bin".
        val databasePath = subPath?.let { basePath + subPath } ?: basePath
        val request = HttpRequests.createPacketRequest(
            databasePath,
            param,
            cacheKey,
            MapFileDownloadCallback(this, databasePath, responseCallback, subPath)
        )
        // force is passed through as launch's third argument, and the launched request is returned
        // so the caller holds a handle to it.
        request.launch("GET", false, force)
        return request
    }
}
