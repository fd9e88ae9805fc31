/*
 * Gson response wrapper whose list stays null when the JSON lacks patternInfoList.
 */
package com.brisavik.location.library.datalayer.repository.remote.model

import com.google.gson.annotations.SerializedName

data class FinRegionResponse(
    @SerializedName("patternInfoList") var patternInfoList: MutableList<PatterInfo>? = null,
)
