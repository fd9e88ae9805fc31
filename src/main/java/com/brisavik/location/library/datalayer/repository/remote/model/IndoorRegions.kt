/*
 * One region with four min/max bounds and optional entrance and coordinate lists. Because every
 * parameter has a default, Gson can use the no-argument constructor, so an absent number stays
 * zero and an absent list stays null.
 */
package com.brisavik.location.library.datalayer.repository.remote.model

import com.google.gson.annotations.SerializedName

data class IndoorRegions(
    @SerializedName("regionId")
    var regionId: Int = 0,
    @SerializedName("minX")
    var minX: Double = 0.0,
    @SerializedName("maxX")
    var maxX: Double = 0.0,
    @SerializedName("minY")
    var minY: Double = 0.0,
    @SerializedName("maxY")
    var maxY: Double = 0.0,
    @SerializedName("entrances")
    var entrances: List<Entrance>? = null,
    @SerializedName("coordinates")
    var coordinates: List<Coordinate3>? = null,
)
