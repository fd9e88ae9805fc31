/*
 * Fetches one data file of a map, identified by map id and path. The callback receives an error
 * and data, and the returned task, when it is not null, cancels the download.
 */
package com.brisavik.knsdk.core

import com.brisavik.knsdk.common.objects.KNError

/**
 * Downloads a map's data file; the callback gets the bytes or the error.
 */
interface Downloader {
    fun download(mapId: Int, dataPath: DataPath, callback: DownloadCallback?): DownloadTask?

    fun interface DownloadCallback {
        fun onResult(error: KNError?, data: ByteArray?)
    }
}
