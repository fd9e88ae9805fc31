/*
 * Handles the first stage of a two-step map download. On success it takes each returned entry and
 * keeps it unless its URL path is a key in skipList. Kept entries are appended to the shared
 * pathInfo list. It then requests the file list for the same map, passing a MapDownloadCallback
 * that keeps appending to that same list and uses the same skipList. On error it stops the map
 * settings and hands the error to the listener.
 */
package com.brisavik.knsdk

import com.brisavik.knsdk.api.DataLoader
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.common.util.OnDownloadStateListener
import com.brisavik.knsdk.download2.DownloadInfo
import com.brisavik.knsdk.mapdata2.MapCacheService
import com.brisavik.knsdk.mapdata2.MergedCompressData

import java.net.URL
import java.util.ArrayList
import java.util.HashMap

class FileDownloadCallback(val mapId: Int,
                           val url: String,
                           val path: String, val sdk: KNBaseSDK,
                           val downloadListener: OnDownloadStateListener,
                           private val skipList: HashMap<String, DownloadInfo>,
                           private val pathInfo: ArrayList<MergedCompressData>,
                           val fileCache: DataLoader
) : (KNError?, ArrayList<MergedCompressData>?) -> Unit
{

    override fun invoke(err: KNError?, pathList: ArrayList<MergedCompressData>?) {

        if (err == null) {
            // A null pathList skips the filtering, but the file-list request below still starts.
            pathList?.let { it ->
                it.forEach { info ->
                    val name = URL(info.name).path
                    if (skipList.containsKey(name)) {
                        if (skipList.isNotEmpty()) return@forEach
                    }
                    pathInfo.add(info)
                }
            }

            // mapId becomes MapDownloadCallback's resultCode, which it later uses to look up the
            // cached size.
            MapCacheService.pathLoader.downloadFileList(mapId, url, path, MapDownloadCallback(pathInfo, downloadListener, fileCache, mapId, sdk, skipList))
        } else {
            sdk.mapManager?.mapSettings?.onStop()
            downloadListener.onError(err)
        }
    }
}
