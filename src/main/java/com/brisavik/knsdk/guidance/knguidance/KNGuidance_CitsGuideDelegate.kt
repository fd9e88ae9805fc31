/*
 * Receives each new CITS guide that a KNGuidance publishes.
 */
package com.brisavik.knsdk.guidance.knguidance

import com.brisavik.knsdk.guidance.knguidance.citsguide.KNGuide_Cits

interface KNGuidance_CitsGuideDelegate {
	fun didUpdateCitsGuide(aGuidance: KNGuidance, aCitsGuide: KNGuide_Cits)
}
