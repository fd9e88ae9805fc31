/*
 * Wraps a single signedUrl string read from JSON, empty by default.
 */
package com.brisavik.location.library.datalayer.repository.remote.model

import com.google.gson.annotations.SerializedName

data class SignedTenthURLResponse(
    @SerializedName("signedUrl")
    var signedUrl: String = "",
)
