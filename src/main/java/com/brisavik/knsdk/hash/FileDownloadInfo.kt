/*
 * Holds one file's download state: fixed name, version, bytes, type and md5, plus mutable
 * progress, size, request length and merged data.
 */
package com.brisavik.knsdk.hash

import com.brisavik.knsdk.mapdata2.MergedCompressData

data class FileDownloadInfo(
    val fileName: String,
    val mapVersion: Int,
    var progress: Float,
    val byteArray: ByteArray? = null,
    var byteSize: Long = 0L,
    val fileType: String? = null,
    var mergedCompressData: MergedCompressData? = null,
    var requestLength: Long = 0L,
    val md5: String? = null
)
