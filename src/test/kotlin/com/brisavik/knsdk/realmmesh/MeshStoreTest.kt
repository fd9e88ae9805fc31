package com.brisavik.knsdk.realmmesh

import com.brisavik.knsdk.mapdata2.RealmFinder
import com.brisavik.knsdk.realmmodel.CachedFile
import io.realm.Realm
import io.realm.RealmConfiguration
import io.realm.RealmList
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** J16, store side: meshes and style files are stored, found by their id column and deleted. */
@RunWith(RobolectricTestRunner::class)
class MeshStoreTest {
    private lateinit var realm: Realm

    @Before
    fun open() {
        val app = RuntimeEnvironment.getApplication()
        Realm.init(app)
        // As RealmCache.fileInStore configures its cache database.
        realm = Realm.getInstance(
            RealmConfiguration.Builder().directory(File(app.cacheDir, "knsdk")).name("KNCacheData.realm")
                .deleteRealmIfMigrationNeeded().compactOnLaunch().schemaVersion(1).build()
        )
    }

    @After
    fun close() = realm.close()

    private fun find(clazz: Class<out io.realm.RealmModel>, id: Int) =
        RealmFinder.findFirstEqual(realm, clazz, "this.where(T::class.java)", "id", id, "query.equalTo(\"id\", id)")

    @Test
    fun storesFindsReplacesAndDeletesByPrimaryKey() {
        realm.executeTransaction {
            it.insertOrUpdate(RealmPoiMesh(id = 7, version = 3, objects = RealmList(RealmPoiObject("fuel", 2, null))))
            it.insertOrUpdate(CachedFile(15, 1, "md5", byteArrayOf(1)))
        }
        realm.executeTransaction { it.insertOrUpdate(RealmPoiMesh(id = 7, version = 4)) }
        assertEquals(4, (find(RealmPoiMesh::class.java, 7) as RealmPoiMesh).version)
        assertEquals(1L, realm.where(RealmPoiMesh::class.java).count())
        // CachedFile keeps its key in the column the queries call "id".
        assertEquals("md5", (find(CachedFile::class.java, 15) as CachedFile).md5)

        realm.beginTransaction()
        realm.where(RealmPoiMesh::class.java).equalTo("id", 7).findAll().deleteAllFromRealm()
        realm.cancelTransaction()
        assertEquals(4, (find(RealmPoiMesh::class.java, 7) as RealmPoiMesh).version)

        realm.executeTransaction { realm.where(RealmPoiMesh::class.java).equalTo("id", 7).findAll().deleteAllFromRealm() }
        assertNull(find(RealmPoiMesh::class.java, 7))
    }
}
