/*
 * Holds one named compressed payload with its folder, optional length and md5, and map version.
 */
package com.brisavik.knsdk.mapdata2

public data class MergedCompressData(val name: String,
                                     val folderName: String,
                                     val byteArray: ByteArray,
                                     val length: Long?,
                                     val md5: String?,
                                     val mapVer: Int)
