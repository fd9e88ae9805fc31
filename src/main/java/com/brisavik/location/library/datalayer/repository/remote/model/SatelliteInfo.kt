/*
 * Holds one satellite's signal and geometry readings as a Gson-mapped object, with each property
 * bound to a JSON key of the same name.
 */
package com.brisavik.location.library.datalayer.repository.remote.model

import com.google.gson.annotations.SerializedName

class SatelliteInfo {
    @SerializedName("azimuthDegrees")
    var azimuthDegrees: Int = 0

    @SerializedName("baseBandCn0DbHz")
    var baseBandCn0DbHz: Double = 0.0

    @SerializedName("carrierFrequencyHz")
    var carrierFrequencyHz: Int = 0

    @SerializedName("cn0DbHz")
    var cn0DbHz: Double = 0.0

    @SerializedName("constellationType")
    var constellationType: Int = 0

    @SerializedName("elevationDegrees")
    var elevationDegrees: Int = 0

    @SerializedName("svid")
    var svid: Int = 0

    @SerializedName("usedInFix")
    var usedInFix: Boolean = true
}
