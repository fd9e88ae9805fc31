/*
 * Holds device and app details that Gson writes under the given JSON keys; unset strings default
 * to empty and telecomCode to 99.
 */
package com.brisavik.location.library.api

import com.google.gson.annotations.SerializedName

data class DeviceInfo(
    @SerializedName("sdkVersion") var sdkVersion: String = "",
    @SerializedName("appId") var appId: String = "",
    @SerializedName("osType") var osType: String = "",
    @SerializedName("osVersion") var osVersion: String = "",
    @SerializedName("model") var model: String = "",
    @SerializedName("telecomCode") var telecomCode: Int = 99,
)
