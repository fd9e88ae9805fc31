package com.brisavik.knsdk.mapdata2

import android.database.sqlite.SQLiteDatabase
import com.brisavik.knsdk.Certified
import com.brisavik.knsdk.KNGetMapDir
import com.brisavik.knsdk.KNLanguageType
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.map.KNMapManager
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

/** J7's map manager step and J13 on the store side: the SQLite map loader starts, swaps its map files and clears them. */
@RunWith(RobolectricTestRunner::class)
class MapLoader2Test {
    private fun await(step: ((KNError?) -> Unit) -> Unit): KNError? {
        val done = CountDownLatch(1)
        var error: KNError? = null
        step { error = it; done.countDown() }
        repeat(300) { if (!done.await(20, TimeUnit.MILLISECONDS)) ShadowLooper.idleMainLooper() }
        assertEquals(0L, done.count)
        return error
    }

    @Test
    fun startsSwapsAndClearsTheLocalMap() {
        val app = RuntimeEnvironment.getApplication()
        Certified.enter(app)
        val url = "http://127.0.0.1:9/"
        val manager = KNMapManager(url, 3, url, 3, url, 3, url, 3, false, KNLanguageType.KNLanguageType_KOREAN, 0)
        assertSame(MapCacheService, manager.mapEngine)
        assertSame(MapLoader2, MapCacheService.mapSource)

        // Nothing stored and no map server to fill it: the step ends with an error.
        assertNotNull(await { manager.loadMapData(app, it) })
        val provider = MapCacheService.provider!!

        // Revert: map.sqlite and its backup change places; the marked database becomes the backup.
        val dir = KNGetMapDir()
        File(dir, "map.sqlite").copyTo(File(dir, "map.sqlite_backup"), true)
        SQLiteDatabase.openDatabase("$dir/map.sqlite", null, 0).apply { execSQL("create table marker(x)"); close() }
        await { provider.checkResource(it) }
        val tables = SQLiteDatabase.openDatabase("$dir/map.sqlite_backup", null, 0).use { db ->
            db.rawQuery("select name from sqlite_master where name = 'marker'", null).use { it.count }
        }
        assertEquals(1, tables)

        // Clearing removes the stored map files; the loader then starts again on an empty map.
        await { provider.cancelAll(it) }
        assertFalse(File(dir, "map.sqlite_backup").exists())
    }
}
