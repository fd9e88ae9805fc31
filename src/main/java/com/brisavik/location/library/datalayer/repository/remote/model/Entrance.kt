/*
 * Holds one entrance record that Gson fills from JSON, with each property bound to the key of the
 * same name.
 */
package com.brisavik.location.library.datalayer.repository.remote.model

import com.google.gson.annotations.SerializedName

/**
 * Every property has a default, so absent keys stay zero or an empty floor.
 */
data class Entrance(
    @SerializedName("no")
    var no: Int = 0,
    @SerializedName("x")
    var x: Double = 0.0,
    @SerializedName("y")
    var y: Double = 0.0,
    @SerializedName("bearing")
    var bearing: Float = 0f,
    @SerializedName("xEnter")
    var xEnter: Double = 0.0,
    @SerializedName("yEnter")
    var yEnter: Double = 0.0,
    @SerializedName("floor")
    var floor: String = ""
)
