/*
 * Gson model linking a provider to a region, with an optional floor map of string keys to strings.
 */
package com.brisavik.location.library.datalayer.repository.remote.model

import com.google.gson.annotations.SerializedName

/**
 * When keys are missing, both ids default to -1 and floorMap stays null, not empty.
 */
data class IndoorRegionProvider (

    @SerializedName("providerId")
    var providerId: Int = -1,

    @SerializedName("regionId")
    var regionId: Int = -1,

    @SerializedName("providerRegionId")
    var providerRegionId: String = "",

    @SerializedName("floorMap")
    var floorMap: Map<String, String>? = null
)
