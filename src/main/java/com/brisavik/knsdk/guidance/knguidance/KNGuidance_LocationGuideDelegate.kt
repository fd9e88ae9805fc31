/*
 * Receives each new location guide that a KNGuidance publishes.
 */
package com.brisavik.knsdk.guidance.knguidance

import com.brisavik.knsdk.guidance.knguidance.locationguide.KNGuide_Location

interface KNGuidance_LocationGuideDelegate {
	fun guidanceDidUpdateLocation(aGuidance: KNGuidance, aLocationGuide: KNGuide_Location)
}
