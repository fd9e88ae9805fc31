/*
 * Holds one string, tmp, empty by default; with no @SerializedName, Gson matches it to a JSON key
 * named tmp.
 */
package com.brisavik.location.library.datalayer.repository.remote.model

data class LogUploadSignedTenthURLResponse(
    var tmp: String = ""
)
