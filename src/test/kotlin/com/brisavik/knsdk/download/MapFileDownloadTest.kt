package com.brisavik.knsdk.download

import com.brisavik.knsdk.Certified
import com.brisavik.knsdk.codec.Md5Hasher
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.download2.DownloadInfo
import com.brisavik.knsdk.hash.FileDownloadInfo
import com.brisavik.knsdk.mapdata2.MergedCompressData
import okhttp3.mockwebserver.MockResponse
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

/** J13 download side behind certification (Certified): the map file list and md5-checked file downloads from the data server. */
@RunWith(RobolectricTestRunner::class)
class MapFileDownloadTest {
    private val bytes = "mesh".toByteArray()
    private val server get() = Certified.server

    @Before
    fun setUp() = Certified.enter(RuntimeEnvironment.getApplication())

    private fun download(md5: String): Pair<KNError?, FileDownloadInfo?> {
        val done = CountDownLatch(1)
        var result: Pair<KNError?, FileDownloadInfo?>? = null
        val url = server.url("/map/list/v2/poly/a.bin").toString()
        DownloadFacade().downloadFile(7, "poly", DownloadInfo(url, "poly", md5, bytes.size.toLong()), 0) { e, info ->
            result = e to info
            done.countDown()
        }
        done.await(20, TimeUnit.SECONDS)
        return result!!
    }

    @Test
    fun listedFilesAreDownloadedAndCheckedByMd5() {
        val list = server.url("/map/list/").toString()
        Certified.replies["/map/list/"] = { MockResponse().setBody(JSONArray().put(JSONObject().put("url", list + "v2/poly/a.bin").put("md5", Md5Hasher.hash(bytes))).toString()) }
        val listed = CountDownLatch(1)
        var files: List<MergedCompressData>? = null
        DownloadFacade.downloadFileList(7, list, "") { _, l -> files = l; listed.countDown() }
        listed.await(20, TimeUnit.SECONDS)
        assertEquals(listOf("v2/poly/a.bin"), files!!.map { it.name })
        assertEquals(0L, files!![0].length)

        Certified.replies["/map/list/v2/poly/a.bin"] = { MockResponse().setBody(okio.Buffer().write(bytes)) }
        val (error, info) = download(files!![0].md5!!)
        assertEquals(null, error)
        assertEquals(100f, info!!.progress)
        assertEquals("v2/poly", info.mergedCompressData!!.folderName)
        assertEquals("mesh", String(info.mergedCompressData!!.byteArray))
    }

    @Test
    fun aFileThatKeepsFailingItsMd5IsRetriedThreeTimesThenRefused() {
        val asked = AtomicInteger()
        Certified.replies["/map/list/v2/poly/a.bin"] = { asked.incrementAndGet(); MockResponse().setBody("other") }
        val (error, _) = download(Md5Hasher.hash(bytes))
        assertEquals("C201", error!!.code)
        assertEquals(4, asked.get())
    }
}
