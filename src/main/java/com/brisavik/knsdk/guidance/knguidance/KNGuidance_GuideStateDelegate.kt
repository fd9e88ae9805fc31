/*
 * Declares the callbacks a listener implements to learn of guidance state changes: a guide
 * starting or ending, leaving the route, route checks and their outcomes, and updated routes.
 */
package com.brisavik.knsdk.guidance.knguidance

import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.guidance.knguidance.common.KNLocation
import com.brisavik.knsdk.guidance.knguidance.routeguide.objects.KNMultiRouteInfo
import com.brisavik.knsdk.trip.kntrip.knroute.KNRoute

interface KNGuidance_GuideStateDelegate {
	fun guidanceCheckingRouteChange(aGuidance: KNGuidance)

	fun guidanceDidUpdateIndoorRoute(aGuidance: KNGuidance, aRoute: KNRoute)

	fun guidanceDidUpdateRoutes(aGuidance: KNGuidance, aRoutes: List<KNRoute>, aMultiRouteInfo: KNMultiRouteInfo?)

	fun guidanceGuideEnded(aGuidance: KNGuidance)

	fun guidanceGuideStarted(aGuidance: KNGuidance)

	fun guidanceOutOfRoute(aGuidance: KNGuidance)

	/**
	 * Carries both the old and the new route, each with its location, plus the reason, so a
	 * listener can compare before and after.
	 */
	fun guidanceRouteChanged(
		aGuidance: KNGuidance,
		aFromRoute: KNRoute,
		aFromLocation: KNLocation,
		aToRoute: KNRoute,
		aToLocation: KNLocation,
		aChangeReason: KNGuideRouteChangeReason
	)

	fun guidanceRouteUnchanged(aGuidance: KNGuidance)

	/**
	 * Unlike guidanceRouteUnchanged, this also passes the error that kept the current route.
	 */
	fun guidanceRouteUnchangedWithError(aGuidnace: KNGuidance, aError: KNError)
}
