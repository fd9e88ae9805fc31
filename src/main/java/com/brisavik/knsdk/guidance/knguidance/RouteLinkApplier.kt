/*
 * Merges route-link data from a server response into the routes currently under guidance. It reads
 * the JSON "routes" array and, for each item with code "0000", compares its drkey with the primary
 * and then the secondary route's drkey. On a match it Base64-decodes "byteRouteLink" and merges it
 * into that route. When a merged primary exists, it builds a new DualRouteMatcher, matches the
 * current GPS fix, re-initializes guidance and posts the updated route list to the delegate on the
 * main looper. The ETA refresh interval is reset at the end on every path.
 */
package com.brisavik.knsdk.guidance.knguidance

import android.os.Handler
import android.os.Looper
import com.brisavik.knsdk.codec.Base64Utils
import com.brisavik.knsdk.codec.JsonUtils2
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.guidance.knguidance.routeguide.objects.KNMultiRouteInfo
import com.brisavik.knsdk.mapmatching.DualRouteMatcher
import com.brisavik.knsdk.mapmatching.RouteTracker
import com.brisavik.knsdk.trip.kntrip.knroute.KNRoute

internal class RouteLinkApplier(
    private val error: KNError?,
    private val body: ByteArray?,
    private val guidance: KNDriveGuidance
) : Function0<Unit> {
    override fun invoke() {
        applyRouteLinks()
    }

    /**
     * An error, a missing or unparsable body, or no "routes" array skips the merge entirely.
     */
    private fun applyRouteLinks() {
        val driveGuidance = this.guidance
        if (this.error == null) {
            val data = this.body
            val json = if (data != null) JsonUtils2.bytesToJSONObject(data) else null
            val routesArray = json?.optJSONArray("routes")
            if (routesArray != null) {
                val responseCount = routesArray.length()
                var primaryMergeRoute: KNRoute? = null
                var secondaryMergeRoute: KNRoute? = null
                // Response routes are matched to the routes on guide by their drkey.
                for (index in 0 until responseCount) {
                    val routeItem = routesArray.getJSONObject(index)
                    // Items whose code is not "0000" are ignored.
                    if (routeItem.optString("code") == "0000") {
                        val returnedKey = routeItem.optString("drkey")
                        val primaryKey = driveGuidance.guidanceStatus
                            ?.primaryRoute
                            ?.drkey
                        // The primary key is checked first, so an item matching the primary never
                        // updates the secondary.
                        if (returnedKey == primaryKey) {
                            val encodedPayload = routeItem.optString("byteRouteLink")
                            val mergeBase = driveGuidance.guidanceStatus
                                ?.primaryRoute
                            // If several items match the same key, the last one processed wins.
                            primaryMergeRoute = mergeBase?.mergeRouteLink(
                                Base64Utils.decodeBase64(
                                    encodedPayload
                                )
                            )
                        } else {
                            val secondaryKey = routeItem.optString("drkey")
                            val secondaryReference = driveGuidance.guidanceStatus
                                ?.secondaryRoute
                                ?.drkey
                            if (secondaryKey == secondaryReference) {
                                val encodedPayload = routeItem.optString("byteRouteLink")
                                val mergeBase = driveGuidance.guidanceStatus
                                    ?.secondaryRoute
                                secondaryMergeRoute = mergeBase?.mergeRouteLink(
                                    Base64Utils.decodeBase64(
                                        encodedPayload
                                    )
                                )
                            }
                        }
                    }
                }
                // The secondary merge is applied only together with a primary merge; a response
                // that matches only the secondary changes nothing.
                if (primaryMergeRoute != null) {
                    val primaryRouteMatcher: RouteTracker? = driveGuidance.guidanceStatus?.primaryMatcher
                    // The previous primary RouteTracker is passed as the third argument, and
                    // secondaryMergeRoute may be null.
                    val routeMatcher = DualRouteMatcher(
                        primaryMergeRoute,
                        secondaryMergeRoute,
                        primaryRouteMatcher
                    )
                    // gpsData must be non-null; matching before initGuideWithRouteContainer gives
                    // the new container a current position.
                    val gpsData = driveGuidance.gpsData!!
                    routeMatcher.match(gpsData)
                    driveGuidance.initGuideWithRouteContainer(
                        routeMatcher,
                        false
                    )
                    driveGuidance.guideStateDelegate
                        ?.let { delegate ->
                            val routesOnGuide = driveGuidance.routesOnGuide!!
                            val multiRouteInfo = driveGuidance.multiRouteInfo
                            Handler(Looper.getMainLooper())
                                .post {
                                    notifyRoutesUpdated(
                                        delegate = delegate,
                                        guidance = driveGuidance,
                                        routesOnGuide = routesOnGuide,
                                        multiRouteInfo = multiRouteInfo
                                    )
                                }
                        }
                }
            }
        }
        // Runs whether or not anything was merged, including on error.
        driveGuidance.setEtaRefreshTimeInterval()
    }

    private companion object {
        /**
         * Passes the refreshed routes and multiRouteInfo to the delegate; it is called only on the
         * main thread.
         */
        private fun notifyRoutesUpdated(
            delegate: KNGuidance_GuideStateDelegate,
            guidance: KNDriveGuidance,
            routesOnGuide: List<KNRoute>,
            multiRouteInfo: KNMultiRouteInfo?
        ) {
            delegate.guidanceDidUpdateRoutes(
                guidance,
                routesOnGuide,
                multiRouteInfo
            )
        }
    }
}
