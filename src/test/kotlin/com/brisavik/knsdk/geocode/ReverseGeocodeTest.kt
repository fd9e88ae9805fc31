package com.brisavik.knsdk.geocode

import com.brisavik.knsdk.Certified
import com.brisavik.knsdk.KNGetGeocodeDir
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.common.util.IntPoint
import com.brisavik.knsdk.download2.MeshCacheDb
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.File
import java.io.Serializable
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

/** J16 and J7's reverse geocoder step: the geocoder opens on the stored coverage and answers from the stored mesh. */
@RunWith(RobolectricTestRunner::class)
class ReverseGeocodeTest {
    private fun bytes(write: DataOutputStream.() -> Unit) = ByteArrayOutputStream().also { DataOutputStream(it).write() }.toByteArray()

    // One ring of points given as deltas, each pair packed as the mesh format reads it back.
    private fun ring(vararg deltas: Int) = ByteArrayOutputStream().apply {
        for (i in deltas.indices step 2) {
            val t = (deltas[i] shl 1 xor (deltas[i] shr 31)).toLong()
            val w = t + (deltas[i + 1] shl 1 xor (deltas[i + 1] shr 31))
            var z = w * (w + 1) / 2 + t
            while (z >= 128) { write((z and 0x7F or 0x80).toInt()); z = z shr 7 }
            write(z.toInt())
        }
    }.toByteArray()

    @Test
    fun answersFromLocalMeshes() {
        val app = RuntimeEnvironment.getApplication()
        Certified.enter(app)
        val db = MeshCacheDb(app, KNGetGeocodeDir() + File.separator + "geocode.sqlite", arrayOf("geocode", "attribute"))
        val coverage = bytes { listOf(1, 0, 0, 1000, 1000, 1000, 1000, 0, 1, 1).forEach { writeInt(it) } }
        val square = ring(100, 100, 800, 0, 0, 800, -800, 0)
        val mesh = bytes {
            listOf(1, 1, 1, 1).forEach { writeInt(it) }
            writeShort(square.size); write(square)
            listOf("Seoul", "Jung-gu", "Myeong-dong", "1").forEach { writeByte(it.length); writeBytes(it) }
        }
        runBlocking {
            db.saveRow("attribute", 0, mapOf<String, Serializable>("key" to 0, "version" to 5, "md5" to "a", "data" to coverage), null)
            db.saveRow("geocode", 0, mapOf<String, Serializable>("key" to 0, "version" to 5, "md5" to "b", "data" to mesh), null)
        }
        db.close()

        // Versions match the stored rows, so nothing is asked of the server.
        val geocoder = GeocodeFetcher(5, 0, "http://127.0.0.1:9/")
        var opened: KNError? = KNError("none", "not called")
        geocoder.client.open(app) { opened = it }
        assertNull(opened)

        val done = CountDownLatch(1)
        var names: List<String?> = emptyList()
        geocoder.requestMesh(IntPoint(500, 500)) { _, city, county, town, city2 -> names = listOf(city, county, town, city2); done.countDown() }
        while (!done.await(50, TimeUnit.MILLISECONDS)) ShadowLooper.idleMainLooper()
        assertEquals(listOf("Seoul", "Jung-gu", "Myeong-dong", "1"), names)

        // Inside the coverage but outside the district, and outside the coverage: no names.
        geocoder.requestMesh(IntPoint(50, 50)) { _, city, _, _, _ -> names = listOf(city) }
        assertEquals(listOf(null), names)
        geocoder.requestGeocode(IntPoint(5000, 5000)) { _, address -> names = listOf(address) }
        assertEquals(listOf(null), names)
    }
}
