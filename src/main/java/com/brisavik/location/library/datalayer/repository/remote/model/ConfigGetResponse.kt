/*
 * Echoes transId, userId and driveId back alongside the returned Config. config is non-null and
 * starts as a default Config with version 1.
 */
package com.brisavik.location.library.datalayer.repository.remote.model

import com.google.gson.annotations.SerializedName

data class ConfigGetResponse(
    @SerializedName("transId")
    var transId: String? = null,
    @SerializedName("userId")
    var userId: String? = null,
    @SerializedName("driveId")
    var driveId: String? = null,
    @SerializedName("config")
    var config: Config = Config()
)
