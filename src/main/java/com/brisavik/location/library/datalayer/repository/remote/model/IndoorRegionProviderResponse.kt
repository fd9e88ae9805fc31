/*
 * Gson response model. The JSON key "providers" fills indoorRegionProviders, and "zones" fills
 * zones. Either list stays null when its key is missing.
 */
package com.brisavik.location.library.datalayer.repository.remote.model

import com.google.gson.annotations.SerializedName

data class IndoorRegionProviderResponse (

    @SerializedName("providers")
    var indoorRegionProviders: List<IndoorRegionProvider>? = null,

    @SerializedName("zones")
    var zones: List<IndoorZone> ? = null
)
