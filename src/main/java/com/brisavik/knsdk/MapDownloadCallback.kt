/*
 * Handles the second stage of a map download. It filters the returned file entries against
 * skipList by URL path and appends the rest to pathInfoList, which already holds the entries
 * FileDownloadCallback kept. If nothing is left to fetch, it reports finish with the cached size.
 * Otherwise it creates a lazy coroutine running DownloadQueueTask, at most once per map settings
 * object, and calls onStart. Errors stop the map settings and go to the listener.
 */
package com.brisavik.knsdk

import com.brisavik.knsdk.api.DataLoader
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.common.util.OnDownloadStateListener
import com.brisavik.knsdk.download2.DownloadInfo
import com.brisavik.knsdk.download2.DownloadQueueTask
import com.brisavik.knsdk.dispatch.CoroutineDispatchers
import com.brisavik.knsdk.mapdata2.MergedCompressData

import java.net.URL
import java.util.ArrayList
import java.util.HashMap

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async

class MapDownloadCallback(
    private val pathInfoList: ArrayList<MergedCompressData>,
    private val downloadListener: OnDownloadStateListener,
    val fileCache: DataLoader,
    val resultCode: Int,
    val sdk: KNBaseSDK,
    private val skipList: HashMap<String, DownloadInfo>
) : (KNError?, ArrayList<MergedCompressData>?) -> Unit
{

    override fun invoke(err: KNError?, pathInfo: ArrayList<MergedCompressData>?) {

        if(err == null) {
            pathInfo?.let { it ->
                it.forEach { info ->
                    val url = URL(info.name).path
                    if (skipList.containsKey(url)) {
                        if (skipList.isNotEmpty()) return@forEach
                    }
                    pathInfoList.add(info)
                }
            }
            // The list is empty only when both stages returned nothing or everything was skipped;
            // resultCode, which holds the map id from the first stage, selects the size reported.
            if (pathInfoList.isEmpty()) {
                downloadListener.onFinish(fileCache.getSize(resultCode))
            } else {

                // If configuration is null, neither finish nor start happens and the listener
                // hears nothing.
                sdk.configuration?.let { conservator ->
                    val dataPool = sdk.mapManager?.mapSettings
                    dataPool?.run {
                        // An existing job is kept, so a second call neither replaces it nor swaps
                        // in the new listener.
                        if(this.downloadJob == null) {
                            this.listener = downloadListener
                            val dispatcher = CoroutineDispatchers.NetworkDispatchers.nretClient
                            // With CoroutineStart.LAZY the job does not run until it is started or
                            // awaited; it runs on the network dispatcher with the shared skipList
                            // and pathInfoList.
                            this.downloadJob = CoroutineScope(dispatcher).async(dispatcher, start = CoroutineStart.LAZY, block = DownloadQueueTask(this, skipList, pathInfoList ,conservator, downloadListener))
                        }
                    }
                    // This runs whether the job was just created or already existed, as long as
                    // mapSettings is present.
                    sdk.mapManager?.mapSettings?.onStart()
                }
            }
        } else {
            sdk.mapManager?.mapSettings?.onStop()
            downloadListener.onError(err)
        }
    }
}
