/*
 * One end-to-end Robolectric test runs the location library against a MockWebServer gateway and
 * the shadow location manager. It restores an encrypted last location, starts the manager with a
 * main and a sub listener, waits for a SUCCESS status and the driveId request, then checks that a
 * changed token reaches later reports. Fake GPS fixes are fed until a Kalman-filtered fix arrives.
 * The sub listener is then unregistered and must get nothing more, while the main one keeps
 * getting fixes. At the end, the process-wide state the test touched is put back.
 */
package com.brisavik.location.library

import android.Manifest
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import com.brisavik.knsdk.KNSDK
import com.brisavik.location.library.api.KMAlgorithm
import com.brisavik.location.library.api.KMAuth
import com.brisavik.location.library.api.KMConfig
import com.brisavik.location.library.api.KMDev
import com.brisavik.location.library.api.KMFeature
import com.brisavik.location.library.api.KMFilter
import com.brisavik.location.library.api.KMLocation
import com.brisavik.location.library.api.KMLocationListener
import com.brisavik.location.library.api.KMMotionActivity
import com.brisavik.location.library.api.KMRapidChangedEvent
import com.brisavik.location.library.api.KMStatus
import com.brisavik.location.library.api.impl.KMLocationManager
import com.brisavik.location.library.datalayer.repository.database.impl.SharedRepository
import com.google.android.gms.common.api.Status
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LocationSDKTest {
    /**
     * Queues every location and every status-with-extras callback so the test can block on them;
     * the other callbacks are ignored.
     */
    class Recorder : KMLocationListener {
        val locations = LinkedBlockingQueue<KMLocation>()
        val statuses = LinkedBlockingQueue<Int>()
        override fun onLocationChanged(location: KMLocation) { locations.add(location) }
        override fun onRawDataChanged(location: Location) {}
        override fun onStatusChanged(status: Int, extras: Bundle) { statuses.add(status) }
        override fun onStatusChanged(status: Status) {}
        override fun onMotionActivityDetected(motionActivity: KMMotionActivity) {}
        override fun onRapidSensorChanged(rapidChangedEvent: KMRapidChangedEvent) {}
    }

    @Test
    fun registeredListenerGetsKalmanFilteredFixesUntilUnregistered() {
        // An SDK session of an earlier test in this process may still run the library's manager: it ends as the SDK ends it.
        KNSDK.KNSDKRelease()
        val app = RuntimeEnvironment.getApplication()
        // Fine location permission is granted through the shadow application before the manager
        // starts.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        LocationSDK.applicationContext = app
        SharedRepository.driveId = ""
        val server = MockWebServer()
        server.dispatcher = object : Dispatcher() {
            // Each path gets a fixed body: driveId and config get real values, and every other
            // request gets an empty object.
            override fun dispatch(request: RecordedRequest) = MockResponse().setBody(when (request.path) {
                "/api/v2/driveId" -> """{"driveId":"20261215-1"}"""
                "/api/v2/config" -> """{"config":{"version":3,"functionEnable":{"abnormalDetect":true}}}"""
                else -> "{}"
            })
        }
        KMLocationManager.serverUrl = server.url("/").toString()
        // The last output saved encrypted by an earlier run is restored at initialization.
        val key = KMLocationManager.key.toByteArray()
        val iv = KMLocationManager.iv.toByteArray()
        // Keeps the current value so it can be restored when the test ends.
        val placeholder = SharedRepository.sharedLastKmLoc.get()
        val saved = "time=5, provider=gps, valid=true, lat=37.5, lon=127.0, speed=1.0, bearing=2.0, acc=3.0"
        // The saved line is encrypted with the manager's key and IV and written to the file that
        // initialization reads back.
        LocationSDK.saveKmLastLocToFile(LocationSDK.encrypt(saved.toByteArray(), key, iv)!!)
        val main = Recorder()
        val sub = Recorder()
        val config = KMConfig(KMAuth("app", "KNSDK").apply { authToken = "t" }, KMDev(), KMAlgorithm(), KMFeature())
        // Creating the manager with main as its listener starts initialization, which includes the
        // restore and the gateway calls checked next.
        val manager = LocationSDK.getManagerInstance(app, main, config)!!
        LocationSDK.registerLocationCallback(app, app, sub)
        assertEquals(saved, SharedRepository.sharedLastKmLoc.get().toString())
        // Waits up to 10 seconds for the main listener's first status.
        assertEquals(KMStatus.SUCCESS.value, main.statuses.poll(10, TimeUnit.SECONDS))
        // The first request the server got is the driveId fetch.
        assertEquals("/api/v2/driveId", server.takeRequest().path)
        // A new token reaches the gateway client: later reports carry it.
        config.auth.authToken = "t2"
        // Setting the car as connected produces a report, which the next line looks for.
        manager.setCarConnected(true)
        // takeRequest gives null after 5 seconds without a request, which ends the sequence and
        // makes first throw if no matching report came.
        val report = generateSequence { server.takeRequest(5, TimeUnit.SECONDS) }.first { it.body.readUtf8().contains("isCarConnected:true") }
        assertEquals("t2", report.getHeader("x-token"))

        val lm = app.getSystemService(LocationManager::class.java)!!
        // Each call simulates a GPS fix i times 0.0001 degrees further north and idles the main
        // looper so the listeners run.
        fun feed(i: Int) {
            shadowOf(lm).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
                latitude = 37.5665 + i * 0.0001; longitude = 126.978; speed = 10f; accuracy = 5f
                time = System.currentTimeMillis()
            })
            shadowOf(Looper.getMainLooper()).idle()
        }
        var got: KMLocation? = null
        // Feeds up to 20 fixes and polls for 300 ms after each one, skipping every output whose
        // locFrom is not KF.
        for (i in 0 until 20) {
            feed(i)
            got = generateSequence { sub.locations.poll(300, TimeUnit.MILLISECONDS) }.firstOrNull { it.locFrom == "KF" }
            if (got != null) break
        }
        // got is non-null only if the loop broke early; otherwise !! fails the test.
        assertTrue(got!!.isValid)
        assertEquals(KMFilter.VEHICLE, got.filter)
        // The tolerance of 0.001 takes the fixes with i from 0 to 10, since 37.5665 + 10 * 0.0001
        // = 37.5675.
        assertEquals(37.5665, got.latitude, 0.001)
        // The sub listeners are walked on the tick's thread before the main one: once the main
        // listener has this tick, unregistering no longer races the walk.
        generateSequence { main.locations.poll(2, TimeUnit.SECONDS) }.first { it === got }
        LocationSDK.unregisterLocationCallback(sub)
        // Gives a tick already in progress time to finish before both queues are cleared.
        Thread.sleep(600)
        sub.locations.clear(); main.locations.clear()
        feed(30)
        assertNotNull(main.locations.poll(5, TimeUnit.SECONDS))
        // For the same fed fix the main listener got a location, while sub gets nothing within 600
        // ms.
        assertNull(sub.locations.poll(600, TimeUnit.MILLISECONDS))
        // The manager and the restored output outlive this test in the process: the manager ends as the SDK ends it and
        // the placeholder is put back, so no later session gets their fixes.
        manager.stopLocationManager()
        SharedRepository.sharedLastKmLoc.set(placeholder)
        server.shutdown()
    }
}
