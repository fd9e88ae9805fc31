/*
 * Gson maps a log upload policy onto this mutable class by the keys below; with every parameter
 * defaulted, absent keys leave uploads disabled, files null and both BLE scan values at 1.
 */
package com.brisavik.location.library.datalayer.repository.remote.model

import com.google.gson.annotations.SerializedName

data class LogUploadPolicy(
    @SerializedName("enable")
    var enable: Boolean = false,
    @SerializedName("files")
    var files: List<String>? = null,
    @SerializedName("bleScanLength")
    var bleScanLength: Long = 1L,
    @SerializedName("bleScanPeriod")
    var bleScanPeriod: Long = 1L
)
