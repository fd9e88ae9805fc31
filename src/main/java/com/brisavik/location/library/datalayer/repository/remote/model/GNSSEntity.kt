/*
 * Gson model for one GNSS snapshot: a time value, a satellite count and optional per-satellite
 * details.
 */
package com.brisavik.location.library.datalayer.repository.remote.model

import com.google.gson.annotations.SerializedName

class GNSSEntity {

    @SerializedName("msTime")
    var msTime: Long = 0;

    @SerializedName("satelliteCount")
    var satelliteCount: Int = 0;

    /**
     * Stays null when the JSON omits it. The class never derives satelliteCount from this list's
     * size.
     */
    @SerializedName("satelliteInfos")
    var satelliteInfos: List<SatelliteInfo>? = null
}
