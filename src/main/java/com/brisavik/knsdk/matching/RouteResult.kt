/*
 * Carries the links found on a route and its distance; failed searches carry null links.
 */
package com.brisavik.knsdk.matching

import com.brisavik.knsdk.link.LinkGeometry

data class RouteResult(val links: List<LinkGeometry>?, val dist: Int) {
    override fun toString(): String {
        return "KNNetworkLinkRouterResult(linksOnRoute=$links, dist=$dist)"
    }
}
