/*
 * Immutable pairing of a route priority with its display name. equals and hashCode both use the
 * two fields, so two pairs match only when the priority and the name are both equal. toString
 * prints the fields under a routeOption label.
 */
package com.brisavik.knsdk.dialog

import com.brisavik.knsdk.KNRoutePriority

internal data class RouteOptionPair(
    val rOption: KNRoutePriority,
    val rOption_name: String
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RouteOptionPair) return false

        if (rOption != other.rOption) return false
        if (rOption_name != other.rOption_name) return false

        return true
    }

    override fun hashCode(): Int {
        var result = rOption.hashCode()
        result = 31 * result + rOption_name.hashCode()
        return result
    }

    override fun toString(): String {
        return "routeOption(rOption=$rOption, rOption_name=$rOption_name)"
    }
}
