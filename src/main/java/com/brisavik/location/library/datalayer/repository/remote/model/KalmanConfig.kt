/*
 * Tuning values read from JSON under the keys shown. Every parameter has a default, so a key
 * missing from the payload keeps the value below rather than becoming zero.
 */
package com.brisavik.location.library.datalayer.repository.remote.model

import com.google.gson.annotations.SerializedName

data class KalmanConfig(
    @SerializedName("validRangeVelocityDiff")
    var validRangeVelocityDiff: Double = 8.333333333,

    @SerializedName("adaptiveVelocityMeasurementTh")
    var adaptiveVelocityMeasurementTh: Double = 13.88888889,

    @SerializedName("maxEstimateTime")
    var maxEstimateTime: Long = 2000L,

    @SerializedName("maxTimeGap")
    var maxTimeGap: Long = 30000L,
)
