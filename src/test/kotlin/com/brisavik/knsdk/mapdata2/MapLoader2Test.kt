package com.brisavik.knsdk.mapdata2

import android.database.sqlite.SQLiteDatabase
import com.brisavik.knsdk.Certified
import com.brisavik.knsdk.KNGetMapDir
import com.brisavik.knsdk.KNSDK
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.common.util.OnDownloadStateListener
import com.brisavik.knsdk.common.util.ProcessType
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** J13 through the SDK's calls, on the map that J7's map manager step stored: install, swap, revert and clear the local map. */
@RunWith(RobolectricTestRunner::class)
class MapLoader2Test {
    private fun await(call: ((KNError?) -> Unit) -> Unit): KNError? {
        var result: KNError? = KNError("pending")
        call { result = it }
        Certified.until("completion") { result?.code != "pending" }
        return result
    }

    /** Whether the map file holds the test's mark (null when there is no such file). */
    private fun marked(name: String): Boolean? = File(KNGetMapDir(), name).takeIf { it.exists() }?.let { file ->
        SQLiteDatabase.openDatabase(file.path, null, 0).use { db ->
            db.rawQuery("select name from sqlite_master where name = 'marker'", null).use { it.count == 1 }
        }
    }

    @Test
    fun installsSwapsRevertsAndClearsTheLocalMap() {
        Certified.enter(RuntimeEnvironment.getApplication())
        assertEquals(false, marked("map.sqlite"))

        // A downloaded map of the configured full map's version (1) is installed as the backup.
        SQLiteDatabase.openOrCreateDatabase(File(KNGetMapDir(), "map_1.sqlite"), null).apply { execSQL("create table marker(x)"); close() }
        var finished: Long? = null
        val listener = object : OnDownloadStateListener {
            override fun onProgress(aFileName: String?, aProgress: Float, aType: ProcessType, aSize: Long) {}
            override fun onFinish(aSize: Long) { finished = aSize }
            override fun onError(aError: KNError) {}
        }
        assertNotNull(KNSDK.localMapDownload(listener, false))
        assertNotNull(finished)
        assertEquals(true, marked("map.sqlite_backup"))

        // Swap: the map and its backup change places, and the map loads again.
        assertEquals(null, await { KNSDK.swapMapDb(it) })
        assertEquals(listOf(true, false), listOf(marked("map.sqlite"), marked("map.sqlite_backup")))

        // Revert: the map is filed under the full map's version and the backup takes its place.
        assertEquals(null, await { KNSDK.revertMapDb(it) })
        assertEquals(listOf(false, null, true), listOf(marked("map.sqlite"), marked("map.sqlite_backup"), marked("map_1.sqlite")))

        // Clearing removes the stored map files; the map then loads again from the data server.
        assertEquals(null, await { KNSDK.clearDBFile(it) })
        assertFalse(File(KNGetMapDir(), "map_1.sqlite").exists())
        assertEquals(false, marked("map.sqlite"))
    }
}
