/*
 * Opens the cache database in the test application's cache directory, writes POI meshes and a
 * cached file in transactions, and reads them back through RealmFinder.findFirstEqual. The single
 * test runs its steps in a fixed order: replacement by id, then a cancelled transaction, then
 * reopening the database, then deleting its file. Each step relies on the state the step before it
 * left.
 */
package com.brisavik.knsdk.realmmesh

import com.brisavik.knsdk.mapdata2.RealmFinder
import com.brisavik.knsdk.realmmodel.CachedFile
import io.realm.Realm
import io.realm.RealmConfiguration
import io.realm.RealmList
import io.realm.RealmModel
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Map data, store side: meshes and style files are stored, found by their id column, and go with their file. */
@RunWith(RobolectricTestRunner::class)
class MeshStoreTest {
    // As RealmCache.fileInStore configures its cache database.
    private fun open(dir: File): Realm = Realm.getInstance(
        RealmConfiguration.Builder().directory(dir).name("KNCacheData.realm")
            .deleteRealmIfMigrationNeeded().compactOnLaunch().schemaVersion(1).build()
    )

    /**
     * Finds the first row of the class whose "id" column equals id; the two query strings are
     * passed as they stand.
     */
    private fun find(realm: Realm, clazz: Class<out RealmModel>, id: Int) =
        RealmFinder.findFirstEqual(realm, clazz, "this.where(T::class.java)", "id", id, "query.equalTo(\"id\", id)")

    @Test
    fun storesFindsReplacesAndDropsWithTheFile() {
        val app = RuntimeEnvironment.getApplication()
        Realm.init(app)
        val dir = File(app.cacheDir, "knsdk")
        var realm = open(dir)
        realm.executeTransaction {
            it.insertOrUpdate(RealmPoiMesh(id = 7, version = 3, objects = RealmList(RealmPoiObject("fuel", 2, null))))
            it.insertOrUpdate(CachedFile(15, 1, "md5", byteArrayOf(1)))
        }
        // insertOrUpdate with the same id 7 replaces the stored row: the version goes from 3 to 4
        // and the mesh count stays at one.
        realm.executeTransaction { it.insertOrUpdate(RealmPoiMesh(id = 7, version = 4)) }
        assertEquals(4, (find(realm, RealmPoiMesh::class.java, 7) as RealmPoiMesh).version)
        assertEquals(1, realm.where(RealmPoiMesh::class.java).findAll().size)
        // CachedFile keeps its key in the column the queries call "id".
        assertEquals("md5", (find(realm, CachedFile::class.java, 15) as CachedFile).md5)

        // An insert inside a transaction that is then cancelled leaves no row with id 8.
        realm.beginTransaction()
        realm.insertOrUpdate(RealmPoiMesh(id = 8))
        realm.cancelTransaction()
        assertNull(find(realm, RealmPoiMesh::class.java, 8))

        realm.close()
        // A fresh instance on the same directory still reads version 4, so the write reached the
        // file.
        assertEquals(4, (find(open(dir), RealmPoiMesh::class.java, 7) as RealmPoiMesh).version)
        // Deleting the database file drops every stored row, as the next open on the same
        // directory shows.
        File(dir, "KNCacheData.realm").delete()
        realm = open(dir)
        assertNull(find(realm, RealmPoiMesh::class.java, 7))
        realm.close()
    }
}
