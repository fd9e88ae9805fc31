/*
 * Checks the formatting helpers at their range edges. Kilometre texts drop digits rather than
 * round them: 1299 m gives "1.2 km" and 15800 m gives "15 km". roundOfDist rounds 1235 up to 1240,
 * and 125 minutes read as 2 hours 5 minutes.
 */
package com.brisavik.knsdk.ui.utils

import org.junit.Assert.assertEquals
import org.junit.Test

/** The distance, time and toll texts that the route info, bottom bar and popups show. */
class DriveUtilsTest {
    @Test
    fun distancesTimesAndCostsAreWrittenByRange() {
        assertEquals("800 m", getKNDistStr(800))
        assertEquals("1.2 km", getKNDistStr(1299))
        assertEquals("15 km", getKNDistStr(15800))
        assertEquals("2.3km", getKNDistStrNotSpacing(2350))
        assertEquals(1240, roundOfDist(1235))
        assertEquals("1분 미만", getKNTimeStr(0))
        assertEquals("2시간 5분", getKNTimeStr(125))
        assertEquals("800원", getKNCostStr(800))
        assertEquals("12,345원", getKNCostStr(12345))
    }
}
