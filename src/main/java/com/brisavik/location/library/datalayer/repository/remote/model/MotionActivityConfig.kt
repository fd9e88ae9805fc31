/*
 * Carries one sendPeriod value read from the JSON key of that name, 30 when absent.
 */
package com.brisavik.location.library.datalayer.repository.remote.model

import com.google.gson.annotations.SerializedName

data class MotionActivityConfig(
    @SerializedName("sendPeriod")
    var sendPeriod: Int = 30
)
