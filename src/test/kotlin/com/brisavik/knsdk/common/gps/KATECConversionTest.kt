/*
 * Round-trips a WGS84 position through KATEC and checks the bounds of the KATEC validity test.
 */
package com.brisavik.knsdk.common.gps

import com.brisavik.knsdk.common.util.DoublePoint
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** WGS84 to KATEC and back, and the KATEC validity check. */
class KATECConversionTest {
    @Test
    fun wgs84ToKatecAndBack() {
        // Seoul City Hall lies a little north-west of the SDK's default KATEC position.
        val katec = WGS84ToKATEC(126.9780, 37.5665)
        assertEquals(309_900.0, katec.x, 300.0)
        assertEquals(552_000.0, katec.y, 600.0)
        assertTrue(IsValidKATEC(katec))

        // toInt truncates, dropping up to a metre on each axis, which the 1e-4 degree tolerance
        // absorbs.
        val wgs = KATECToWGS84(katec.x.toInt(), katec.y.toInt())
        assertEquals(126.9780, wgs.x, 1e-4)
        assertEquals(37.5665, wgs.y, 1e-4)
    }

    @Test
    fun validityBoundsAreInclusive() {
        assertTrue(IsValidKATEC(DoublePoint(800_000.0, 0.0)))
        assertFalse(IsValidKATEC(DoublePoint(-0.1, 0.0)))
        // A WGS84 point far to the east converts to a KATEC point outside the valid range.
        assertFalse(IsValidKATEC(WGS84ToKATEC(139.69, 35.69)))
    }
}
