package com.brisavik.knsdk.matching

import android.os.Looper
import com.brisavik.knsdk.Certified
import com.brisavik.knsdk.codec.Md5Hasher
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.common.util.IntPoint
import com.brisavik.knsdk.download2.GeometryUtil
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.nio.ByteBuffer

/** J16, behind certification: the network links load their header from the gateway's file server. */
@RunWith(RobolectricTestRunner::class)
class NetworkLinkLoadTest {
    @Test
    fun networkLinksLoadTheirHeaderAndBounds() {
        val server = MockWebServer()
        val links = openNetworkLinks(server)!!
        server.shutdown()
        assertTrue(links.loader.ready)
        val bound = links.loader.header!!.bound
        assertTrue(GeometryUtil.containsIntPoint(bound, IntPoint(50_000, 50_000)))
        assertFalse(GeometryUtil.containsIntPoint(bound, IntPoint(150_000, 50_000)))
    }
}

/**
 * Network links behind certification, opened against the server: version 1, bound (0, 0)-(100000, 100000) in
 * 10 x 10 meshes of 10 km, each mesh served without links. Null when opening failed.
 */
internal fun openNetworkLinks(server: MockWebServer): LocationMatcher? {
    val header = ByteBuffer.allocate(48).putInt(1).putInt(0).putInt(0).putInt(0).putInt(0)
        .putInt(100_000).putInt(100_000).putInt(10_000).putInt(10_000).putInt(10).putInt(10).putInt(0).array()
    server.dispatcher = object : Dispatcher() {
        override fun dispatch(request: RecordedRequest): MockResponse = when {
            request.path!!.endsWith("network.info") ->
                MockResponse().setBody("""{"url":"${server.url("/hdr")}","md5":"${Md5Hasher.hash(header)}"}""")
            request.path == "/hdr" -> MockResponse().setBody(Buffer().write(header))
            else -> MockResponse().setBody("""{"url":"","md5":""}""")
        }
    }
    server.start()
    Certified.enter(RuntimeEnvironment.getApplication(), server.url("").toString())
    val links = LocationMatcher(server.url("/").toString(), 1, null, null, 1)
    var opened: KNError? = KNError("wait")
    links.loader.open(RuntimeEnvironment.getApplication()) { opened = it }
    val until = System.currentTimeMillis() + 10_000
    while (opened != null && System.currentTimeMillis() < until) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
    return links.takeIf { opened == null }
}
