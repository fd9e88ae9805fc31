/*
 * Holds the thresholds for a position validity check, each read from JSON under its own key and
 * otherwise left at the default shown, with trailing comments giving the units.
 */
package com.brisavik.location.library.datalayer.repository.remote.model

import com.google.gson.annotations.SerializedName

/**
 * Speed limits are stored in m/s, which is km/h divided by 3.6: 3 km/h gives 0.8333 and 50 km/h
 * gives 13.889. The reverse-time bounds default to -30000 and -300 ms, so both are negative and
 * the minimum lies below the maximum.
 */
data class ValidCheckConfig(
    @SerializedName("distBoundary1St")
    var distBoundary1St: Double = 500.0,

    @SerializedName("legacyPriorityTime")
    var legacyPriorityTime: Long = 2000,

    @SerializedName("timeBoundary1St")
    var timeBoundary1St: Long = 120000,

    @SerializedName("speedThLow")
    var speedThLow: Double = 0.8333333333,     // 3km/h

    @SerializedName("accuracyThLowSpeed")
    var accuracyThLowSpeed: Double = 14.0,      // m

    @SerializedName("accuracyThNormalSpeed")
    var accuracyThNormalSpeed: Double = 35.0,   // m

    @SerializedName("timeDiffForVelocityFromDist")
    var timeDiffForVelocityFromDist: Long = 120000,    // ms

    @SerializedName("velocityDiffTh")
    var velocityDiffTh: Double = 13.88888889,    // 50km/h

    @SerializedName("timeDiffForFlpOnlyCount")
    var timeDiffForFlpOnlyCount: Long = 10000,         // ms

    @SerializedName("minFlpOnlyCount")
    var minFlpOnlyCount: Int = 3,

    @SerializedName("accuracyThFlpOnly")
    var accuracyThFlpOnly: Double = 19.0,       // m

    @SerializedName("gpsMaxError")
    var gpsMaxError: Double = 50.0,                 // m

    @SerializedName("reverseTimeThMin")
    var reverseTimeThMin: Long = -30000,            // ms

    @SerializedName("reverseTimeThMax")
    var reverseTimeThMax: Long = -300,              // ms
)
