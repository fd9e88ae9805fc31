/*
 * Holds the whole remote configuration as one Gson-mapped object. It groups event, SDK,
 * function-switch, fin and indoor settings under a version number that starts at 1.
 */
package com.brisavik.location.library.datalayer.repository.remote.model

import com.google.gson.annotations.SerializedName

data class Config(
    @SerializedName("version")
    var version: Long = 1L,
    @SerializedName("eventConfig")
    var eventConfig: EventConfig = EventConfig(),
    @SerializedName("sdkConfig")
    var sdkConfig: SdkConfig = SdkConfig(),
    @SerializedName("functionEnable")
    var functionEnable: FunctionEnable = FunctionEnable(),
    @SerializedName("finConfig")
    var finConfig: FinConfig = FinConfig(),
    @SerializedName("indoorConfig")
    var indoorConfig: IndoorConfig = IndoorConfig()
)
