/*
 * Gson-mapped settings for a GPS restart time and whether an external GPS is used.
 */
package com.brisavik.location.library.datalayer.repository.remote.model

import com.google.gson.annotations.SerializedName

/**
 * Keys missing from the JSON keep 15 and true.
 */
data class EtcConfig(

    @SerializedName("restartGpsTime")
    var restartGpsTime: Int = 15,

    @SerializedName("useExternalGps")
    var useExternalGps: Boolean = true
)
