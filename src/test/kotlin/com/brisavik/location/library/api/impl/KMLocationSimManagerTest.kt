/*
 * Replays recorded drive data through the simulation manager, against a mock server. It checks the
 * readiness status of each load, the query each load sends, and the timing and content of the
 * filtered outputs. The listener puts statuses and locations into one queue, so polling order is
 * the order in which the manager emits them. Three loads are made in turn on the same manager: an
 * algorithm and GNSS recording, a trip of two fixes, and a trip of one fix.
 */
package com.brisavik.location.library.api.impl

import com.brisavik.location.library.LocationSDK
import com.brisavik.location.library.api.KMAlgorithm
import com.brisavik.location.library.api.KMAuth
import com.brisavik.location.library.api.KMConfig
import com.brisavik.location.library.api.KMDev
import com.brisavik.location.library.api.KMFeature
import com.brisavik.location.library.api.KMFilter
import com.brisavik.location.library.api.KMLocation
import com.brisavik.location.library.api.KMLocationSimListener
import com.brisavik.location.library.api.KMSimDataSource
import com.brisavik.location.library.api.KMSimStatus
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class KMLocationSimManagerTest {
    // A recording just taken: the filter drops fixes older than what an earlier location session in this process gave.
    private val t0 = System.currentTimeMillis()

    /**
     * Builds one JSON entry at t0 + dt for both time fields, with latitude rising 1e-7 degree per
     * ms: entry(1000) lies 0.0001 degree north of entry(0).
     */
    private fun entry(dt: Long, provider: String) =
        """{"msTime":${t0 + dt},"gpsTime":${t0 + dt},"latitude":${37.5665 + dt * 1e-7},"longitude":126.978,""" +
            """"speed":36,"accuracy":5,"provider":"$provider"}"""

    @Test
    fun replaysRecordedDataThroughTheFilterAtPlaySpeed() {
        val simRequests = LinkedBlockingQueue<RecordedRequest>()
        val server = MockWebServer()
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // Any other path gets 404, so only simulation loads are recorded in simRequests.
                if (!request.path!!.startsWith("/data/simdata/v1")) return MockResponse().setResponseCode(404)
                simRequests.add(request)
                // A trip's recording holds only fixes; trip T2 holds a single one.
                if (request.requestUrl!!.queryParameter("req_id") == "T2") return MockResponse().setBody("""{"gpsEntityList":[${entry(2000, "GPS")}]}""")
                if (request.requestUrl!!.queryParameter("source") == "trip") return MockResponse().setBody("""{"gpsEntityList":[${entry(2000, "GPS")},${entry(3000, "GPS")}]}""")
                // Alternates gps entries with interval entries, 500 ms apart, at 0, 500, 1000 and
                // 1500.
                val list = listOf(entry(0, "gps"), entry(500, "interval"), entry(1000, "gps"), entry(1500, "interval"))
                return MockResponse().setBody("""{"algorithmEntityList":[${list.joinToString(",")}]}""")
            }
        }
        KMLocationManager.serverUrl = server.url("/").toString()
        // A single queue for statuses and locations keeps them in emission order for the casts
        // below.
        val events = LinkedBlockingQueue<Any>()
        val listener = object : KMLocationSimListener {
            override fun onKMLocationSimEvent(status: KMSimStatus, msg: String) { events.add(status) }
            // A replay that an earlier session in this process left playing (stop() does nothing) may still deliver its
            // fixes to the shared manager: only this recording's are taken.
            override fun onKMLocationSimChanged(location: KMLocation) { if (location.time >= t0) events.add(location) }
        }
        val config = KMConfig(KMAuth("app", "KNSDK"), KMDev(), KMAlgorithm(), KMFeature())
        val sim = LocationSDK.getSimManagerInstance(RuntimeEnvironment.getApplication(), listener, config)!!
        // Set before loading; the elapsed-time check after play relies on this speed of 4.
        sim.setPlaySpeed(4.0)
        sim.setSimulation("20261215", "T1", KMSimDataSource.TENTH2, KMFilter.VEHICLE)

        assertEquals(KMSimStatus.READY_DATA, events.poll(10, TimeUnit.SECONDS))
        // Takes this load's request, to check that source and data were sent as query parameters.
        val query = simRequests.poll()!!.requestUrl!!
        assertEquals("tenth2", query.queryParameter("source"))
        // The tenth2 source asks for algorithm data, then gnss data, as two values of one
        // parameter.
        assertEquals(listOf("algorithm", "gnss"), query.queryParameterValues("data"))

        val started = System.currentTimeMillis()
        sim.play()
        // These casts fail if the next item in the queue is a status and not a location.
        val first = events.poll(5, TimeUnit.SECONDS) as KMLocation
        val second = events.poll(5, TimeUnit.SECONDS) as KMLocation
        // Outputs come at the interval entries' times, 1000 ms of recording played in about 250 ms.
        assertEquals(listOf(t0 + 500, t0 + 1500), listOf(first.time, second.time))
        // Less than 1000 ms of wall time shows that the recording was not played at real speed.
        assertTrue(System.currentTimeMillis() - started < 1000)
        // The output timed by an interval entry still carries the gps provider.
        assertEquals("gps", second.provider)
        // The second output has moved north of the start, as the entries before it did.
        assertTrue(second.latitude > 37.5665)

        // A trip's recording is ready once loaded too; the manager times its fixes with interval entries of its own.
        sim.setSimulation("20261215", "T1", KMSimDataSource.TRIP, KMFilter.VEHICLE)
        assertEquals(KMSimStatus.READY_DATA, events.poll(10, TimeUnit.SECONDS))
        // The trip source asks for gps and flp data instead.
        assertEquals(listOf("gps", "flp"), simRequests.poll()!!.requestUrl!!.queryParameterValues("data"))
        sim.play()
        // The filtered outputs, one an interval entry, move on towards the trip's fixes, north of the first recording's.
        val played = generateSequence { events.poll(2, TimeUnit.SECONDS) as KMLocation? }.toList()
        // The trip's fixes at 2000 and 3000 ms lie north of the entry at 1500 ms, so some output
        // must pass second's latitude.
        assertTrue(played.any { it.latitude > second.latitude })

        // A trip of a single fix has no span to time: it is ready all the same.
        sim.setSimulation("20261215", "T2", KMSimDataSource.TRIP, KMFilter.VEHICLE)
        assertEquals(KMSimStatus.READY_DATA, events.poll(10, TimeUnit.SECONDS))
        server.shutdown()
    }
}
