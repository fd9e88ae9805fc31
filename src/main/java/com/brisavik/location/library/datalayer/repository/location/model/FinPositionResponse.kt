/*
 * Holds a position result that Gson reads from JSON: time, coordinates, accuracy, altitude,
 * azimuth, speed, endCode and lte.
 */
package com.brisavik.location.library.datalayer.repository.location.model

import com.google.gson.annotations.SerializedName

/**
 * Every property has a default, so Gson can use the no-argument constructor and keeps those
 * defaults for keys the JSON lacks.
 */
data class FinPositionResponse(
    @SerializedName("timestamp")
    var timestamp: Long = 0,
    @SerializedName("latitude")
    var latitude: Double = 0.0,
    @SerializedName("longitude")
    var longitude: Double = 0.0,
    @SerializedName("accuracy")
    var accuracy: Int = 0,
    @SerializedName("altitude")
    var altitude: Double = 0.0,
    @SerializedName("azimuth")
    var azimuth: Float = 0.0f,
    @SerializedName("speed")
    var speed: Int = 0,
    @SerializedName("endCode")
    var endCode: String = "",
    @SerializedName("lte")
    var lte: Int = 0
)
