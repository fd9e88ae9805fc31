/*
 * Builds a regeo mesh byte by byte, serves it behind certification and checks which names
 * KNSDK.reverseGeocodeWithPos reports for points inside and outside its one district.
 */
package com.brisavik.knsdk.geocode

import com.brisavik.knsdk.Certified
import com.brisavik.knsdk.KNSDK
import com.brisavik.knsdk.common.util.DoublePoint
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Map data and initialization's reverse geocoder step: reverse geocoding answers from the mesh the data server serves in its coverage. */
@RunWith(RobolectricTestRunner::class)
class ReverseGeocodeTest {
    /**
     * Runs write against a DataOutputStream, which writes big-endian, and returns the bytes.
     */
    private fun bytes(write: DataOutputStream.() -> Unit) = ByteArrayOutputStream().also { DataOutputStream(it).write() }.toByteArray()

    // One ring of points given as deltas, each pair packed as the mesh format reads it back.
    private fun ring(vararg deltas: Int) = ByteArrayOutputStream().apply {
        for (i in deltas.indices step 2) {
            // Zigzag-folds dx so that small negatives stay small: 100 becomes 200 and -800 becomes
            // 1599.
            val t = (deltas[i] shl 1 xor (deltas[i] shr 31)).toLong()
            val w = t + (deltas[i + 1] shl 1 xor (deltas[i + 1] shr 31))
            // Pairs the folded dx and dy into one number, w(w+1)/2 + t; for (100, 100), t = 200, w
            // = 400 and z = 80400.
            var z = w * (w + 1) / 2 + t
            // Then writes z seven bits at a time, low bits first, with the high bit set on every
            // byte but the last: 80400 becomes 0x90, 0xF4, 0x04.
            while (z >= 128) { write((z and 0x7F or 0x80).toInt()); z = z shr 7 }
            write(z.toInt())
        }
    }.toByteArray()

    /**
     * Polls until the callback arrives and returns its four names in the callback's order.
     */
    private fun names(x: Double, y: Double): List<String?> {
        var names: List<String?>? = null
        KNSDK.reverseGeocodeWithPos(DoublePoint(x, y)) { _, city, county, town, city2 -> names = listOf(city, county, town, city2) }
        Certified.until("reverse geocoded") { names != null }
        return names!!
    }

    @Test
    fun answersFromTheServedMesh() {
        Certified.enter(RuntimeEnvironment.getApplication())
        // The setup's coverage is one 1 km mesh from (0, 0); its district is the square (100, 100)-(900, 900).
        val square = ring(100, 100, 800, 0, 0, 800, -800, 0)
        Certified.files["mesh/regeo_000000.mesh"] = bytes {
            listOf(1, 1, 1, 1).forEach { writeInt(it) }
            // The ring's byte length is written as a short before its bytes.
            writeShort(square.size); write(square)
            // Each name is a length byte followed by its characters, one byte each.
            listOf("Seoul", "Jung-gu", "Myeong-dong", "1").forEach { writeByte(it.length); writeBytes(it) }
        }
        assertEquals(listOf("Seoul", "Jung-gu", "Myeong-dong", "1"), names(500.0, 500.0))

        // Inside the coverage but outside the district, and outside the coverage: no names.
        assertEquals(listOf<String?>(null, null, null, null), names(50.0, 50.0))
        assertEquals(listOf<String?>(null, null, null, null), names(5000.0, 5000.0))
    }

    @Test
    fun aShapeWithAnEmptyChunkStillAnswers() {
        Certified.enter(RuntimeEnvironment.getApplication())
        // The district's shape has a second chunk without points, so it has one ring from two chunks.
        val square = ring(100, 100, 800, 0, 0, 800, -800, 0)
        Certified.files["mesh/regeo_000000.mesh"] = bytes {
            // The header differs from the first test only in its last int, and a zero-length chunk
            // follows the ring.
            listOf(1, 1, 1, 2).forEach { writeInt(it) }
            writeShort(square.size); write(square)
            writeShort(0)
            listOf("Seoul", "Jung-gu", "Myeong-dong", "1").forEach { writeByte(it.length); writeBytes(it) }
        }
        assertEquals(listOf("Seoul", "Jung-gu", "Myeong-dong", "1"), names(500.0, 500.0))
    }
}
