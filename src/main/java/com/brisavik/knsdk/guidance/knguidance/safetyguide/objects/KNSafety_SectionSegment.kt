/*
 * Segment-route section that computes everything at construction: the cutline from the entry time
 * and total length, then average speed, seconds to the cutline and remaining distance from the
 * distance already passed, using the same formulas as setSectionInfoWithPassedDist.
 */
package com.brisavik.knsdk.guidance.knguidance.safetyguide.objects

import com.brisavik.knsdk.codec.CalendarUtils
import com.brisavik.knsdk.common.util.IntPoint
import com.brisavik.knsdk.guidance.knguidance.common.KNLocation
import java.util.Calendar
import java.util.Locale

class KNSafety_SectionSegment : KNSafety_Section {

    internal constructor(
        anInTime: Calendar,
        aCode: KNSafetyCode,
        aSafetyId: Int,
        aSpeedLimit: Int,
        aTotalLength: Int,
        aPassedDist: Int
    ) : super(KNLocation(IntPoint(-1, -1), -1, -1), aCode, aSafetyId, aSpeedLimit, 0) {

        // The super call gets a KNLocation made of -1 values, so inTime and the outTime derived
        // from it are both replaced below.
        sectionType = KNSafetySectionType.KNSafetySectionTypeSegmentRoute

        inTime = anInTime

        /* out time 계산 */
        val realLength: Double = (aTotalLength - 0).toDouble()

        val speedLimit_mps = speedLimit * 1000.0 / 3600.0 /* meter / second */
        val realDuration = realLength / speedLimit_mps

        // outTime must be set before remainTimeToCutline, which measures against it.
        outTime = Calendar.getInstance(Locale.getDefault())
        outTime.setTimeInMillis(
            inTime.getTimeInMillis() + (realDuration * 1000).toLong()
        )

        /* section 속도 계산 */
        val currentTime = Calendar.getInstance(Locale.getDefault())

        val realLength2 = (aPassedDist - 0).toDouble()
        val realDuration2 = (CalendarUtils.diffSeconds(currentTime, inTime) - 0).toDouble()
        sectionAvrSpeed = (realLength2 / 1000 / (realDuration2 / 3600)).toInt()

        /* cutline과 남은 시간 계산 */
        remainTimeToCutline =
            CalendarUtils.diffSeconds(outTime, Calendar.getInstance(Locale.getDefault())).toInt()

        /* remain dist */
        remainDist = aTotalLength - aPassedDist
    }

    /**
     * Public read of the internal remainDist, which is aTotalLength minus aPassedDist.
     */
    fun getRemainDist(): Int {
        return remainDist
    }

    override fun safetyType(): KNSafetyType {
        return KNSafetyType.KNSafetyType_Section
    }


}
