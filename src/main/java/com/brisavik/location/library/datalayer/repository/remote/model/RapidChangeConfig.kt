/*
 * Holds thresholds th1, th4, th5 and th8, defaulting to 5.0, 0.23, 0.08 and 1.0, plus sendPeriod
 * 300 and sensorLength 5, each read from its same-named JSON key.
 */
package com.brisavik.location.library.datalayer.repository.remote.model

import com.google.gson.annotations.SerializedName

data class RapidChangeConfig(
    @SerializedName("th1")
    var th1: Double = 5.0,
    @SerializedName("th4")
    var th4: Double = 0.23,
    @SerializedName("th5")
    var th5: Double = 0.08,
    @SerializedName("th8")
    var th8: Double = 1.0,
    @SerializedName("sendPeriod")
    var sendPeriod: Int = 300,
    @SerializedName("sensorLength")
    var sensorLength: Int = 5
)
