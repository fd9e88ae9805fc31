/*
 * Holds one LTE cell reading: ci, rsrp, earfcn and pci. Each field is mapped to a Gson JSON key
 * and defaults to zero, so the class can be built with no arguments.
 */
package com.brisavik.location.library.datalayer.datasource.local.model

import com.google.gson.annotations.SerializedName

data class Lte(
    @SerializedName("ci")
    var ci: Long = 0,
    @SerializedName("rsrp")
    var rsrp: Double = 0.0,
    @SerializedName("earfcn")
    var earfcn: Int = 0,
    @SerializedName("pci")
    var pci: Int = 0,
) {
    override fun toString(): String {
        return "Lte(ci=$ci, rsrp=$rsrp, earfcn=$earfcn, pci=$pci)"
    }

    override fun hashCode(): Int {
        var result = ci.hashCode()
        result = 31 * result + rsrp.hashCode()
        result = 31 * result + earfcn.hashCode()
        result = 31 * result + pci.hashCode()
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Lte) return false

        if (ci != other.ci) return false
        // compareTo is used instead of ==, so a NaN rsrp equals another NaN. Also 0.0 and -0.0
        // count as different, which matches Double.hashCode above.
        if (rsrp.compareTo(other.rsrp) != 0) return false
        if (earfcn != other.earfcn) return false
        if (pci != other.pci) return false

        return true
    }

}
