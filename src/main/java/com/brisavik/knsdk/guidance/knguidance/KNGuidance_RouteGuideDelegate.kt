/*
 * Receives each new route guide that a KNGuidance publishes.
 */
package com.brisavik.knsdk.guidance.knguidance

import com.brisavik.knsdk.guidance.knguidance.routeguide.KNGuide_Route

interface KNGuidance_RouteGuideDelegate {
	fun guidanceDidUpdateRouteGuide(aGuidance: KNGuidance, aRouteGuide: KNGuide_Route)
}
