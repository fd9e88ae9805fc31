/*
 * Holds a start coordinate and minimum and maximum X and Y values, each read from the same-named
 * JSON key and 0.0 when absent; nothing here checks that a minimum is at most its maximum.
 */
package com.brisavik.location.library.datalayer.repository.remote.model

import com.google.gson.annotations.SerializedName

data class PatterInfo(
    @SerializedName("startX")
    var startX: Double = 0.0,
    @SerializedName("startY")
    var startY: Double = 0.0,
    @SerializedName("minX")
    var minX: Double = 0.0,
    @SerializedName("maxX")
    var maxX: Double = 0.0,
    @SerializedName("minY")
    var minY: Double = 0.0,
    @SerializedName("maxY")
    var maxY: Double = 0.0
)
