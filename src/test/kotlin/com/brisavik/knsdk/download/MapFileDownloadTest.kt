/*
 * Each test starts a certified, initialized SDK whose served config picks the SQLite store, serves
 * three file lists and their files from the mock server, and drives KNSDK.localMapDownload through
 * a listener that records progress and the finish or error. Results are then read straight from
 * the map folder: which .sqlite and _backup files exist, and which mesh ids each file's geometry,
 * text_en and text_ko tables hold. The swap, revert and clear calls report through callbacks, so
 * they are awaited the same way.
 */
package com.brisavik.knsdk.download

import android.database.sqlite.SQLiteDatabase
import com.brisavik.knsdk.Certified
import com.brisavik.knsdk.KNGetMapDir
import com.brisavik.knsdk.KNSDK
import com.brisavik.knsdk.codec.Md5Hasher
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.common.util.OnDownloadStateListener
import com.brisavik.knsdk.common.util.ProcessType
import okhttp3.mockwebserver.MockResponse
import okio.Buffer
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.concurrent.atomic.AtomicInteger
import java.util.zip.DeflaterOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * Map data download through the SDK's calls behind certification (Certified): localMapDownload asks the full map's data server for
 * its three file lists, fetches each listed file, checks its md5 and stores its meshes in a new map file, which
 * swapMapDb, revertMapDb and clearDBFile then move or remove.
 */
@RunWith(RobolectricTestRunner::class)
class MapFileDownloadTest {
    /** Each list's one file, at a path holding the full map's version (1): a deflated zip of meshes, by entry name. */
    private val files = linkedMapOf(
        "text/en/merge" to ("/map/1/en/a.bin" to packed("map/en/3/8.mesh")),
        "poly/merge" to ("/map/1/poly/b.bin" to packed("map/poly/3/7.mesh", "map/poly/4/2.mesh")),
        "text/ko/merge" to ("/map/1/ko/c.bin" to packed("map/ko/3/9.mesh")),
    )
    /**
     * The mesh ids expected after a full download, by table; each id joins the entry path's last
     * two numbers, so map/poly/3/7.mesh becomes 3_000_007.
     */
    private val downloaded = mapOf("geometry" to listOf(3_000_007, 4_000_002), "text_en" to listOf(3_000_008), "text_ko" to listOf(3_000_009))
    /**
     * The tables of a map file that holds no meshes.
     */
    private val none = mapOf("geometry" to emptyList<Int>(), "text_en" to emptyList(), "text_ko" to emptyList())
    private val progress = ArrayList<Pair<String?, Float>>()
    /**
     * Set to the finish's byte count or to the error, so download polls until it is not null.
     */
    private var result: Any? = null

    private fun packed(vararg meshes: String): ByteArray {
        val zip = ByteArrayOutputStream()
        // Each zip entry holds its own name as its data.
        ZipOutputStream(zip).use { z -> meshes.forEach { z.putNextEntry(ZipEntry(it)); z.write(it.toByteArray()); z.closeEntry() } }
        // The whole zip is then deflated, so the served file is a zlib stream wrapping a zip.
        return ByteArrayOutputStream().also { out -> DeflaterOutputStream(out).use { it.write(zip.toByteArray()) } }.toByteArray()
    }

    /** Serves each list (the data server asked for path=<list>) naming its file with its md5 (a wrong one in [wrong]), and the files. */
    private fun serve(wrong: String? = null) = files.forEach { (list, file) ->
        val md5 = Md5Hasher.hash(if (list == wrong) "other".toByteArray() else file.second)
        // The entry names the file's mock server URL, an md5 (of other bytes for the list named by
        // wrong, so that file never matches) and the file's length.
        val entry = JSONObject().put("url", Certified.server.url(file.first)).put("md5", md5).put("length", file.second.size)
        Certified.replies[list] = { MockResponse().setBody(JSONArray().put(entry).toString()) }
        // The list reply and the file reply are keyed separately: the list by its name, the file
        // by its server path.
        Certified.replies[file.first] = { MockResponse().setBody(Buffer().write(file.second)) }
    }

    /** localMapDownload with the map swapped in once downloaded; its finish (the bytes fetched) or its error. */
    private fun download(): Any? {
        val listener = object : OnDownloadStateListener {
            // aFileName arrives as the file's last path segment with a leading slash, as the first
            // test's "/a.bin" shows.
            override fun onProgress(aFileName: String?, aProgress: Float, aType: ProcessType, aSize: Long) { progress += aFileName to aProgress }
            override fun onFinish(aSize: Long) { result = aSize }
            override fun onError(aError: KNError) { result = aError }
        }
        // true asks for the map to be swapped in once the download finishes, which is why the
        // first test finds map.sqlite and map.sqlite_backup.
        KNSDK.localMapDownload(listener, true)
        Certified.until("download") { result != null }
        return result
    }

    private fun await(call: ((KNError?) -> Unit) -> Unit): KNError? {
        // Seeded with a pending error because null is the success value; the wait ends when the
        // callback replaces it with anything else.
        var error: KNError? = KNError("pending")
        call { error = it }
        Certified.until("completion") { error?.code != "pending" }
        return error
    }

    /**
     * Only map files and their backups are counted, whatever else the folder holds.
     */
    private fun mapFiles() = File(KNGetMapDir()).list()!!.filter { it.endsWith(".sqlite") || it.endsWith("_backup") }.toSet()

    /** The mesh ids that the map folder's file [name] holds, by table. */
    private fun meshes(name: String) = SQLiteDatabase.openDatabase(File(KNGetMapDir(), name).path, null, SQLiteDatabase.OPEN_READONLY).use { db ->
        none.keys.associateWith { table ->
            db.rawQuery("select id from $table order by id", null).use { c -> generateSequence { if (c.moveToNext()) c.getInt(0) else null }.toList() }
        }
    }

    /** The served configuration chooses the SQLite map store (any client_db_opt but Realm's). */
    @Before
    fun setUp() = Certified.enter(RuntimeEnvironment.getApplication()) {
        // The config reply is installed before initialize, which requests it.
        Certified.replies["/api/v2/config"] = { MockResponse().setBody("""{"client_db_opt":0}""") }
        Certified.initialize()
    }

    @Test
    fun downloadsTheListedFilesAsTheMapThenSwapsRevertsAndClearsIt() {
        serve()
        // The finish reports the bytes fetched: the sum of the three served files' sizes.
        assertEquals(files.values.sumOf { it.second.size }.toLong(), download())
        // Each file is reported as it is fetched and unpacked, in the lists' order, up to 100.
        assertEquals(listOf("/a.bin", "/b.bin", "/c.bin"), progress.map { it.first }.distinct())
        assertEquals(100f, progress.last().second, 0.01f)
        // Swapped in at once: the new map is map.sqlite, the one it replaces the backup.
        assertEquals(setOf("map.sqlite", "map.sqlite_backup"), mapFiles())
        assertEquals(listOf(downloaded, none), listOf(meshes("map.sqlite"), meshes("map.sqlite_backup")))

        // Swap: the map and its backup change places, and the map loads again.
        assertEquals(null, await { KNSDK.swapMapDb(it) })
        assertEquals(listOf(none, downloaded), listOf(meshes("map.sqlite"), meshes("map.sqlite_backup")))

        // Revert: the map is filed under the full map's version and the backup takes its place.
        assertEquals(null, await { KNSDK.revertMapDb(it) })
        assertEquals(setOf("map.sqlite", "map_1.sqlite"), mapFiles())
        assertEquals(listOf(downloaded, none), listOf(meshes("map.sqlite"), meshes("map_1.sqlite")))

        // Clearing removes the stored map files; the map then loads again from the data server, with no meshes.
        assertEquals(null, await { KNSDK.clearDBFile(it) })
        assertEquals(setOf("map.sqlite"), mapFiles())
        assertEquals(none, meshes("map.sqlite"))
    }

    @Test
    fun aFileThatUnpacksPast25MiBIsStoredWhole() {
        // The last file's zip keeps its first mesh, 26 MiB, uncompressed, so it unpacks past 25 MiB: the mesh after it
        // is stored too.
        val zip = ByteArrayOutputStream()
        ZipOutputStream(zip).use { z ->
            z.setLevel(0)
            // 26 shl 20 is 26 MiB of zero bytes, stored at level 0 so the zip itself passes 25
            // MiB, while the outer deflate shrinks the zeros to a small served file.
            listOf("map/ko/3/9.mesh" to ByteArray(26 shl 20), "map/ko/4/1.mesh" to ByteArray(1)).forEach { (name, data) ->
                z.putNextEntry(ZipEntry(name)); z.write(data); z.closeEntry()
            }
        }
        // Replacing the value of an existing key keeps its place in the linked map, so this is
        // still the last list served.
        files["text/ko/merge"] = "/map/1/ko/c.bin" to ByteArrayOutputStream().also { out -> DeflaterOutputStream(out).use { it.write(zip.toByteArray()) } }.toByteArray()
        serve()
        assertTrue(download() is Long)
        // The expected ids are the usual ones plus 4_000_001 from the mesh after the large one.
        assertEquals(downloaded + ("text_ko" to listOf(3_000_009, 4_000_001)), meshes("map.sqlite"))
    }

    @Test
    fun aFileThatKeepsFailingItsMd5IsAskedForFourTimesThenReportedAndNothingIsInstalled() {
        serve(wrong = "poly/merge")
        val asked = AtomicInteger()
        val file = files.getValue("poly/merge")
        // Replaces serve's file reply with one that also counts each request.
        Certified.replies[file.first] = { asked.incrementAndGet(); MockResponse().setBody(Buffer().write(file.second)) }

        assertEquals("C201", (download() as KNError).code)
        // The file is requested four times, each copy failing the md5 check, before the error is
        // reported.
        assertEquals(4, asked.get())
        // Only the first list's file was reported; no progress names the failing file or the one
        // after it.
        assertEquals(listOf("/a.bin"), progress.map { it.first }.distinct())
        // The new map's file stays aside as map_1.sqlite; the map in use keeps no meshes and has no backup.
        assertEquals(setOf("map.sqlite", "map_1.sqlite"), mapFiles())
        assertEquals(none, meshes("map.sqlite"))
    }
}
