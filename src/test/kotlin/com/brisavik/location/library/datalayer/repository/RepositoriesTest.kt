/*
 * Robolectric tests run the location library's repositories against a MockWebServer gateway. setUp
 * points the library at the test application and the server, and seeds a config and a driveId in
 * SharedRepository, which the tests read. The tests cover a trip row kept in the local DB across
 * repository instances, the driveId-then-config sequence and its status stream, a refused config
 * and an unauthorized report, and log upload, where saved rows go encrypted to a signed URL and
 * then leave the DB. Status and upload subscriptions are made on library executors, so tests drain
 * those first with subscribed.
 */
package com.brisavik.location.library.datalayer.repository

import android.content.ContentValues
import com.brisavik.location.library.LocationSDK
import com.brisavik.location.library.api.KMStatus
import com.brisavik.location.library.api.impl.KMLocationManager
import com.brisavik.location.library.datalayer.datasource.local.model.Lte
import com.brisavik.location.library.datalayer.datasource.local.model.LteInfo
import com.brisavik.location.library.datalayer.datasource.remote.impl.GatewayDataSource
import com.brisavik.location.library.datalayer.repository.database.DataBaseRepository
import com.brisavik.location.library.datalayer.repository.database.impl.LogRepository
import com.brisavik.location.library.datalayer.repository.database.impl.SharedRepository
import com.brisavik.location.library.datalayer.repository.database.impl.UploadRepository
import com.brisavik.location.library.datalayer.repository.remote.impl.GatewayRepository
import com.brisavik.location.library.datalayer.repository.remote.model.Config
import com.brisavik.location.library.datalayer.repository.remote.model.FunctionEnable
import com.brisavik.location.library.datalayer.repository.remote.model.LogUploadPolicy
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Collections
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import okhttp3.MultipartReader
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RepositoriesTest {
    /**
     * Each test instance gets a fresh server, which tearDown shuts down after the test.
     */
    private val server = MockWebServer()

    @Before
    fun setUp() {
        LocationSDK.application = RuntimeEnvironment.getApplication()
        LocationSDK.applicationContext = LocationSDK.application
        KMLocationManager.serverUrl = server.url("/").toString()
        // Each test starts with trans enabled in the shared config; the upload test replaces this
        // config.
        SharedRepository.config = Config(functionEnable = FunctionEnable(trans = true))
        SharedRepository.driveId = "20261215-1"
    }

    @After
    fun tearDown() = server.shutdown()

    /**
     * The data source sends this token and service id as the x-token and x-service-id headers, as
     * the driveId test checks.
     */
    private fun gateway(token: String = "t") = GatewayDataSource().apply { setAuth(token, "KNSDK-app") }

    /** Subscriptions are made on the library's executors; this waits until they stand. */
    private fun subscribed() = listOf(LocationSDK.kmStatusExecutor, LocationSDK.uploadDataExecutor).forEach { it.submit {}.get() }

    @Test
    fun tripRowIsKeptInTheLocalDbUntilRemoved() {
        val repository = SharedRepository(gateway())
        repository.startTrip(1000L, "T1")
        // Two RAW_GPS_COUNT checks bring the trip's GPS count to 2.
        repository.checkKmStatus(KMStatus.RAW_GPS_COUNT)
        repository.checkKmStatus(KMStatus.RAW_GPS_COUNT)

        // A trip that never stopped is read back after a restart, with its counters.
        val left = SharedRepository(gateway()).getAbnormalEndTrip().single()
        // The row holds the trip's transId and the driveId seeded in setUp.
        assertEquals(listOf("T1", "20261215-1"), listOf(left.transId, left.driveId))
        assertEquals(2, left.countGps)
        assertEquals(1000L, left.tripStartTime)

        // Once the trip is stopped and its row removed, no abnormally ended trip is left.
        repository.stopTrip(2000L)
        repository.removeTransFromDB("T1")
        assertTrue(repository.getAbnormalEndTrip().isEmpty())
    }

    @Test
    fun driveIdThenConfigComeFromTheGatewayWithTheToken() {
        // Queued responses are served in order: first the driveId, then the config.
        server.enqueue(MockResponse().setBody("""{"driveId":"20261215-7"}"""))
        server.enqueue(MockResponse().setBody("""{"config":{"version":9,"functionEnable":{"fin":1}}}"""))
        val repository = GatewayRepository(gateway("tok"))
        val statuses = LinkedBlockingQueue<KMStatus>()
        // Subscribes before the request so that the CONFIG_SUCCESS status is not missed.
        repository.getKMStatusFlowable().subscribe { statuses.add(it) }
        subscribed()

        // This one call fetches the driveId, then the config, and ends with CONFIG_SUCCESS.
        repository.requestDriveId()
        assertEquals(KMStatus.CONFIG_SUCCESS, statuses.poll(5, TimeUnit.SECONDS))
        assertEquals("20261215-7", SharedRepository.driveId)
        // The config's version and fin value are stored in SharedRepository.config.
        assertEquals(9L, SharedRepository.config.version)
        assertEquals(1, SharedRepository.config.functionEnable.fin)
        val driveIdRequest = server.takeRequest()
        assertEquals("/api/v2/driveId", driveIdRequest.path)
        assertEquals(listOf("tok", "KNSDK-app"), listOf(driveIdRequest.getHeader("x-token"), driveIdRequest.getHeader("x-service-id")))
        // The second request, the config fetch, carries the new driveId in its body.
        assertTrue(server.takeRequest().body.readUtf8().contains("\"driveId\":\"20261215-7\""))
    }

    @Test
    fun refusedConfigFailsAndUnauthorizedReportDropsTheGatewayClient() {
        // The 403 answers the config request and the 401 answers the trip report.
        server.enqueue(MockResponse().setResponseCode(403))
        server.enqueue(MockResponse().setResponseCode(401))
        val source = gateway()
        val repository = GatewayRepository(source)
        val statuses = LinkedBlockingQueue<KMStatus>()
        repository.getKMStatusFlowable().subscribe { statuses.add(it) }
        subscribed()

        repository.requestConfig("20261215-1")
        assertEquals(KMStatus.CONFIG_FAIL, statuses.poll(5, TimeUnit.SECONDS))

        // The trip is stopped at 3000 and reported through the same data source.
        repository.reportTrip(SharedRepository(source).stopTrip(3000L))
        assertEquals("/api/v2/config", server.takeRequest().path)
        assertEquals("/api/v2/report/trans", server.takeRequest().path)
        // The client is dropped asynchronously, so the test polls every 100 ms for up to about 5
        // seconds.
        var waited = 0
        while (source.gatewayApi != null && waited++ < 50) Thread.sleep(100)
        assertNull(source.gatewayApi)
    }

    @Test
    fun loggedLinesGoEncryptedToTheSignedUrlAndLeaveTheDb() {
        val uploads = LinkedBlockingQueue<RecordedRequest>()
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // Signed-URL requests get the server's /upload address; every other request is
                // recorded as an upload.
                if (request.path!!.startsWith("/api/v2/signedTenthUrl"))
                    return MockResponse().setBody("""{"signedUrl":"${server.url("/upload")}"}""")
                uploads.add(request)
                return MockResponse().setBody("{}")
            }
        }
        // Sandbox mode is on for this test only and is switched off at its end.
        KMLocationManager.useSandbox = true
        // Log upload is enabled for the console and lte kinds.
        SharedRepository.config = Config(functionEnable = FunctionEnable(logUploadPolicy = LogUploadPolicy(true, listOf("console", "lte"))))
        // The two 16-character halves of this 32-character transId later serve as key and IV to
        // decrypt the uploaded files.
        SharedRepository.transId = "0123456789abcdef0123456789abcdef"
        val logs = LogRepository()
        // Logging starts under request id 1000, which appears in the file names and selects the DB
        // rows read below.
        logs.startLogging(1000L)
        logs.saveLog("2026-12-15_01-00-00.000 A01, hello")
        logs.saveLte(LteInfo(7000L, 45005, arrayListOf(Lte(ci = 0x1234567890L, rsrp = -90.0, earfcn = 1350, pci = 7))))
        // Exactly one console row is stored for request 1000.
        assertEquals(1, logs.readLogFromDB("1000").count)
        logs.writeIndoorRawToDB(ContentValues().apply { put("reqId", "1000"); put("transId", SharedRepository.transId); put("indoorInfoMode", "PDR") })

        val uploadRepository = UploadRepository(gateway())
        subscribed()
        // A request that fails (its request id is no number) leaves the later ones served.
        uploadRepository.uploadSplitData(DataBaseRepository.IdInfo("x", SharedRepository.transId, lastFlag = true))
        // stopLogging returns the id info of the finished run, and that info is what gets
        // uploaded.
        uploadRepository.uploadSplitData(logs.stopLogging()!!)
        // Each of the trip's 11 files is uploaded under its own name; the console log is the one with the saved line, and
        // the LTE file carries the saved cell, encrypted under the halves of transId.
        val files = generateSequence { uploads.poll(5, TimeUnit.SECONDS) }.filter { it.path == "/upload" }.map { request ->
            MultipartReader(request.body, request.getHeader("Content-Type")!!.substringAfter("boundary=")).use { reader ->
                generateSequence { reader.nextPart() }.first { "name=\"file\"" in it.headers["Content-Disposition"]!! }
                    .let { it.headers["Content-Disposition"]!!.substringAfter("filename=\"").trimEnd('"') to it.body.readByteArray() }
            }
        }.take(11).toMap()
        // One of the 11 uploaded files is the console log.
        assertTrue(files.keys.any { it.contains("CONSOLE_LOG") })
        // Every file name begins with the transId and then the request id 1000.
        assertTrue(files.keys.all { it.startsWith("0123456789abcdef0123456789abcdef-1000-") })
        val lte = LocationSDK.decrypt(files.entries.first { it.key.contains("-LTE_") }.value, "0123456789abcdef".toByteArray(), "0123456789abcdef".toByteArray())!!
        // The cell id, as 8 little-endian bytes, must appear somewhere in the decrypted LTE file.
        val ci = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong(0x1234567890L).array().toList()
        assertTrue(Collections.indexOfSubList(lte.toList(), ci) >= 0)
        val indoor = LocationSDK.decrypt(files.entries.first { it.key.contains("-INDOOR_RAW_") }.value, "0123456789abcdef".toByteArray(), "0123456789abcdef".toByteArray())!!
        // The decrypted indoor file holds the PDR mode text that was written to the DB.
        assertTrue(Collections.indexOfSubList(indoor.toList(), "PDR".toByteArray().toList()) >= 0)
        var waited = 0
        // Rows leave the DB asynchronously after upload, so the test polls every 100 ms for up to
        // about 5 seconds.
        while (logs.readLogFromDB("1000").count > 0 && waited++ < 50) Thread.sleep(100)
        assertEquals(0, logs.readLogFromDB("1000").count)
        // Turns sandbox mode off again for later tests in the same process.
        KMLocationManager.useSandbox = false
    }
}
