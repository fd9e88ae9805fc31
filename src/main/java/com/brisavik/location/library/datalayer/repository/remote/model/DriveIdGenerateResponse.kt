/*
 * Returns the generated driveId together with transId and userId. driveId is non-null, unlike the
 * nullable transId and userId.
 */
package com.brisavik.location.library.datalayer.repository.remote.model

import com.google.gson.annotations.SerializedName

data class DriveIdGenerateResponse(
    @SerializedName("transId")
    var transId: String? = null,
    @SerializedName("userId")
    var userId: String? = null,
    @SerializedName("driveId")
    var driveId: String = ""
)
