/*
 * Orders voice guide items by ascending distFromStart, so sorting with it puts the item nearest
 * the start first.
 */
package com.brisavik.knsdk.guidance.knguidance

import com.brisavik.knsdk.task.VoiceGuideItem
import java.util.Comparator

internal class DistanceComparator : Comparator<VoiceGuideItem> {
	override fun compare(v1: VoiceGuideItem, v2: VoiceGuideItem): Int {
		return compareValues(v1.distFromStart, v2.distFromStart)
	}
}
