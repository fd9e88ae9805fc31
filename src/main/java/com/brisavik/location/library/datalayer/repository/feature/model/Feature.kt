/*
 * Gson-mapped pair of an integer code and a double value, both defaulting to zero.
 */
package com.brisavik.location.library.datalayer.repository.feature.model

import com.google.gson.annotations.SerializedName

data class Feature(
    @SerializedName("code")
    var code: Int = 0,
    @SerializedName("value")
    var value: Double = 0.0
)
