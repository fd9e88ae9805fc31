/*
 * Carries one sensor setting, imuFrequency, which defaults to 10.
 */
package com.brisavik.location.library.datalayer.repository.remote.model

import com.google.gson.annotations.SerializedName

data class SensorConfig(
    @SerializedName("imuFrequency")
    var imuFrequency: Int = 10,
)
