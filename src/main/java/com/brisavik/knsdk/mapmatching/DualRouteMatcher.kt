/*
 * Follows each GPS fix against a primary route and, optionally, a secondary route that splits off
 * and later rejoins it, and decides which of the two the driver is on. The constructor builds one
 * matcher per route and calls computeDivergence, which either finds the split stretch on each
 * route or drops the secondary. Each match call feeds the fix to both matchers. Inside or past the
 * split, it moves switchCounter toward the primary (positive) or the secondary (negative), and at
 * the limits it keeps one route, promotes the other, or swaps them. Every change of routes reruns
 * computeDivergence, because the ranges are positions in each route's own links list.
 */
package com.brisavik.knsdk.mapmatching

import com.brisavik.knsdk.common.gps.KNGPSData
import com.brisavik.knsdk.download2.IntSection
import com.brisavik.knsdk.guidance.knroutecontainer.KNMapMatchingSt
import com.brisavik.knsdk.guidance.knroutecontainer.KNRouteContainerMatchingResult
import com.brisavik.knsdk.route.RouteLink
import com.brisavik.knsdk.trip.kntrip.knroute.KNRoute

/**
 * The tracker is read only for its segments while the matchers are built and is not kept, so
 * clones get matchers built without it.
 */
class DualRouteMatcher(primaryRoute: KNRoute, secondaryRoute: KNRoute?, tracker: RouteTracker?) : RouteMatcher(), Cloneable {
    constructor(primaryRoute: KNRoute, secondaryRoute: KNRoute?) : this(primaryRoute, secondaryRoute, null)

    /**
     * Limit for switchCounter. A tenth of it (10) is the step per trusted-versus-untrusted fix,
     * and one past it (101) forces an immediate decision.
     */
    private val kNMapMatching_RouteSwitchThreshold = 100
    var primaryRoute: KNRoute = primaryRoute
    var primaryMatcher: RouteMapMatcher2 = RouteMapMatcher2(primaryRoute, tracker?.segments)
    /**
     * Split stretch on the primary route as inclusive [from, to] positions in its links list; it
     * is null whenever there is no secondary route.
     */
    var primaryRange: IntSection? = null
    var secondaryRange: IntSection? = null

    /**
     * Declared above the init block so its null initializer runs first; moved below init, it would
     * wipe the value init assigns.
     */
    var secondaryRoute: KNRoute? = null
    var secondaryMatcher: RouteMapMatcher2? = null
    /**
     * Running vote between the routes: positive leans toward the primary, negative toward the
     * secondary. It is reset to 0 whenever match changes the routes.
     */
    var switchCounter = 0

    init {
        if (secondaryRoute != null) {
            this.secondaryRoute = secondaryRoute
            this.secondaryMatcher = RouteMapMatcher2(secondaryRoute, tracker?.segments)
            // May set secondaryRoute and secondaryMatcher back to null if the routes never split
            // or never rejoin.
            computeDivergence()
        } else {
            this.secondaryRoute = null
            this.secondaryMatcher = null
        }
    }

    override fun match(aGpsData: KNGPSData): KNRouteContainerMatchingResult {
        var ret = KNRouteContainerMatchingResult.KNRouteContainerMatchingResult_MatchingUnChanged

        // Fixes with indoor location info are not matched at all and report MatchingUnChanged.
        if (aGpsData.indoorLocInfo == null) {
            if (secondaryRoute != null) {
                val pair = primaryMatcher.match(aGpsData)
                val resultFirst = pair.first
                val changedFirst = pair.second
                // Both matchers see every fix so the secondary stays in step; only the primary's
                // change flag decides MatchingChanged.
                val pairSecond = secondaryMatcher!!.match(aGpsData)
                val resultSecond = pairSecond.first
                val changedSecond = pairSecond.second
                if (changedFirst) {
                    ret = KNRouteContainerMatchingResult.KNRouteContainerMatchingResult_MatchingChanged
                }
                // The route choice is revisited only on origin fixes where at least one matcher
                // reported a change.
                if (aGpsData.isOrigin && (changedFirst || changedSecond)) {
                    // 0: a match lies inside its divergent range, 1: both matches are past it, -1: otherwise
                    val firstRange = primaryRange
                    val secondRange = secondaryRange
                    // Bounds are inclusive. Being before both ranges, or having no ranges, gives
                    // -1 and leaves the counter alone.
                    val compare = if (firstRange != null && secondRange != null) {
                        if (resultFirst.electRouteDist >= firstRange.from && resultFirst.electRouteDist <= firstRange.to) {
                            0
                        } else if (resultSecond.electRouteDist >= secondRange.from && resultSecond.electRouteDist <= secondRange.to) {
                            0
                        } else if (resultFirst.electRouteDist > firstRange.to && resultSecond.electRouteDist > secondRange.to) {
                            1
                        } else {
                            -1
                        }
                    } else {
                        -1
                    }
                    if (compare >= 0) {
                        if (compare == 0) {
                            val stFirst = resultFirst.matchingSt
                            val stSecond = resultSecond.matchingSt
                            // Equal statuses on both routes carry no evidence, so the counter
                            // stays put.
                            if (stFirst != stSecond) {
                                val outOfRoute: KNMapMatchingSt = KNMapMatchingSt.KNMapMatchingSt_OutOfRoute
                                if (stFirst != outOfRoute && stSecond == outOfRoute) {
                                    // The primary is matched while the secondary is out of route,
                                    // so 101 selects the primary at once, whatever the earlier
                                    // count was.
                                    switchCounter = 101
                                } else if (stFirst == outOfRoute && stSecond != outOfRoute) {
                                    switchCounter = -101
                                } else {
                                    val trusted: KNMapMatchingSt = KNMapMatchingSt.KNMapMatchingSt_Trusted
                                    if (stFirst == trusted && stSecond != trusted) {
                                        // Steps by 10, capped at 100; for example, from 0, ten
                                        // fixes with only the primary trusted reach 100. Exactly
                                        // +100 matches no branch below, so both routes are kept
                                        // until an out-of-route verdict or passing the split sets
                                        // 101.
                                        switchCounter = Math.min(kNMapMatching_RouteSwitchThreshold, switchCounter + kNMapMatching_RouteSwitchThreshold / 10)
                                    } else if (stFirst != trusted && stSecond == trusted) {
                                        // Mirror step down to -100; reaching exactly -100 swaps
                                        // the routes below.
                                        switchCounter = Math.max(-kNMapMatching_RouteSwitchThreshold, switchCounter - kNMapMatching_RouteSwitchThreshold / 10)
                                    }
                                }
                            }
                        } else {
                            // Both matches are past their ranges without a decision, so the
                            // primary wins.
                            switchCounter = kNMapMatching_RouteSwitchThreshold + 1
                        }
                        if (Math.abs(switchCounter) >= kNMapMatching_RouteSwitchThreshold) {
                            if (switchCounter == kNMapMatching_RouteSwitchThreshold + 1) {
                                ret = KNRouteContainerMatchingResult.KNRouteContainerMatchingResult_RouteSelected
                                // Keeping the primary discards the secondary, and
                                // computeDivergence then clears both ranges.
                                secondaryRoute = null
                                secondaryMatcher = null
                                switchCounter = 0
                                computeDivergence()
                            } else {
                                if (switchCounter == -(kNMapMatching_RouteSwitchThreshold + 1)) {
                                    ret = KNRouteContainerMatchingResult.KNRouteContainerMatchingResult_RouteChanged
                                    // The primary is out of route while the secondary is matched:
                                    // the secondary replaces it and the old primary is dropped.
                                    this.primaryRoute = secondaryRoute!!
                                    this.primaryMatcher = secondaryMatcher!!
                                    secondaryRoute = null
                                    secondaryMatcher = null
                                    switchCounter = 0
                                    computeDivergence()
                                    return ret
                                }
                                // Only the stepped vote lands on exactly -100. The routes trade
                                // places and both stay tracked, with ranges recomputed by
                                // swapRoutes.
                                if (switchCounter == -kNMapMatching_RouteSwitchThreshold) {
                                    ret = KNRouteContainerMatchingResult.KNRouteContainerMatchingResult_RouteChanged
                                    this.switchCounter = 0
                                    swapRoutes()
                                    return ret
                                }
                            }
                        }
                    }
                }
            } else {
                // Single-route case: only the primary matcher runs and no switching happens.
                val pair = primaryMatcher.match(aGpsData)
                val matchingResultFirst = pair.first
                val flag = pair.second
                if (flag) {
                    ret = KNRouteContainerMatchingResult.KNRouteContainerMatchingResult_MatchingChanged
                }
            }
        }
        return ret
    }

    /**
     * Returns a new instance over the current routes with newly built matchers, a zero counter and
     * recomputed ranges; tracker segments are not carried over.
     */
    public override fun clone(): Any {
        return DualRouteMatcher(primaryRoute, secondaryRoute, null)
    }

    /**
     * Returns false and changes nothing when there is no secondary route. It does not reset
     * switchCounter.
     */
    fun swapRoutes(): Boolean {
        if (secondaryRoute != null) {
            val s = primaryRoute
            val sm = primaryMatcher
            primaryRoute = secondaryRoute!!
            primaryMatcher = secondaryMatcher!!
            secondaryRoute = s
            secondaryMatcher = sm
            computeDivergence()
            return true
        }
        return false
    }

    // Finds the link ranges where the two routes split until they rejoin; drops the secondary route if none is found.
    fun computeDivergence() {
        // Old ranges are cleared first so every early exit below leaves them null.
        if (primaryRange != null) {
            primaryRange = null
        }
        if (secondaryRange != null) {
            secondaryRange = null
        }
        if (secondaryRoute != null) {
            val firstSize = primaryRoute.links!!.size
            val secondSize = secondaryRoute!!.links!!.size
            // i is the shorter route's link count and j the longer's.
            var i = Math.min(firstSize, secondSize)
            var j = Math.max(firstSize, secondSize)
            val firstLinks = primaryRoute.links!!
            val secondLinks = secondaryRoute!!.links!!
            var d = 0
            // Walks the shared prefix to the first index whose link IDs differ. If the shorter
            // route runs out first, including when it is empty, d becomes -1 and the secondary is
            // dropped at the end.
            while (true) {
                if (d >= i) {
                    d = -1
                    break
                }
                if (firstLinks[d].linkId != secondLinks[d].linkId) break
                d++
            }
            if (d >= 0) {
                // Both ranges start at the split index; -1 as the end marks that no rejoin has
                // been found yet.
                val rangeFirst = IntSection(d, -1)
                val rangeSecond = IntSection(d, -1)
                var link1: RouteLink?
                var link2: RouteLink?
                val links1 = LinkedHashMap<Long, RouteLink>()
                val links2 = LinkedHashMap<Long, RouteLink>()
                // From the link after the split, records each route's links by ID and stops at the
                // first link one route reaches that the other has already passed; each range ends
                // just before that shared link. For example, primary A B C D and secondary A X Y C
                // D split at 1; at index 3 the secondary's C was already seen on the primary,
                // giving primary [1,1] and secondary [1,2].
                while (++d < j) {
                    if (d < firstSize) {
                        link1 = firstLinks[d]
                        links1[link1.linkId] = link1
                    } else {
                        link1 = null
                    }
                    if (d < secondSize) {
                        link2 = secondLinks[d]
                        links2[link2.linkId] = link2
                    } else {
                        link2 = null
                    }
                    if (link1 != null && links2[link1.linkId] != null) {
                        rangeFirst.to = firstLinks.indexOf(link1) - 1
                        rangeSecond.to = secondLinks.indexOf(links2[link1.linkId]!!) - 1
                        break
                    }
                    if (link2 != null && links1[link2.linkId] != null) {
                        rangeFirst.to = firstLinks.indexOf(links1[link2.linkId]!!) - 1
                        rangeSecond.to = secondLinks.indexOf(link2) - 1
                        break
                    }
                }
                // Drops the secondary when no rejoin was found (to stays -1) or when a computed
                // end falls outside either route.
                if (rangeFirst.to < rangeFirst.from || rangeSecond.to < rangeSecond.from || rangeFirst.from < 0 || rangeSecond.from < 0 || rangeFirst.to >= primaryRoute.links!!.size || rangeSecond.to >= secondaryRoute!!.links!!.size) {
                    secondaryRoute = null
                    secondaryMatcher = null
                    return
                }
                this.primaryRange = rangeFirst
                this.secondaryRange = rangeSecond
                return
            }
            this.secondaryRoute = null
            this.secondaryMatcher = null
        }
    }

    /**
     * Hands out the live primary matcher. A route change replaces that object, so a held reference
     * can go stale.
     */
    fun getPrimaryMatcherRef(): RouteMapMatcher2 {
        return primaryMatcher
    }

    /**
     * Lists the primary first, then the secondary when one is still tracked.
     */
    fun getRoutes(): List<KNRoute> {
        val secondary = secondaryRoute
        if (secondary != null) {
            return listOf(primaryRoute, secondary)
        }
        return listOf(primaryRoute)
    }
}
