/*
 * Tests SDK gateway calls against a mock web server that Certified.enter sets up before each test,
 * whose `replies` map gives each request path a canned response. Each test makes an SDK call, then
 * polls with `await`, idling the Robolectric main looper, until its callback result appears. It
 * then reads the request the server received on that path. The tests cover POI search, detail and
 * around-search parsing, trace start and stop state, a paused request resumed, TCP heartbeat
 * cancellation, and retried analytics log batches.
 */
package com.brisavik.knsdk

import android.os.Looper
import com.brisavik.knsdk.analytix.AnalytixLogManager
import com.brisavik.knsdk.analytix.ResultCodeMessage
import com.brisavik.knsdk.api.objects.KNPoiDetailResult
import com.brisavik.knsdk.api.objects.KNPoiSearchAroundResult
import com.brisavik.knsdk.api.objects.KNSearchResult
import com.brisavik.knsdk.codec.Base64Utils
import com.brisavik.knsdk.common.knconnection.KNConnectionType
import com.brisavik.knsdk.common.network.http.KNAbsRetrofitClient
import com.brisavik.knsdk.common.util.DoublePoint
import com.brisavik.knsdk.common.util.IntPoint
import com.brisavik.knsdk.common.util.MBR
import com.brisavik.knsdk.download2.BigEndianReader
import com.brisavik.knsdk.netclient.HttpRequests
import com.brisavik.knsdk.pause.PauseController
import com.brisavik.knsdk.tcp.HeartbeatTask
import com.brisavik.knsdk.tcp.TcpClient
import okhttp3.mockwebserver.MockResponse
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.InetAddress
import java.net.ServerSocket
import java.nio.channels.SocketChannel
import java.time.Duration
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit

/** Search and POI requests, trace start/stop and analytics logs behind certification (Certified): the gateway's replies are served on loopback. */
@RunWith(RobolectricTestRunner::class)
class KNSDKGatewayTest {
    /**
     * Custom getters read Certified again on each access, so the tests use the server and reply
     * map that the latest enter set up, not copies taken when the test instance was built.
     */
    private val server get() = Certified.server
    private val replies get() = Certified.replies

    @Before
    fun setUp() = Certified.enter(RuntimeEnvironment.getApplication())

    /**
     * Polls for up to 20 s, idling the main looper so posted callbacks run and sleeping 20 ms
     * between tries; a timeout falls through to `!!` and fails the test with a
     * NullPointerException.
     */
    private fun <T> await(value: () -> T?): T {
        val end = System.currentTimeMillis() + 20_000
        while (value() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        return value()!!
    }

    /** The next request to [path], null when none comes. */
    private fun request(path: String) = generateSequence { server.takeRequest(20, TimeUnit.SECONDS) }.firstOrNull { it.path == path }

    /**
     * Parses the JSON body of the next request to the path; if no request comes, `!!` fails the
     * test.
     */
    private fun body(path: String): JSONObject = JSONObject(request(path)!!.body.readUtf8())

    @Test
    fun searchDetailAndAroundRepliesAreParsed() {
        // The place in this reply has no address field, so the parsed address is expected to be
        // the place's name.
        replies["/api/v1/poi-search"] = { MockResponse().setBody(
            """{"place_result":{"is_end":true,"total_count":1,"place_list":[{"name":"City Hall","x":309946,"y":552085}]}}""") }
        var search: KNSearchResult? = null
        KNSDK.reqSearch("city", 1, 10, KNSearchReqType.KNSearchReqType_Place, 1, 2) { _, r -> search = r }
        val place = await { search }.placeResult!!
        assertNull(search!!.addressResult)
        assertEquals(listOf("City Hall"), place.poiList!!.map { it.name })
        assertEquals("City Hall", place.poiList!![0].address)
        // The place search type is sent as the string "PLACE" in the body's request field.
        assertEquals("PLACE", body("/api/v1/poi-search").getString("request"))

        // Blank ids are not sent; with none left no request is made.
        var empty: Pair<Any?, Any?>? = null
        KNSDK.reqPoiDetail(listOf(" ", "")) { e, r -> empty = e to r }
        // Asserted without awaiting, so with only blank ids the callback must already have run,
        // with null error and null result.
        assertEquals(null to null, empty)
        replies["/api/v1/poi-detail"] = { MockResponse().setBody("""{"detail_list":[{"info":{"poi_id":"7","name":"Oil"}}]}""") }
        var detail: KNPoiDetailResult? = null
        KNSDK.reqPoiDetail(listOf("7", " ")) { _, r -> detail = r }
        assertEquals("Oil", await { detail }.detailList!![0].info!!.name)
        // Only "7" is left after blank ids are dropped, so the sent id list has length 1.
        assertEquals(1, body("/api/v1/poi-detail").getJSONArray("id_list").length())

        replies["/api/v1/poi-search-around"] = { MockResponse().setBody("""{"total_count":1,"end":true,"poi_list":[{"poi_id":"9","name":"Gas"}]}""") }
        var around: KNPoiSearchAroundResult? = null
        KNSDK.reqPoiSearchAround(1, KNCarFuel.KNCarFuel_Diesel, DoublePoint(312345.9, 552000.2), MBR(0, 0, 9, 9)) { _, r -> around = r }
        assertEquals("Gas", await { around }.poiList!![0].name)
        val req = body("/api/v1/poi-search-around")
        // The diesel fuel enum is sent as "DIESEL".
        assertEquals("DIESEL", req.getString("fuel_type"))
        // The x of 312345.9 reads back as the integer 312345.
        assertEquals(312345, req.getInt("x"))

        // A place with an empty guide list and no road-name address goes to its own position and address.
        val lot = """{"poi_id":"5","name":"Lot","x":310000,"y":550000,"addr":"Main St","rn_addr":"","guide_list":[]}"""
        replies["/api/v1/poi-search-around"] = { MockResponse().setBody("""{"total_count":1,"end":true,"poi_list":[$lot]}""") }
        // The same lot JSON feeds both the around-search and the detail reply, so the two
        // conversions to KNPOI can be compared.
        replies["/api/v1/poi-detail"] = { MockResponse().setBody("""{"detail_list":[{"info":$lot}]}""") }
        // Cleared so that await waits for the new replies and does not return the previous
        // results.
        around = null
        detail = null
        KNSDK.reqPoiSearchAround(1, KNCarFuel.KNCarFuel_Diesel, DoublePoint(310000.0, 550000.0), MBR(0, 0, 9, 9)) { _, r -> around = r }
        KNSDK.reqPoiDetail(listOf("5")) { _, r -> detail = r }
        for (poi in listOf(await { around }.poiList!![0].toKNPOI(), await { detail }.detailList!![0].info!!.toKNPOI())) {
            assertEquals(IntPoint(310000, 550000), poi.pos)
            assertEquals("Main St", poi.address)
        }
    }

    @Test
    fun traceStartsAndStopsWithTokenAuth() {
        // Taken before the trace starts; later checks poll this same connection object.
        val connection = KNSDK.connection!!
        replies["/api/v3/token-auth/trace"] = { MockResponse().setBody("""{"sdk_auth_token":"tok","trans_id":"trace-1"}""") }
        replies["/api/v3/token-auth/none"] = { MockResponse().setBody("""{"sdk_auth_token":"tok2","trans_id":"none-1"}""") }
        var transId: String? = null
        KNSDK.startTraceWithCompletion { _, t -> transId = t }
        assertEquals("trace-1", await { transId })
        assertEquals("tok", KNSDK.certification!!.sdkAuthToken)
        // The connection's switch to trace is polled, not assumed done when the callback fires.
        await { connection.transId.takeIf { connection.connectionType == KNConnectionType.KNConnectionType_Trace } }

        KNSDK.stopTrace()
        // Stopping asks the "none" token-auth path; the connection must reach type None and take
        // that reply's trans_id.
        assertEquals("none-1", await { connection.transId.takeIf { connection.connectionType == KNConnectionType.KNConnectionType_None } })
    }

    @Test
    fun requestHeldByItsOwnPauseIsSentOnResume() {
        val url = KNGetUrlForGWServer("api/v1/held")
        val client = HttpRequests.createPacketRequestWithCallback(url, null, null)
        // Set to PAUSE before posting, so the post is parked in
        // PauseController.pendingContinuations under its url instead of being sent.
        client.threadState = KNAbsRetrofitClient.ThreadState.PAUSE
        KNAbsRetrofitClient.startPost(client)
        await { PauseController.pendingContinuations[url] }
        // Set to RESUME before resume() so that the resumed continuation goes on to send; the
        // request must then reach the server.
        client.threadState = KNAbsRetrofitClient.ThreadState.RESUME
        PauseController.resume()
        assertNotNull(request("/api/v1/held"))
    }

    @Test
    fun sendAfterAHeartbeatCancelsThePendingHeartbeat() {
        // Port 0 picks a free loopback port, and the backlog of 1 is enough for the single
        // connection opened from the client's channel.
        ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { socket ->
            val client = TcpClient(socket.inetAddress.hostAddress, socket.localPort)
            client._socketChannel = SocketChannel.open(socket.localSocketAddress)
            val scheduled = mutableListOf<TimerTask>()
            // Records every periodic task scheduled on the client's timer, so the test can find
            // out which ones were cancelled.
            client._timer = object : Timer() {
                override fun schedule(task: TimerTask, delay: Long, period: Long) {
                    scheduled += task
                    super.schedule(task, delay, period)
                }
            }
            // One heartbeat run schedules the heartbeat's next run; the send that follows
            // schedules its own task.
            HeartbeatTask(client).run()
            client.send(byteArrayOf(1))
            // The heartbeat's next run was cancelled by the send (cancel answers false); the send's stays.
            assertEquals(listOf(false, true), scheduled.map { it.cancel() })
            client.disconnect()
            client._socketChannel!!.close()
        }
    }

    @Test
    fun analytixLogsAreBatchedAndResentAfterAFailure() {
        val manager = AnalytixLogManager()
        KNSDK.analytixLogManager = manager
        // A 500 reply makes the first batch send fail.
        replies["/api/v1/client-indicator"] = { MockResponse().setResponseCode(500) }
        manager.addLog(ResultCodeMessage(0, "C103", ""))
        // Advancing the looper clock by 60 s triggers the batch send.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
        // The body is Base64 text of a big-endian batch: a length-prefixed version string, a long,
        // then the log count, which is 1 here.
        val batch = BigEndianReader(Base64Utils.decodeBase64(request("/api/v1/client-indicator")!!.body.readUtf8())!!)
        assertEquals("V1", batch.readIntLengthString())
        assertEquals(25081401L, batch.readLong())
        assertEquals(1, batch.readInt())

        // The failed batch is kept and sent again a minute later.
        await { manager.handler.hasMessages(242578).takeIf { it } }
        // An empty 200 reply lets the resend succeed.
        replies["/api/v1/client-indicator"] = { MockResponse() }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
        assertNotNull(request("/api/v1/client-indicator"))
    }
}
