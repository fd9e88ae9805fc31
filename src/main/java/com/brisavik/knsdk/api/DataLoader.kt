/*
 * Declares a loader that stops and cancels work, checks resources, requests and loads routes and
 * segments, starts indexed downloads, and reports sizes, readiness and states. Six calls are
 * declared to throw InterruptedException, and several report back through optional callbacks
 * taking a nullable KNError.
 */
package com.brisavik.knsdk.api

import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.common.util.OnDownloadStateListener
import com.brisavik.knsdk.download2.DataRequest.ErrorCallback
import java.io.Serializable

interface DataLoader {

    fun stop()

    @Throws(InterruptedException::class)
    fun cancelAll(onResult: ((KNError?) -> Unit)?)

    @Throws(InterruptedException::class)
    fun checkResource(onResult: ((KNError?) -> Unit)?)

    @Throws(InterruptedException::class)
    fun requestRoute(
        callbackId: String,
        routeId: Int,
        credential: Map<*, *>,
        callback: ErrorCallback?
    )

    fun startDownload(
        index: Int,
        listener: OnDownloadStateListener,
        timeout: Long,
        requestHeaders: Boolean
    )

    @Throws(InterruptedException::class)
    fun loadRoute(type: Int, statusCallback: ((KNError?) -> Unit)?)

    fun remove(id: Int)

    fun getSize(id: Int): Long

    fun isReady(): Boolean

    @Throws(InterruptedException::class)
    fun loadSegment(routeType: Int, accountId: Int, segmentId: String)

    /**
     * The result may be null; otherwise it maps Int keys to maps of named Serializable values.
     */
    @Throws(InterruptedException::class)
    fun loadStates(id: String): HashMap<Int, HashMap<String, Serializable>>?
}
