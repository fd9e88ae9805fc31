/*
 * A snapshot read from a SafetyVoiceTracker when it is built; the position, the distance and the
 * pair id are not re-read afterwards.
 */
package com.brisavik.knsdk.link

import com.brisavik.knsdk.common.util.IntPoint
import com.brisavik.knsdk.safety.SafetyPoint
import com.brisavik.knsdk.safety.SafetySectionGroup

/**
 * One safety item ahead on the network links as section camera observation reads it: the safety
 * point, where it is and how far ahead (negative once passed), and for a section entry the id of
 * its exit point (-1 otherwise).
 */
internal class SafetySectionUpdate(aTracker: SafetyVoiceTracker) {
    val safety: SafetyPoint = aTracker.safetyData
    /**
     * distance is the to value of the tracker's section.
     */
    val location = Location(aTracker.safetyData.location.pos, aTracker.section.to)
    /**
     * Only a SafetySectionGroup with at least one group yields a pair id; a plain camera point,
     * for example, gives -1.
     */
    val endPointSafetyId: Int = (safety as? SafetySectionGroup)?.groups?.firstOrNull()?.pairSafetyId ?: -1

    class Location(val pos: IntPoint, val distance: Int)
}
