/*
 * Groups the Lte readings taken at one timestamp for one networkOperator, stored as an Int. Gson
 * keys are set per field, and ltes may be null.
 */
package com.brisavik.location.library.datalayer.datasource.local.model

import com.google.gson.annotations.SerializedName
import java.util.ArrayList

data class LteInfo(
    @SerializedName("timestamp")
    var timestamp: Long = 0L,
    @SerializedName("networkOperator")
    var networkOperator: Int = 0,
    @SerializedName("ltes")
    var ltes: ArrayList<Lte>? = null,
) {
    override fun toString(): String {
        return "LteInfo(timestamp=$timestamp, networkOperator=$networkOperator, ltes=$ltes)"
    }

    override fun hashCode(): Int {
        var result = timestamp.hashCode()
        result = 31 * result + networkOperator.hashCode()
        // A null list hashes as 0, so a null list and an empty list usually give different hashes.
        result = 31 * result + (ltes?.hashCode() ?: 0)
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LteInfo) return false

        if (timestamp != other.timestamp) return false
        if (networkOperator != other.networkOperator) return false
        // Lists are compared element by element with Lte.equals. A null list equals only another
        // null list, never an empty one.
        if (ltes != other.ltes) return false

        return true
    }
}
