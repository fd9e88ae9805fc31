/*
 * Declares the callback that a map file download calls with an optional KNError and
 * FileDownloadInfo.
 */
package com.brisavik.knsdk.download2

import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.hash.FileDownloadInfo

/** How a map file download reports: an error, or the file as it came. */
object ResourceDownloader {
    fun interface DownloadCallback {
        fun invoke(aError: KNError?, aResult: FileDownloadInfo?)
    }
}
