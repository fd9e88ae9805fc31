/*
 * Two algorithm time limits for Gson, both defaulting to 2000; maxValidTimeGapMs is in
 * milliseconds.
 */
package com.brisavik.location.library.datalayer.repository.remote.model

import com.google.gson.annotations.SerializedName

data class AlgorithmConfig(
    @SerializedName("maxValidTimeGapMs")
    var maxValidTimeGapMs: Long = 2000,
    @SerializedName("maxValidTimeInterval")
    var maxValidTimeInterval: Long = 2000
)
