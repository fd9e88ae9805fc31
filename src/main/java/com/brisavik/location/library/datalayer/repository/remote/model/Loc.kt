/*
 * Single location sample with a timestamp, position, accuracy and speed; accuracy and speed are
 * held as Int, and any absent key decodes as zero.
 */
package com.brisavik.location.library.datalayer.repository.remote.model

import com.google.gson.annotations.SerializedName

data class Loc(
    @SerializedName("time")
    var time: Long = 0,
    @SerializedName("latitude")
    var latitude: Double = 0.0,
    @SerializedName("longitude")
    var longitude: Double = 0.0,
    @SerializedName("accuracy")
    var accuracy: Int = 0,
    @SerializedName("speed")
    var speed: Int = 0,
)
