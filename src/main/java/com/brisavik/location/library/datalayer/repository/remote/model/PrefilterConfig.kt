/*
 * Gives serviceKatec X bounds of 100000 to 676400 and Y bounds of 60000 to 697000 by default; JSON
 * may override each bound on its own, with no ordering enforced.
 */
package com.brisavik.location.library.datalayer.repository.remote.model

import com.google.gson.annotations.SerializedName

data class PrefilterConfig(
    @SerializedName("serviceKatecXMin")
    var serviceKatecXMin: Double = 100000.0,
    @SerializedName("serviceKatecXMax")
    var serviceKatecXMax: Double = 676400.0,
    @SerializedName("serviceKatecYMin")
    var serviceKatecYMin: Double = 60000.0,
    @SerializedName("serviceKatecYMax")
    var serviceKatecYMax: Double = 697000.0,
)
