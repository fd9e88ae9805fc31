/*
 * Response wrapper that holds the list of indoor regions decoded from the JSON payload.
 */
package com.brisavik.location.library.datalayer.repository.remote.model

import com.google.gson.annotations.SerializedName

data class IndoorRegionResponseV3(
    @SerializedName("regions")
    var regions: List<IndoorRegions>? = null,
)
