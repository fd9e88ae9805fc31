/*
 * Holds one step of a route search: the link reached, the step it came from, and the distance and
 * costs accumulated. Equality and hashing compare all five fields, and comparing parent recurses
 * up the whole chain, so two candidates are equal only if their ancestry is equal too; toString
 * prints the chain the same nested way.
 */
package com.brisavik.knsdk.matching

import com.brisavik.knsdk.link.LinkGeometry

data class RouteCandidate(
    val parent: RouteCandidate?,

    val link: LinkGeometry,

    val distFromStart: Int,

    val costFromStart: Int,

    val cost: Int
) {
    override fun hashCode(): Int {
        var result = parent?.hashCode() ?: 0
        result = 31 * result + link.hashCode()
        result = 31 * result + distFromStart
        result = 31 * result + costFromStart
        result = 31 * result + cost
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RouteCandidate) return false

        if (parent != other.parent) return false
        if (link != other.link) return false
        if (distFromStart != other.distFromStart) return false
        if (costFromStart != other.costFromStart) return false
        if (cost != other.cost) return false

        return true
    }

    override fun toString(): String =
        "KNNetworkLinkRouter_Candidate(parent=$parent, link=$link, distFromS=$distFromStart, costFromS=$costFromStart, cost=$cost)"
}
