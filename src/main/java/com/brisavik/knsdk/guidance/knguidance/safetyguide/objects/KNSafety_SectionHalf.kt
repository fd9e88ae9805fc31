/*
 * Half-route section whose entry time comes from the caller and whose cutline is derived from a
 * total length rather than from the location's distance.
 */
package com.brisavik.knsdk.guidance.knguidance.safetyguide.objects

import com.brisavik.knsdk.guidance.knguidance.common.KNLocation
import java.util.Calendar
import java.util.Locale

class KNSafety_SectionHalf : KNSafety_Section {

    internal var totalLength: Int = 0

    internal constructor(
        aLocation: KNLocation,
        aCode: KNSafetyCode,
        aSafetyId: Int,
        aSpeedLimit: Int,
        anInTime: Calendar,
        aTotalLength: Int
    ) : super(aLocation, aCode, aSafetyId, aSpeedLimit, 0) {

        this.sectionType = KNSafetySectionType.KNSafetySectionTypeHalfRoute
        this.inTime = anInTime
        this.totalLength = aTotalLength

        // Replaces the outTime the super constructor derived from distFromS with one from
        // aTotalLength, e.g. 5000 m at 60 km/h is 300 s after anInTime.
        outTime = Calendar.getInstance(Locale.getDefault())

        val length: Double = (aTotalLength - 0).toDouble()
        val speed_mps = speedLimit * 1000.0 / 3600 /* meter / second */
        val duration = length / speed_mps
        outTime.setTimeInMillis(inTime.getTimeInMillis() + (duration * 1000).toLong())
    }

    override fun safetyType(): KNSafetyType {
        return KNSafetyType.KNSafetyType_Section
    }
}
