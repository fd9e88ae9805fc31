/*
 * A point in three dimensions, serialized as x, y and z, starting at the origin.
 */
package com.brisavik.location.library.datalayer.repository.remote.model

import com.google.gson.annotations.SerializedName

data class Coordinate3(
    @SerializedName("x")
    var x: Double = 0.0,
    @SerializedName("y")
    var y: Double = 0.0,
    @SerializedName("z")
    var z: Double = 0.0
)
