/*
 * Models a bus lane span between two locations with time windows, and keeps a usable flag that
 * checkUsable recomputes against the current time; init runs it once, so usable is set before its
 * first read.
 */
package com.brisavik.knsdk.guidance.knguidance.routeguide.objects

import com.brisavik.knsdk.codec.CalendarUtils
import com.brisavik.knsdk.guidance.knguidance.common.KNLocation
import java.util.Calendar
import java.util.Locale

class KNBusLane(val timeInfos : List<Map<String?, Calendar?>>?, val fromLocation : KNLocation, val toLocation : KNLocation) {
    var usable: Boolean = false

    init {
        this.checkUsable()
    }

    // usable이 변경되었는지 반환함.
    fun checkUsable(): Boolean {
        // Stays usable unless some window has diffSeconds positive against start and negative
        // against end; null timeInfos means usable.
        var newUsable = true
        val currentTime = Calendar.getInstance(Locale.getDefault())
        if(timeInfos != null) {
            for (timeInfo in timeInfos) {
                // Each map must hold a non-null "start" entry, and a non-null "end" entry whenever
                // the start test passes.
                val timeStart = timeInfo["start"]!!
                val timeEnd = timeInfo["end"]

                if(CalendarUtils.diffSeconds(currentTime, timeStart).toDouble() > 0 &&
                    CalendarUtils.diffSeconds(currentTime, timeEnd!!).toDouble() < 0) {
                    newUsable = false
                    break
                }
            }
        }

        val shouldNotify = (newUsable != usable)
        usable = newUsable
        return shouldNotify
    }

    fun description(): String {
        return "KNBusLane usable : $usable, (${fromLocation.linkIdx}, ${toLocation.linkIdx})"
    }
}
