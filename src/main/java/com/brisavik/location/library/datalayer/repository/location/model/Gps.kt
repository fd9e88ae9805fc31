/*
 * Holds one location fix as mutable fields with zero or empty defaults. Each SerializedName
 * annotation fixes the JSON key Gson reads and writes, so renaming a property leaves the
 * serialized form unchanged.
 */
package com.brisavik.location.library.datalayer.repository.location.model

import com.google.gson.annotations.SerializedName

data class Gps(
    @SerializedName("timestamp")
    var timestamp: Long = 0L,
    @SerializedName("latitude")
    var latitude: Double = 0.0,
    @SerializedName("longitude")
    var longitude: Double = 0.0,
    @SerializedName("accuracy")
    var accuracy: Int = 0,              //GPS accuracy
    @SerializedName("provider")
    var provider: String = "",          //GPS provider, default value: ""
    @SerializedName("speed")
    var speed: Float = 0f,
    @SerializedName("altitude")
    var altitude: Double = 0.0,
    @SerializedName("speedAccuracy")
    var speedAccuracy: Float = 0f,
    @SerializedName("verticalAccuracy")
    var verticalAccuracy: Float = 0f,
    @SerializedName("gpsTime")
    var gpsTime: Long = 0L,
    @SerializedName("azimuth")
    var azimuth: Float = 0f,
    @SerializedName("bearingAccuracy")
    var bearingAccuracy: Float = 0f

)
