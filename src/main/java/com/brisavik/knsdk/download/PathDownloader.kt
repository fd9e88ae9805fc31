/*
 * Issues GET requests for map data through ExecutorRequests and retries on error by calling
 * download again. File list requests are handed to DownloadFacade.
 */
package com.brisavik.knsdk.download

import com.brisavik.knsdk.common.network.http.KNHttpRequestType
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.core.DataPath
import com.brisavik.knsdk.core.DownloadTask
import com.brisavik.knsdk.core.Downloader.DownloadCallback
import com.brisavik.knsdk.mapdata2.MergedCompressData
import com.brisavik.knsdk.netclient.ExecutorRequests

/** Fetches the map's file lists and its data files by path, from the gateway the SDK points at. */
class PathDownloader {
    fun downloadFileList(mapVer: Int, domain: String, urlPath: String, callback: ((KNError?, ArrayList<MergedCompressData>?) -> Unit)?) =
        DownloadFacade.downloadFileList(mapVer, domain, urlPath, callback)

    /** Gets the file at aPath, asking again up to aRetryCount times while the request fails. */
    fun download(aMapId: Int, aPath: String, aDataPath: DataPath, aRetryCount: Int, aCallback: DownloadCallback?): DownloadTask? {
        // Each retry is a new request. With aRetryCount 2, a path that keeps failing is tried
        // three times, and the third error goes to aCallback together with its data.
        val client = ExecutorRequests.createRequest(aPath, KNHttpRequestType.KNHttpRequestType_Packet) { data, error ->
            if (error != null && aRetryCount > 0) {
                download(aMapId, aPath, aDataPath, aRetryCount - 1, aCallback)
            } else {
                aCallback?.onResult(error, data)
            }
        }
        client.launch("GET")
        // requestCall is read with a safe call, so cancelling does nothing when there is no call
        // yet.
        return DownloadTask { client.requestCall?.cancel() }
    }
}
