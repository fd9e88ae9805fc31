/*
 * Groups the motion activity, rapid change and sensor configs under one Gson-mapped object.
 */
package com.brisavik.location.library.datalayer.repository.remote.model

import com.google.gson.annotations.SerializedName

/**
 * Each nested field starts as a new instance, so a missing JSON section leaves that class's own
 * defaults instead of null.
 */
data class EventConfig(

    @SerializedName("motionActivityConfig")
    var motionActivityConfig: MotionActivityConfig = MotionActivityConfig(),

    @SerializedName("rapidChangeConfig")
    var rapidChangeConfig: RapidChangeConfig = RapidChangeConfig(),

    @SerializedName("sensorConfig")
    var sensorConfig: SensorConfig = SensorConfig()
)
