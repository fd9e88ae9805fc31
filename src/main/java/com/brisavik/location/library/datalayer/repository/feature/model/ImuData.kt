/*
 * Gson-mapped sample holding an integer dt and three float components x, y and z; all default to
 * zero, and internal limits use to this module.
 */
package com.brisavik.location.library.datalayer.repository.feature.model

import com.google.gson.annotations.SerializedName

internal data class ImuData(
    @SerializedName("dt")
    var dt: Int = 0,
    @SerializedName("x")
    var x: Float = 0f,
    @SerializedName("y")
    var y: Float = 0f,
    @SerializedName("z")
    var z: Float = 0f
)
