/*
 * Pairs a millisecond timestamp with a GnssStatus snapshot as one value. Equality and hashing
 * cover both fields, so two instances match only when both the time and the status are equal.
 */
package com.brisavik.location.library.datalayer.datasource.local.model

import android.location.GnssStatus

data class GnssInfo(
    var msTime: Long,
    var gnssStatus: GnssStatus
){
    override fun toString(): String {
        return "GnssInfo(msTime=$msTime, gnssStatus=$gnssStatus)"
    }

    override fun hashCode(): Int {
        var result = msTime.hashCode()
        result = 31 * result + gnssStatus.hashCode()
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GnssInfo) return false

        if (msTime != other.msTime) return false
        // The status is compared through GnssStatus's own equals, so the result depends on how
        // that class defines equality.
        if (gnssStatus != other.gnssStatus) return false

        return true
    }
}
