/*
 * An immutable snapshot of progress through a section: distance passed, total distance, entry time
 * and the end point's safety id.
 */
package com.brisavik.knsdk.safety

import java.util.Calendar

internal data class SafetySectionLocationUpdate(val passedDist: Int, val totalDist: Int, val inTime: Calendar, val endPointSafetyId: Int) {
    override fun toString(): String {
        return "KNSafetySectionLocationUpdate(passedDist=$passedDist, totalDist=$totalDist, inTime=$inTime, endPointSafetyId=$endPointSafetyId)"
    }
}
