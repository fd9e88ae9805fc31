/*
 * Holds a route link together with its distance from the start as an immutable value object.
 * Equality and the hash both combine the link and the distance, so two candidates on the same link
 * at different distances stay distinct in sets and maps.
 */
package com.brisavik.knsdk.matching

import com.brisavik.knsdk.link.LinkGeometry
import com.brisavik.knsdk.link.SafetyRouteLink

internal class LinkCandidate(link: SafetyRouteLink, distFromStart: Int) {
    val link: LinkGeometry
    val distFromStart: Int

    init {
        this.link = link
        this.distFromStart = distFromStart
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LinkCandidate) return false
        if (link != other.link) return false
        return distFromStart == other.distFromStart
    }

    override fun hashCode(): Int {
        var result: Int = link.hashCode()
        result = result * 31 + distFromStart.hashCode()
        return result
    }

    override fun toString(): String {
        return "KNNetworkLinkLoader_Candidate(link=" + link + ", distFromS=" + distFromStart + ")"
    }
}
