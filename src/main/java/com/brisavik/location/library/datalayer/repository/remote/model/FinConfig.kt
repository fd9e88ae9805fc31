/*
 * Gson-mapped settings for a start position radius, an LTE update rate and a request to disable
 * Wi-Fi.
 */
package com.brisavik.location.library.datalayer.repository.remote.model

import com.google.gson.annotations.SerializedName

/**
 * Keys missing from the JSON keep the defaults 50, 1000 and true.
 */
data class FinConfig(

    @SerializedName("startPositionRadius")
    var startPositionRadius: Int = 50,

    @SerializedName("lteUpdateRate")
    var lteUpdateRate: Int = 1000,

    @SerializedName("requestDisableWifi")
    var requestDisableWifi: Boolean = true
)
