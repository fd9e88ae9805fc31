/*
 * Models a speed-checked road section: from an entry time and the section length at the speed
 * limit it works out a cutline time (outTime), and setSectionInfoWithPassedDist later fills in
 * average speed, seconds left to that cutline and remaining distance, which setViolationWithSpeed
 * then judges.
 */
package com.brisavik.knsdk.guidance.knguidance.safetyguide.objects

import com.brisavik.knsdk.codec.CalendarUtils
import com.brisavik.knsdk.guidance.knguidance.common.KNLocation
import java.util.Calendar
import java.util.Locale

open class KNSafety_Section : KNSafety_Camera {
    internal var remainDist: Int = 0
    var sectionAvrSpeed: Int = 0
    var remainTimeToCutline: Int = 0
    /**
     * Entry time defaults to the moment the object is built; the copy constructor and subclasses
     * replace it.
     */
    internal var inTime = Calendar.getInstance(Locale.getDefault())
    internal var outTime: Calendar
    private var inDistFromS: Int = 0
    var sectionType: KNSafetySectionType

    internal constructor(
        aLocation: KNLocation,
        aCode: KNSafetyCode,
        aSafetyId: Int,
        aSpeedLimit: Int,
        aInDistFromS: Int
    ) : super(aLocation, aCode, aSafetyId, aSpeedLimit) {
        this.inDistFromS = aInDistFromS
        this.sectionType = KNSafetySectionType.KNSafetySectionTypeFullRoute

        outTime = Calendar.getInstance(Locale.getDefault())

        // Length is the gap between this location's distFromS and the entry point: distFromS 12000
        // with entry 2000 gives 10000 m, which at 100 km/h (about 27.78 m/s) takes 360 s, so
        // outTime is inTime plus 360000 ms.
        val length: Double = (location.distFromS - aInDistFromS + 0).toDouble()
        val speed_mps = speedLimit * 1000.0 / 3600 /* meter / second */
        val duration = length / speed_mps

        outTime.setTimeInMillis(
            inTime.getTimeInMillis() + (duration * 1000).toLong()
        )
    }

    internal constructor(
        aLocation: KNLocation,
        aSafety: KNSafety_Section,
        aSafetyId: Int
    ) : this(aLocation, aSafety.code, aSafetyId, aSafety.speedLimit, aSafety.inDistFromS) {
        // Keeps the entry the same length before the new location as before the old one: old
        // distFromS 5000 with entry 2000 and new distFromS 7000 give entry 4000; both times then
        // point at the other section's Calendar objects.
        this.inDistFromS =
            location.distFromS - (aSafety.location.distFromS - aSafety.inDistFromS)
        this.inTime = aSafety.inTime
        this.outTime = aSafety.outTime
        this.sectionType = KNSafetySectionType.KNSafetySectionTypeFullRoute
    }

    override fun safetyType(): KNSafetyType {
        return KNSafetyType.KNSafetyType_Section
    }

    internal fun setSectionInfoWithPassedDist(
        aPassedDist: Int,
        aTotalDist: Int,
        anInTime: Calendar
    ) {
        val currentTime = Calendar.getInstance(Locale.getDefault())

        val realLength = (aPassedDist - 0).toDouble()
        val realDuration = (CalendarUtils.diffSeconds(currentTime, anInTime) - 0).toDouble()
        // Metres over seconds scaled to km/h: 3000 m in 120 s gives 3 / (120 / 3600) = 90; zero
        // elapsed seconds makes the quotient infinite, which toInt clamps to Int.MAX_VALUE.
        this.sectionAvrSpeed = ((realLength / 1000) / (realDuration / 3600)).toInt()
        this.remainTimeToCutline =
            CalendarUtils.diffSeconds(this.outTime, Calendar.getInstance(Locale.getDefault()))
                .toInt()
        this.remainDist = aTotalDist - aPassedDist
    }

    override fun setViolationWithSpeed(aSpeed: Int) {
        // The verdict reads the stored section average, so setSectionInfoWithPassedDist must have
        // run for it to be current.
        this.onViolation = (this.sectionAvrSpeed > this.speedLimit)
    }

    override fun toString(): String {
        return "Section(" +
                code + ") : pos(" +
                location.pos.x + ", " + location.pos.y + "), limit(" +
                speedLimit + "), violation(" +
                onViolation + "), sectionAvrSpeed(" +
                sectionAvrSpeed + "), remainTimeToCutline(" +
                this.remainTimeToCutline
    }
}
