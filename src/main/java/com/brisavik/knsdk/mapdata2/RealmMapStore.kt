/*
 * Keeps a Realm map database in the cache directory and moves it between the live file map.realm,
 * its rollback copy and numbered map_N.realm files. The realm handle and currentRealmName are
 * shared by every method: resetState, remove and startDownload close or replace the handle, while
 * requestRoute and loadSegment write through it on the background dispatcher. saveEntry opens a
 * transaction if none is open and never commits. requestRoute commits straight away, but
 * loadSegment leaves its transaction open until stop commits it. File-moving methods call
 * resetState first, rename files, then hand control to MapCacheService.initialize.
 */
package com.brisavik.knsdk.mapdata2

import com.brisavik.knsdk.KNClearDownloadPoint
import com.brisavik.knsdk.KNGetAllIds
import com.brisavik.knsdk.KNGetCacheVersion
import com.brisavik.knsdk.KNGetDownloadFileSize
import com.brisavik.knsdk.KNMapMode
import com.brisavik.knsdk.KNSDK
import com.brisavik.knsdk.localMapVersion
import com.brisavik.knsdk.setMapLoadModeInternal
import com.brisavik.knsdk.api.DataLoader
import com.brisavik.knsdk.cache.DataCacheRecord
import com.brisavik.knsdk.cache.FileCacheRecord
import com.brisavik.knsdk.cache.ImageCacheRecord
import com.brisavik.knsdk.cache.ResourceCacheRecord
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.common.objects.errorWithCode
import com.brisavik.knsdk.common.util.OnDownloadStateListener
import com.brisavik.knsdk.dispatch.CoroutineDispatchers
import com.brisavik.knsdk.download2.ErrorCallback
import com.brisavik.knsdk.layer.BaseLayerSet
import com.brisavik.knsdk.layer.FilterLayerSet
import com.brisavik.knsdk.layer.LayerGroup
import com.brisavik.knsdk.layer.TrafficObjectSet
import com.brisavik.knsdk.realmmodel.CachedFile
import com.brisavik.knsdk.state2.MapSettings
import com.brisavik.knsdk.state2.ManagerHolder
import io.realm.Realm
import io.realm.RealmModel
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.Serializable
import kotlin.jvm.internal.Ref
import java.util.HashMap
import kotlinx.coroutines.runBlocking

internal class RealmMapStore : DataLoader {

    /**
     * Null until remove or loadStates opens a file; while it is null, saveEntry, requestRoute and
     * loadSegment write nothing.
     */
    @JvmField var realm: Realm? = null
    /**
     * Set by remove to the file it opened; loadStates reopens this name, falling back to
     * buildFileName(-1).
     */
    @JvmField var currentRealmName: String? = null
    private var oldTableSchema: String? = null
    /**
     * Reset to 0 by stop after it commits an open transaction.
     */
    @JvmField var pendingWriteCount = 0
    /**
     * Volatile so a value set on one thread is seen by the dispatcher threads; when true,
     * requestRoute reports C203 and loadSegment returns at once.
     */
    @JvmField @Volatile var outOfMemory = false

    companion object {
        /**
         * The name is appended to getCacheDir() with no separator added, so the directory string
         * must already end with one.
         */
        fun fileInStore(fileName: String): File =
            File("${RealmCache.getCacheDir()}$fileName")

        fun buildFileName(version: Int): String {
            // Version -1 means the configured map version, e.g. -1 with mapVersion 12 gives
            // "map_12.realm", while 7 gives "map_7.realm".
            val resolved = if (version == -1) MapSettings.mapVersion else version
            return "map_%d.realm".format(resolved)
        }

        /**
         * Any missing or wrongly typed version, md5 or data value makes this return without
         * writing. Existing rows are never overwritten here; only their revision changes, through
         * updateEntryState.
         */
        fun saveEntry(store: RealmMapStore, table: String, id: Int, entry: Map<String, Any?>) {
            val rev  = entry["version"] as? Int    ?: return
            val hash = entry["md5"]     as? String ?: return
            val body = entry["data"]    as? ByteArray ?: return
            // If db is null, each lookup below yields null, so a record is built, but the insert
            // after it is also skipped through the null handle.
            val db   = store.realm

            // A record is only created when no row with this id exists yet
            val record: RealmModel? = when (table) {
                "text_en"  -> if (db?.where(BaseLayerSet::class.java)?.equalTo("id", id)?.findFirst() == null)
                                  ImageCacheRecord(id, rev, hash, body) else null
                "text_ko"  -> if (db?.where(FilterLayerSet::class.java)?.equalTo("id", id)?.findFirst() == null)
                                  DataCacheRecord(id, rev, hash, body) else null
                "traffic"  -> if (db?.where(TrafficObjectSet::class.java)?.equalTo("id", id)?.findFirst() == null)
                                  FileCacheRecord(id, rev, hash, body) else null
                "poi_icon" -> if (db?.where(CachedFile::class.java)?.equalTo("id", id)?.findFirst() == null)
                                  CachedFile(id, rev, hash, body) else null
                "geometry" -> if (db?.where(LayerGroup::class.java)?.equalTo("id", id)?.findFirst() == null)
                                  ResourceCacheRecord(id, rev, hash, body) else null
                else       -> null
            }
            record?.let {
                /**
                 * Realm rejects nested transactions, so one is begun only when none is open; it is
                 * left open for the caller to commit.
                 */
                if (store.realm?.isInTransaction != true) store.realm?.beginTransaction()
                store.realm?.insertOrUpdate(it)
            }
        }

        /**
         * Sets revision on the row with this id in the table's Realm class; an unknown table or a
         * missing row changes nothing. The caller must hold an open write transaction, as
         * loadSegment does, which passes its version as id and segmentIndex as rev.
         */
        fun updateEntryState(store: RealmMapStore, table: String, id: Int, rev: Int) {
            val db = store.realm
            when (table) {
                "text_en"  -> db?.where(BaseLayerSet::class.java)?.equalTo("id", id)?.findFirst()?.revision = rev
                "text_ko"  -> db?.where(FilterLayerSet::class.java)?.equalTo("id", id)?.findFirst()?.revision = rev
                "traffic"  -> db?.where(TrafficObjectSet::class.java)?.equalTo("id", id)?.findFirst()?.revision = rev
                "poi_icon" -> db?.where(CachedFile::class.java)?.equalTo("id", id)?.findFirst()?.revision = rev
                "geometry" -> db?.where(LayerGroup::class.java)?.equalTo("id", id)?.findFirst()?.revision = rev
            }
        }

        // Deletes, when the process shuts down, every stored file whose number is not keepId
        fun scheduleStaleFileCleanup(keepId: Int) {
            val stale = java.io.File(RealmCache.getCacheDir())
                .listFiles()
                ?.filter {
                    // Takes the first run of digits in each name, e.g. "map_7.realm" gives 7,
                    // while "map.realm" and "map.realm_rollback" give -1.
                    val number = "\\d+".toRegex().find(it.name)?.value?.toInt() ?: -1
                    // Files with no digits are kept along with the keepId file.
                    number != -1 && number != keepId
                }
            // The list is fixed now but deleted only at shutdown; a missing directory makes
            // listFiles null and nothing is deleted.
            Runtime.getRuntime().addShutdownHook(Thread { stale?.forEach { it.deleteRecursively() } })
        }

        /**
         * Three renames through "<primary>_temp": A to temp, B to A, temp to B. If primary is
         * missing, secondary becomes primary and nothing moves back.
         */
        fun swapFiles(primary: java.io.File, secondary: java.io.File) {
            val temp = java.io.File("${primary}_temp")
            if (primary.exists()) primary.renameTo(temp)
            if (secondary.exists()) secondary.renameTo(primary)
            if (temp.exists()) temp.renameTo(secondary)
        }
    }

    @JvmField val realmFile   = fileInStore("map.realm")
    @JvmField val rollbackFile = fileInStore("map.realm_rollback")

    /**
     * Clears map settings and managers, then closes the handle on the background dispatcher,
     * blocking the caller until it is closed.
     */
    fun resetState() {
        MapCacheService.dataSource.stopThread()
        MapSettings.mapData = null
        MapSettings.altMapData = null
        MapSettings.mapRegion = null
        MapSettings.mapSource = null
        ManagerHolder.guideManager = null
        ManagerHolder.routeManager = null
        ManagerHolder.searchManager = null
        ManagerHolder.trafficManager = null
        ManagerHolder.poiManager = null
        runBlocking(CoroutineDispatchers.getBackgroundDispatcher()) {
            realm?.let {
                if (!it.isClosed) it.close()
                realm = null
            }
        }
    }

    override fun remove(version: Int) {
        val fileName = buildFileName(version)
        val targetFile = fileInStore(fileName)
        // The kept number comes from the resolved name, so version -1 keeps the configured map
        // version's file.
        scheduleStaleFileCleanup("\\d+".toRegex().find(fileName)?.value?.toInt() ?: version)
        // Seeds the versioned file with a copy of the current map database
        if (realmFile.exists() && !targetFile.exists()) {
            if (!targetFile.exists()) targetFile.createNewFile()
            val input = FileInputStream(realmFile)
            val output = FileOutputStream(targetFile)
            val source = input.channel
            val destination = output.channel
            source.transferTo(0L, source.size(), destination)
            input.close()
            output.close()
        }
        runBlocking(CoroutineDispatchers.getBackgroundDispatcher()) {
            // Opens the versioned file only when both cacheDir and mapUrl are non-empty. Otherwise
            // realm stays null and later writes do nothing.
            if (RealmCache.getCacheDir().isNotEmpty() && MapSettings.mapUrl.isNotEmpty()) {
                realm?.close()
                realm = null
                // Recorded so loadStates can reopen this same file if the handle is lost.
                currentRealmName = fileName
                realm = RealmCache.fileInStore(fileName)
                return@runBlocking
            }
            realm?.close()
            realm = null
        }
    }

    /**
     * Missing files count as not ready; either file above the size limit is enough.
     */
    override fun isReady(): Boolean =
        (rollbackFile.exists() && rollbackFile.length() > 272629760L) ||
        (realmFile.exists()    && realmFile.length()    > 272629760L)

    override fun getSize(version: Int): Long {
        val reported = KNGetDownloadFileSize(version)
        // Below the threshold, the smaller local length is used with a missing file counted as 0,
        // e.g. only map.realm at 5000 bytes gives 0.
        return if (reported > 104857600L) reported
        else minOf(
            if (rollbackFile.exists()) rollbackFile.length() else 0L,
            if (realmFile.exists())    realmFile.length()    else 0L
        )
    }

    override fun cancelAll(completion: ((KNError?) -> Unit)?) {
        resetState()
        KNSDK.downloadJob = null
        KNClearDownloadPoint(localMapVersion.toInt())
        try {
            val dir = java.io.File(RealmCache.getCacheDir())
            if (dir.exists()) dir.deleteRecursively()
        } catch (_: Exception) {
            // On a delete failure, C112 is reported and MapCacheService is not reinitialized.
            completion?.invoke(errorWithCode("C112", "Failed to remove local map data"))
            return
        }
        MapCacheService.initialize(KNSDK.appContext, completion)
    }

    override fun requestRoute(
        tableName: String,
        routeId: Int,
        dic: Map<*, *>,
        onError: ErrorCallback?
    ) {
        // onError is called only here; the write below runs later and swallows commit failures.
        if (outOfMemory) {
            onError?.invoke(KNError("C203", "Out of memory"))
            return
        }
        RealmCache.launchWith(CoroutineDispatchers.getBackgroundDispatcher()) {
            // Runs when the coroutine starts, so a handle cleared by resetState before then means
            // nothing is saved.
            realm?.let {
                if (!it.isClosed && !it.isInTransaction) it.beginTransaction()
                @Suppress("UNCHECKED_CAST")
                saveEntry(this@RealmMapStore, tableName, routeId, dic as Map<String, Any?>)
                try { realm?.commitTransaction() } catch (_: Exception) {}
            }
        }
    }

    /**
     * Commits the transaction that loadSegment or saveEntry left open; with no handle it returns
     * without blocking.
     */
    override fun stop() {
        realm ?: return
        runBlocking(CoroutineDispatchers.getBackgroundDispatcher()) {
            realm?.let {
                if (it.isInTransaction) {
                    it.commitTransaction()
                    pendingWriteCount = 0
                }
            }
        }
    }

    override fun loadSegment(version: Int, segmentIndex: Int, tableName: String) {
        if (outOfMemory) return
        RealmCache.launchWith(CoroutineDispatchers.getBackgroundDispatcher()) {
            val db = realm ?: return@launchWith
            // The transaction stays open after this write; the change is persisted only when stop
            // or requestRoute commits.
            if (!db.isClosed && !db.isInTransaction) db.beginTransaction()
            updateEntryState(this@RealmMapStore, tableName, version, segmentIndex)
        }
    }

    override fun loadRoute(version: Int, callback: ((KNError?) -> Unit)?) {
        resetState()
        val targetFile = fileInStore(buildFileName(version))
        // Undoes startDownload's update path: the live file goes back to its numbered name and the
        // rollback copy becomes live again.
        if (realmFile.exists()) realmFile.renameTo(targetFile)
        if (rollbackFile.exists()) rollbackFile.renameTo(realmFile)
        MapCacheService.initialize(KNSDK.appContext, callback)
    }

    override fun startDownload(
        version: Int,
        downloadStateListener: OnDownloadStateListener,
        offsetBytes: Long,
        isUpdate: Boolean
    ) {
        // The handle is closed before any rename so Realm does not hold the files being moved.
        runBlocking(CoroutineDispatchers.getBackgroundDispatcher()) {
            realm?.let {
                if (!it.isClosed) it.close()
                realm = null
            }
        }
        val targetFile = fileInStore(buildFileName(version))
        val fileSize = KNGetDownloadFileSize(version)
        if (isUpdate) {
            // With an update, the current live file is kept as rollback and the numbered file
            // becomes live; otherwise the numbered file becomes the rollback copy.
            if (realmFile.exists()) realmFile.renameTo(rollbackFile)
            if (targetFile.exists()) targetFile.renameTo(realmFile)
            setMapLoadModeInternal(KNMapMode.KNLocal_Map)
        } else {
            if (targetFile.exists()) targetFile.renameTo(rollbackFile)
        }
        // Reports the natively reported size of this version as the finished size.
        downloadStateListener.onFinish(fileSize)
    }

    override fun checkResource(completion: ((KNError?) -> Unit)?) {
        // Without a rollback file nothing is swapped and completion is invoked with null.
        if (!rollbackFile.exists()) {
            completion?.invoke(null)
            return
        }
        resetState()
        // Swaps the live and rollback files, so calling this twice restores the original pair.
        swapFiles(realmFile, rollbackFile)
        MapCacheService.initialize(KNSDK.appContext, completion)
    }

    override fun loadStates(tableName: String): HashMap<Int, HashMap<String, Serializable>>? {
        var result: HashMap<Int, HashMap<String, Serializable>>? = null
        // Blocks the caller on the read dispatcher; result stays null when ids are missing or
        // empty, revisions are null, or the two lists differ in size.
        runBlocking(CoroutineDispatchers.getReadBackgroundDispatcher()) {
            val ids = KNGetAllIds(localMapVersion, tableName)
            if (ids == null || ids.first.isNullOrEmpty()) return@runBlocking
            val revisions = KNGetCacheVersion(localMapVersion, ids.first!!, tableName)
            if (revisions == null || ids.second.size != revisions.size) return@runBlocking

            val states = Ref.ObjectRef<HashMap<Int, HashMap<String, Serializable>>>()
            result = MapResourceStore.RealmMapStore.ResourceVersionLoader(tableName, this@RealmMapStore, states).run {
                var db = realm
                // Reopens the file when the handle is null, closed, or throws on schema access.
                if (db == null || db.isClosed ||
                    runCatching { db!!.schema }.getOrNull() == null) {
                    realm = RealmCache.fileInStore(currentRealmName ?: buildFileName(-1))
                    db = realm
                }
                if (oldTableSchema != tableName && tableName.isNotEmpty()) {
                    oldTableSchema = tableName
                }
                // load runs inside a write transaction, begun only if none is open.
                if (db?.isInTransaction != true) db?.beginTransaction()
                // Collects the stored version and md5 of each row of the table's Realm class.
                load()
                // Begins another transaction if none is open once load returns, before matching
                // entries.
                if (db != null && !realm!!.isInTransaction) {
                    db.beginTransaction()
                }
                // Its return value becomes the method's result through result.
                getApplicableEntries(ids.second.size, ids, revisions)
            }
        }
        return result
    }
}
