/*
 * Gson-mapped set of remote feature switches whose JSON keys match the property names. Every
 * parameter has a default, so values the JSON omits keep these defaults.
 */
package com.brisavik.location.library.datalayer.repository.remote.model

import com.google.gson.annotations.SerializedName

/**
 * fin and indoor are integers that default to 2, while every other switch is a Boolean that
 * defaults to false. logUploadPolicy defaults to a new LogUploadPolicy for each instance.
 */
data class FunctionEnable (

    @SerializedName("rapidChangedDetection")
    var rapidChangedDetection: Boolean = false,

    @SerializedName("motionActivityDetection")
    var motionActivityDetection: Boolean = false,

    @SerializedName("logUpload")
    var logUpload: Boolean = false,

    @SerializedName("fin")
    var fin: Int = 2,

    @SerializedName("indoor")
    var indoor: Int = 2,

    @SerializedName("logUploadPolicy")
    var logUploadPolicy: LogUploadPolicy = LogUploadPolicy(),

    @SerializedName("abnormalDetect")
    var abnormalDetect: Boolean = false,

    @SerializedName("trans")
    var trans: Boolean = false,

    @SerializedName("indoorLocation")
    var indoorLocation: Boolean = false,

    @SerializedName("finEventPattern")
    var finEventPattern: Boolean = false,

    @SerializedName("bleActive")
    var bleActive: Boolean = false
)
