/*
 * Named zone on a floor with an optional coordinate list; name and floor are non-null and default
 * to empty text when their keys are absent.
 */
package com.brisavik.location.library.datalayer.repository.remote.model

import com.google.gson.annotations.SerializedName

data class IndoorZone(
    @SerializedName("name")
    var name: String = "",
    @SerializedName("floor")
    var floor: String = "",
    @SerializedName("coordinates")
    var coordinates: List<Coordinate3>? = null,
)
