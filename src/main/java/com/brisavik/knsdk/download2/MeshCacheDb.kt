/*
 * Stores map cache rows in an SQLite database where every table has the same columns: id, version,
 * data and md5. Rows can be written three ways: through a queue that is written in one transaction
 * when it fills or is flushed, through single-row suspend reads and writes, or through batch save,
 * version-update and load passes over five kinds of cache entries. Each method that touches the
 * database, other than flushQueue and the helper callbacks, holds the shared mutex, opens the
 * database, does its work in one non-exclusive transaction and closes the database again. The
 * queue has its own lock, so enqueuing waits on the mutex only when the queue is full. The batch
 * methods read tableNames by position in the order geo, label, poi icon, road traffic, parking,
 * and return or hand back their lists in that same order.
 */
package com.brisavik.knsdk.download2

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.database.sqlite.SQLiteOpenHelper
import android.os.Build
import com.brisavik.knsdk.cache3.CacheEntry
import com.brisavik.knsdk.cache3.ImageCacheEntry
import com.brisavik.knsdk.cache3.MeshTileAltEntry
import com.brisavik.knsdk.cache3.MeshTileEntry
import com.brisavik.knsdk.cache3.PoiIconEntry
import com.brisavik.knsdk.cache3.RouteTileEntry
import com.brisavik.knsdk.codec.Md5Hasher
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.mapdata2.MapCacheService
import com.brisavik.knsdk.mapdata2.MapDataHandler
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.io.Serializable
import java.util.LinkedList

/**
 * Each name in tableNames gets a table with the same four columns when the database is first
 * created; the schema version passed to the helper is fixed at 1.
 */
class MeshCacheDb(
    context: Context,
    dbName: String,
    val tableNames: Array<String>
) : SQLiteOpenHelper(context, dbName, null, 1) {
    /**
     * Serialises the suspend reads and writes and the flushes. readVersions takes it too, blocking
     * the calling thread.
     */
    val mutex = Mutex()
    /**
     * Pending writes and version updates, guarded by synchronized(queue) rather than by mutex;
     * flushQueue writes them in insertion order.
     */
    val queue = LinkedList<QueueItem>()

    companion object {
        const val NO_VALUE = 0

        // IF NOT EXISTS lets onUpgrade rerun this without touching tables that already exist.
        // Because id is the primary key, INSERT OR REPLACE with an existing id replaces the whole
        // row rather than adding a second one.
        fun createTableSql(tableName: String): String {
            return "CREATE TABLE IF NOT EXISTS $tableName (id INTEGER PRIMARY KEY, version INTEGER, data BLOB, md5 TEXT)"
        }

        // False only when both the check for the data and the check for 50 MB fail.
        fun isWithinSizeLimit(bs: ByteArray?): Boolean {
            // A null array skips both checks and passes. Example: a 1,000-byte array first asks
            // StorageUtils for 8,000 bytes of free space, and only if that fails asks for
            // 52,428,800 bytes.
            if (bs != null && !StorageUtils.hasFreeSpace(bs.size.toLong() * 8)) {
                if (!StorageUtils.hasFreeSpace((1024 * 1024 * 50).toLong())) {
                    return false
                }
            }
            return true
        }
    }

    init {
        // Open params and write-ahead logging are set only on API 28 and later; below that the
        // helper opens the database with its default flags and journal mode.
        if (Build.VERSION_CODES.P <= Build.VERSION.SDK_INT) {

            val params = SQLiteDatabase.OpenParams.Builder()
                .addOpenFlags(
                    SQLiteDatabase.OPEN_READWRITE
                )
                .build()

            setOpenParams(params)

            // Write-ahead logging lets SQLite serve a reader and a writer at once, but this class
            // still runs its own operations one at a time through mutex.
            setWriteAheadLoggingEnabled(true)
        }
    }

    /**
     * Called by SQLiteOpenHelper on first open; a null database creates nothing.
     */
    override fun onCreate(db: SQLiteDatabase?) {
        if (db != null) {
            for (tableName in tableNames) {
                db.execSQL(createTableSql(tableName))
            }
        }
    }

    /**
     * Reuses onCreate, so an upgrade only adds tables that are missing. Existing tables keep their
     * columns and rows.
     */
    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        if (oldVersion != newVersion) {
            onCreate(db)
        }
    }

    /**
     * Queues a full-row write (work type 0, version -1) that flushQueue carries out later. In dic,
     * version must be an Int, while data (a ByteArray) and md5 (a String) are optional. If the
     * thread is interrupted while it blocks on a flush of a full queue, runBlocking throws
     * InterruptedException.
     */
    @Throws(InterruptedException::class)
    fun enqueueWrite(
        tableName: String,
        primaryKey: Int,
        dic: Map<String, Serializable>,
        callback: ErrorCallback?
    ) {
        synchronized(queue) {
        // Below 4500 items the write is only queued and the call returns at once. At 4500 or more
        // the queue is written out first. The size check and the add share one lock, so this path
        // cannot push the queue past the limit.
        if (queue.size < 4500) {
            queue.add(
                QueueItem(
                    0,
                    tableName,
                    primaryKey,
                    dic,
                    -1
                )
            )

            return
        }
        }

        // The queue is full: write it out before adding more.
        runBlocking {
            // runBlocking parks the calling thread until the mutex is free and the flush has
            // finished. Any flush error goes to callback.
            mutex.withLock {
                flushQueue(callback)
            }
        }

        synchronized(queue) {
        // The item is added under a fresh lock after the flush. Items other threads queued in
        // between come before it.
        queue.add(
            QueueItem(
                0,
                tableName,
                primaryKey,
                dic,
                -1
            )
        )
        }
    }

    /**
     * Queues a version-only update (work type 1, no dic). When flushed, it changes an existing row
     * and never creates one. It uses the same 4500-item limit and blocking flush as enqueueWrite,
     * but flush errors are not reported because no callback is passed.
     */
    @Throws(InterruptedException::class)
    fun enqueueVersionUpdate(primaryKey: Int, version: Int, tableName: String) {
        synchronized(queue) {
        if (queue.size < 4500) {
            queue.add(
                QueueItem(
                    1,
                    tableName,
                    primaryKey,
                    null,
                    version
                )
            )

            return
        }
        }

        // The queue is full: write it out before adding more.
        runBlocking {
            mutex.withLock {
                flushQueue(null)
            }
        }

        synchronized(queue) {
        queue.add(
            QueueItem(
                1,
                tableName,
                primaryKey,
                null,
                version
            )
        )
        }
    }

    /**
     * Writes every queued item in one transaction and then closes the database. It takes no mutex
     * itself. Both callers here hold mutex around it, and any other caller should too, because it
     * opens and closes the same database as the locked methods. Errors reach callback as C203 for
     * an Error whose message mentions memory and as C204 for everything else.
     */
    fun flushQueue(callback: ((KNError) -> Unit)?) {
        val database = writableDatabase ?: return
        // Items polled so far. The finally block uses this list to put them back on the queue when
        // the transaction does not commit.
        val drained = ArrayList<QueueItem>()
        // The item being processed. If an exception escapes, this is still set, and the finally
        // block drops that one item instead of requeueing it. Example: A, B and C are polled and C
        // throws; A and B go back to the front of the queue and C is discarded.
        var failing: QueueItem? = null

        try {
            // Everything written in this drain commits together or not at all.
            database.beginTransactionNonExclusive()

            // The queue is drained in FIFO order inside one transaction. If an exception stops the
            // drain, items not yet polled stay queued, the unfinished transaction is rolled back
            // in finally, and the polled items except the failing one go back to the front.
            while (synchronized(queue) { !queue.isEmpty() }) {
                // Each poll takes the queue lock on its own, so other threads can keep queueing
                // during the drain. Items that arrive before the loop sees an empty queue go into
                // this same transaction.
                val item = synchronized(queue) { queue.poll() }
                failing = item
                item?.let { drained.add(it) }

                val workType = item?.workType

                val tableName = item?.tableName

                val primaryKey = item?.primaryKey

                // Another thread can empty the queue between the isEmpty check and poll, giving a
                // null item. A null item takes this branch with version -1 and is skipped.
                if (workType == null || workType != 0) {
                    // Version-only update
                    val version = item?.version ?: -1

                    if (version != -1) {
                        val values = ContentValues()

                        values.put("version", version)

                        // Only the version column changes. If no row has this id, nothing changes
                        // and no error is raised.
                        database.update(tableName!!, values, "id=?", arrayOf(primaryKey.toString()))
                    }
                    continue
                }

                val dic = item?.dic

                // A work type 0 item with a null dic writes nothing and counts as done.
                if (dic != null) {
                    // A missing or non-Int version makes this cast throw. The catch below reports
                    // it, and the finally block drops this item.
                    val version = dic["version"] as Int

                    val data = dic["data"] as ByteArray?

                    val md5 = dic["md5"] as String?

                    if (!isWithinSizeLimit(data)) {
                        // An item rejected for lack of space is not written. Once the transaction
                        // commits, it is not requeued either.
                        continue
                    }

                    // Data and md5 are bound as parameters, while id and version are written into
                    // the SQL text as numbers. Unless both the blob and the md5 are non-empty, the
                    // else branch replaces the row with one holding only id and version, which
                    // leaves the stored data and md5 NULL.
                    if (data != null && data.isNotEmpty() && md5 != null && md5.isNotEmpty()) {
                        val statement = database.compileStatement("INSERT OR REPLACE INTO $tableName (id, version, data, md5) VALUES ($primaryKey, $version, ?, ?)")

                        statement.clearBindings()

                        statement.bindBlob(1, data)

                        statement.bindString(2, md5)

                        statement.execute()
                    } else {
                        database.execSQL("INSERT OR REPLACE INTO $tableName (id, version) VALUES ($primaryKey, $version)")
                    }
                }
            }
            // Every item was handled. Clearing failing means that if the commit itself throws, the
            // finally block puts back all drained items.
            failing = null

            try {
                database.setTransactionSuccessful()
            } finally {
                database.isDbLockedByCurrentThread
                database.endTransaction()
            }

            // Closing here marks success, because the finally block below acts only while the
            // database is still open.
            database.close()
        } catch (e: Exception) {
            e.printStackTrace()

            // Any Exception in the drain is reported as C204, including a failed cast of a queued
            // dic value.
            callback?.invoke(KNError("C204", "Sqlite Error :  ${e.message}"))
        } catch (e: Error) {
            e.printStackTrace()

            val message = e.message

            // Only an Error whose message contains "memory" becomes C203. Other Errors, and Errors
            // with no message, become C204.
            if (message != null && message.contains("memory")) {
                callback?.invoke(KNError("C203", "Out of memory ${e.message}"))
            } else {
                callback?.invoke(KNError("C204", "Sqlite Error :  ${e.message}"))
            }
        } finally {
            // The database is still open here only after an exception. Calling endTransaction
            // without a prior setTransactionSuccessful rolls back, so the requeued items are
            // written again on a later flush. The error endTransaction raises when no transaction
            // is active is swallowed.
            if (database.isOpen) {
                if (failing != null) drained.removeAt(drained.lastIndex)
                // Inserting at index 0 puts the drained items back ahead of anything queued
                // meanwhile, in their original order.
                synchronized(queue) { queue.addAll(0, drained) }
                try {
                    database.endTransaction()
                } catch (e: Exception) {
                }

                database.close()
            }
        }
    }

    /**
     * Writes one row at once under mutex, using the same dic keys and rules as enqueueWrite.
     * Returns Unit on success. On failure the callback gets C000 and its Unit result is returned,
     * so with a callback the result is Unit either way, and without one a failure returns null.
     * The version cast runs before the try, so a missing or non-Int version throws out of the
     * call; withLock still releases the mutex.
     */
    suspend fun saveRow(
        tableName: String,
        primaryKey: Int,
        dic: Map<String, Serializable>,
        callback: ((KNError) -> Unit)?
    ): Unit? {
        return mutex.withLock {
            val database = writableDatabase ?: return@withLock null

            val data = dic["data"] as ByteArray?

            val md5 = dic["md5"] as String?

            val version = dic["version"] as Int

            var result: Unit? = null

            try {
                // The insert runs in its own transaction, so a failure before
                // setTransactionSuccessful leaves the table as it was.
                database.beginTransactionNonExclusive()

                if (data != null && data.isNotEmpty() && md5 != null && md5.isNotEmpty()) {
                    val statement = database.compileStatement("INSERT OR REPLACE INTO $tableName (id, version, data, md5) VALUES ($primaryKey, $version, ?, ?)")

                    statement.clearBindings()

                    statement.bindBlob(1, data)

                    statement.bindString(2, md5)

                    statement.execute()
                } else {
                    // As in the queue path, a version-only replace clears any stored data and md5
                    // for this id.
                    database.execSQL("INSERT OR REPLACE INTO $tableName (id, version) VALUES ($primaryKey, $version)")
                }

                try {
                    database.setTransactionSuccessful()
                } finally {
                    database.isDbLockedByCurrentThread
                    database.endTransaction()
                }

                // After a successful close the finally block has nothing to do. After an exception
                // the database is still open, so finally ends the transaction, which rolls it
                // back, and then closes it.
                database.close()

                result = Unit
            } catch (e: SQLiteException) {
                e.printStackTrace()

                // Only SQLiteException is printed. Both catch branches report the same C000 error.
                result = callback?.invoke(KNError("C000", "Unknown Error"))
            } catch (e: Exception) {
                result = callback?.invoke(KNError("C000", "Unknown Error"))
            } finally {
                if (database.isOpen) {
                    try {
                        database.endTransaction()
                    } catch (e: Exception) {
                    }

                    database.close()
                }
            }

            result
        }
    }

    /**
     * Sets the version column of one row directly, bypassing the queue. An id with no row changes
     * nothing and still returns Unit. Failures report C000 and return the callback's result, as in
     * saveRow.
     */
    suspend fun updateRowVersion(
        tableName: String,
        primaryKey: Int,
        version: Int,
        callback: ((KNError) -> Unit)?
    ): Unit? {
        return mutex.withLock {
            val database = writableDatabase ?: return@withLock null

            val values = ContentValues()

            values.put("version", version)

            var result: Unit? = null

            try {
                database.beginTransactionNonExclusive()

                // The id is passed as a bound argument instead of being written into the SQL text.
                database.update(tableName, values, "id=?", arrayOf("$primaryKey"))

                try {
                    database.setTransactionSuccessful()
                } finally {
                    database.isDbLockedByCurrentThread
                    database.endTransaction()
                }

                database.close()

                result = Unit
            } catch (e: SQLiteException) {
                e.printStackTrace()

                result = callback?.invoke(KNError("C000", "Unknown Error"))
            } catch (e: Exception) {
                result = callback?.invoke(KNError("C000", "Unknown Error"))
            } finally {
                if (database.isOpen) {
                    try {
                        database.endTransaction()
                    } catch (e: Exception) {
                    }

                    database.close()
                }
            }

            result
        }
    }

    /**
     * Returns the rows whose id is in ids, keyed by id, each holding id, version, data and md5.
     * Ids with no row are absent from the map. Rows written without data come back with null data
     * and md5. Errors are swallowed, and the map keeps whatever was read before them.
     */
    suspend fun loadRowsByIds(tableName: String, ids: Array<Int>): HashMap<Int, Map<String, Serializable>> {
        val rows = HashMap<Int, Map<String, Serializable>>()

        // The lock covers opening, querying and closing, so no other method of this class closes
        // the database in the middle of this read.
        mutex.withLock {
            val database = readableDatabase ?: return@withLock

            val currentDatabase = readableDatabase

            // A database that is not open ends the call with an empty map and no query.
            if (currentDatabase != null && !currentDatabase.isOpen) {
                return@withLock
            }

            // Quotes each id and adds a comma after every part except the last. Example: ids [4,
            // 7, 9] give '4','7','9'. An empty ids array gives an empty IN list.
            val idParts = ids.mapIndexed { index, id ->
                if (index < ids.size - 1) "'$id'," else "'$id'"
            }

            var idList = ""

            for (part in idParts) {
                idList += part
            }

            try {
                database.beginTransactionNonExclusive()

                // ORDER BY has no effect on the result, because the rows end up in a HashMap.
                val cursor = database.rawQuery("SELECT * FROM $tableName WHERE id in ($idList) ORDER BY id DESC", null)

                // cursor.use closes the cursor even when reading a column throws.
                cursor.use {
                    if (it.count > 0 && it.moveToFirst()) {
                        do {
                            val id = it.getInt(it.getColumnIndexOrThrow("id"))

                            // id is the primary key, so each id comes back at most once and no row
                            // overwrites another in the map.
                            rows[id] = mapOf<String, Serializable>(
                                "id" to id,
                                "version" to it.getInt(it.getColumnIndexOrThrow("version")),
                                "data" to it.getBlob(it.getColumnIndexOrThrow("data")),
                                "md5" to it.getString(it.getColumnIndexOrThrow("md5"))
                            )
                        } while (it.moveToNext())
                    }

                    it.close()
                }

                try {
                    database.setTransactionSuccessful()
                } finally {
                    database.isDbLockedByCurrentThread
                    database.endTransaction()
                }

                database.close()
            } catch (e: SQLiteException) {
                e.printStackTrace()
            } catch (e: Exception) {
                // Other failures return whatever rows were read.
            } finally {
                if (database.isOpen) {
                    try {
                        database.endTransaction()
                    } catch (e: Exception) {
                    }

                    database.close()
                }
            }
        }

        return rows
    }

    /**
     * Returns the row for primaryKey as id, version, data and md5. Returns null when there is no
     * such row or the read fails. The callback gets C000 on a read failure and also when the
     * database is not open.
     */
    suspend fun loadRow(
        tableName: String,
        primaryKey: Int,
        callback: ((KNError) -> Unit)? = null
    ): Map<String, Serializable>? {
        var row: Map<String, Serializable>? = null

        return mutex.withLock {
            val database = readableDatabase ?: return@withLock row

            val currentDatabase = readableDatabase

            if (currentDatabase != null && !currentDatabase.isOpen) {
                // A database that is not open is reported and returns null without running the
                // query.
                callback?.invoke(KNError("C000", "Unknown Error"))

                return@withLock row
            }

            try {
                database.beginTransactionNonExclusive()

                // LIMIT 1 on a primary-key match means the do-while body runs at most once.
                val cursor = database.rawQuery("SELECT id, version, data, md5 FROM $tableName WHERE id=$primaryKey LIMIT 1", null)

                cursor.use {
                    if (it.count > 0 && it.moveToFirst()) {
                        do {
                            row = mapOf<String, Serializable>(
                                "id" to it.getInt(it.getColumnIndexOrThrow("id")),
                                "version" to it.getInt(it.getColumnIndexOrThrow("version")),
                                "data" to it.getBlob(it.getColumnIndexOrThrow("data")),
                                "md5" to it.getString(it.getColumnIndexOrThrow("md5"))
                            )
                        } while (it.moveToNext())
                    }

                    it.close()
                }

                try {
                    database.setTransactionSuccessful()
                } finally {
                    database.isDbLockedByCurrentThread
                    database.endTransaction()
                }

                database.close()
            } catch (e: SQLiteException) {
                e.printStackTrace()

                callback?.invoke(KNError("C000", "Unknown Error"))
            } catch (e: Exception) {
                callback?.invoke(KNError("C000", "Unknown Error"))
            } finally {
                if (database.isOpen) {
                    try {
                        database.endTransaction()
                    } catch (e: Exception) {
                    }

                    database.close()
                }
            }

            row
        }
    }

    /**
     * Not suspend; blocks the calling thread while it holds the mutex. Returns id to {version, md5} for every row, or
     * null when the table is empty or reading fails before the first row.
     */
    fun readVersions(tableName: String): HashMap<Int, HashMap<String, Serializable>>? {
        // runBlocking waits on the mutex from a plain thread. Called from code that already holds
        // mutex, such as a loadMeshes handler, this never returns, because the mutex is not
        // reentrant.
        return runBlocking { mutex.withLock {
        val database = readableDatabase

        var versions: HashMap<Int, HashMap<String, Serializable>>? = null

        if (database != null) {
            try {
                database.beginTransactionNonExclusive()

                // Only id, version and md5 are selected, so the data blobs are never loaded.
                val cursor = database.rawQuery(
                    "SELECT id, version, md5 FROM $tableName ORDER BY id DESC",
                    null
                )

                cursor.use {
                    if (it.count > 0 && it.moveToFirst()) {
                        do {
                            // The result map is created on the first row. That is why an empty
                            // table yields null rather than an empty map.
                            val versionTable = versions ?: HashMap<Int, HashMap<String, Serializable>>()

                            versions = versionTable

                            val id = it.getInt(it.getColumnIndexOrThrow("id"))

                            // id is the primary key, so every row here gets a fresh entry. md5 is
                            // null for rows written without data.
                            if (!versionTable.containsKey(id)) {
                                versionTable[id] = HashMap()
                            }

                            val entry = versionTable[id]

                            if (entry != null) {
                                entry["version"] = it.getInt(it.getColumnIndexOrThrow("version"))

                                entry["md5"] = it.getString(it.getColumnIndexOrThrow("md5"))
                            }
                        } while (it.moveToNext())
                    }

                    it.close()
                }

                try {
                    database.setTransactionSuccessful()
                } finally {
                    database.isDbLockedByCurrentThread
                    database.endTransaction()
                }

                database.close()
            } catch (e: Exception) {
                // Read failures are ignored; whatever was read is returned.
            } finally {
                if (database.isOpen) {
                    try {
                        database.endTransaction()
                    } catch (e: Exception) {
                    }

                    database.close()
                }
            }
        }

        versions
        } }
    }

    /**
     * Changes only the version column of existing rows, for five kinds of entries in one
     * transaction, and returns the entries it could not confirm. tableNames is read by position:
     * index 0 uses geoMeshs, 1 labelMeshs, 2 poiIcons, 3 roadTrafficMeshs and 4 parkingMeshs.
     * Further names are ignored, and a shorter array leaves the later kinds untouched. The version
     * and id come from expireTime and zoom for geo and label, hitCount and size for poi and
     * parking, and hitCount and zoom for road traffic.
     */
    suspend fun updateMeshVersions(
        tableNames: Array<String>,
        geoMeshs: ArrayList<MeshTileEntry>,
        roadTrafficMeshs: ArrayList<RouteTileEntry>,
        labelMeshs: ArrayList<MeshTileAltEntry>,
        poiIcons: ArrayList<PoiIconEntry>,
        parkingMeshs: ArrayList<ImageCacheEntry>
    ): ArrayList<ArrayList<out CacheEntry>> {
        // The returned lists follow table order, not parameter order: geo, label, poi, road
        // traffic, parking. Visible geo and label entries are left out from the start, so they
        // never count as unsaved.
        val unsavedMeshs = ArrayList<ArrayList<out CacheEntry>>(5).apply {
            add(ArrayList(geoMeshs.filter { !it.visible }))
            add(ArrayList(labelMeshs.filter { !it.visible }))
            add(ArrayList(poiIcons))
            add(ArrayList(roadTrafficMeshs))
            add(ArrayList(parkingMeshs))
        }

        // The lock spans the whole transaction and the committed callbacks, so consume calls from
        // this pass never interleave with another database operation of this class.
        mutex.withLock {
            val database = writableDatabase ?: return@withLock

            try {
                database.beginTransactionNonExclusive()

                // Removal from the unsaved lists and consume run once the transaction commits.
                val committed = ArrayList<() -> Unit>()

                // when picks the source list by table position. The lists in unsavedMeshs must
                // keep the same positions for the deferred removals to hit the right list.
                tableNames.forEachIndexed { index, nameAtIndex ->
                    when (index) {
                        0 -> {
                            val meshVersion = geoMeshs

                            meshVersion.forEach { version ->

                                val versionVersion = version.expireTime

                                val versionData = version.data

                                val versionId = version.zoom

                                // Size limit safety check
                                if (!isWithinSizeLimit(versionData)) {
                                    // An entry that fails the space check gets no update and stays
                                    // in the unsaved list.
                                    return@forEach
                                }

                                val activeRowUpdate = ContentValues().apply {
                                    put("version", versionVersion)
                                }

                                // Execute update for only the version field
                                database.update(nameAtIndex, activeRowUpdate, "id=?", arrayOf("$versionId"))

                                // Removal and consume are only recorded here. If anything throws
                                // before the commit, none of them run and every entry comes back
                                // as unsaved.
                                committed.add {
                                // A visible geo entry was never in this list, so the remove finds
                                // nothing, but consume below still runs for it.
                                unsavedMeshs[index].remove(version)
                                // After the commit consume runs for every update call, even when
                                // no row had this id.
                                MapCacheService.updater?.consume(version.cacheKey)
                                }
                            }
                        }
                        1 -> {
                            val meshVersion = labelMeshs

                            meshVersion.forEach { version ->

                                val versionVersion = version.expireTime

                                val versionData = version.data

                                val versionId = version.zoom

                                // Size limit safety check
                                if (!isWithinSizeLimit(versionData)) {
                                    return@forEach
                                }

                                val activeRowUpdate = ContentValues().apply {
                                    put("version", versionVersion)
                                }

                                // Execute update for only the version field
                                database.update(nameAtIndex, activeRowUpdate, "id=?", arrayOf("$versionId"))

                                committed.add {
                                // As with geo, a visible label entry is absent from the list and
                                // only gets the consume call.
                                unsavedMeshs[index].remove(version)
                                MapCacheService.updater?.consume(version.cacheKey)
                                }
                            }
                        }
                        2 -> {
                            val meshVersion = poiIcons

                            meshVersion.forEach { version ->

                                val versionVersion = version.hitCount

                                val versionData = version.data

                                val versionId = version.size

                                if (!isWithinSizeLimit(versionData))
                                    return@forEach

                                val activeRowUpdate = ContentValues().apply {
                                    put("version", versionVersion)
                                }

                                // Poi icons key the update on size, so an icon whose size matches
                                // no row updates nothing but is still treated as saved after the
                                // commit.
                                database.update(nameAtIndex, activeRowUpdate, "id=?", arrayOf("$versionId"))

                                committed.add {
                                unsavedMeshs[index].remove(version)
                                MapCacheService.updater?.consume(version.cacheKey)
                                }
                            }
                        }
                        3 -> {
                            val meshVersion = roadTrafficMeshs

                            meshVersion.forEach { version ->

                                val versionVersion = version.hitCount

                                val versionData = version.data

                                val versionId = version.zoom

                                // Size limit safety check
                                if (!isWithinSizeLimit(versionData)) {
                                    return@forEach
                                }

                                val activeRowUpdate = ContentValues().apply {
                                    put("version", versionVersion)
                                }

                                // Execute update for only the version field
                                database.update(nameAtIndex, activeRowUpdate, "id=?", arrayOf("$versionId"))

                                committed.add {
                                unsavedMeshs[index].remove(version)
                                MapCacheService.updater?.consume(version.cacheKey)
                                }
                            }
                        }
                        4 -> {
                            val meshVersion = parkingMeshs

                            meshVersion.forEach { version ->

                                val versionVersion = version.hitCount

                                val versionData = version.data

                                val versionId = version.size

                                if (!isWithinSizeLimit(versionData))
                                    return@forEach

                                val activeRowUpdate = ContentValues().apply {
                                    put("version", versionVersion)
                                }

                                database.update(nameAtIndex, activeRowUpdate, "id=?", arrayOf("$versionId"))

                                committed.add {
                                unsavedMeshs[index].remove(version)
                                MapCacheService.updater?.consume(version.cacheKey)
                                }
                            }
                        }
                    }
                }

                try {
                    database.setTransactionSuccessful()
                } finally {
                    database.isDbLockedByCurrentThread
                    database.endTransaction()
                }
                // Runs only after endTransaction returned normally, so the list edits and consume
                // calls happen only for a committed transaction.
                committed.forEach { it() }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                // Closes the database whether or not the transaction committed. An endTransaction
                // with no transaction open fails silently here.
                database.apply {
                    if (isOpen) {
                        try { endTransaction() } catch (e: Exception) {}
                        close()
                    }
                }
            }
        }

        return unsavedMeshs
    }

    /**
     * Batch save meshes to DB (transactional).
     * All mesh types are saved in a single transaction.
     */
    suspend fun saveMeshes(
        tableNames: Array<String>,
        geoMeshs: ArrayList<MeshTileEntry>,
        roadTrafficMeshs: ArrayList<RouteTileEntry>,
        labelMeshs: ArrayList<MeshTileAltEntry>,
        poiIcons: ArrayList<PoiIconEntry>,
        parkingMeshs: ArrayList<ImageCacheEntry>
    ): ArrayList<ArrayList<out CacheEntry>> {
        // Same five lists, in the same order and with the same visible filtering, as
        // updateMeshVersions. Entries still listed after the call were not written.
        val unsavedMeshs = ArrayList<ArrayList<out CacheEntry>>(7).apply {
            add(ArrayList(geoMeshs.filter { !it.visible }))
            add(ArrayList(labelMeshs.filter { !it.visible }))
            add(ArrayList(poiIcons))
            add(ArrayList(roadTrafficMeshs))
            add(ArrayList(parkingMeshs))
        }

        // One transaction covers all five kinds. A failure anywhere rolls back every insert and
        // returns the lists as first built.
        mutex.withLock {
            val database = writableDatabase ?: return@withLock

            try {
                database.beginTransactionNonExclusive()

                // Removal from the unsaved lists and consume run once the transaction commits.
                val committed = ArrayList<() -> Unit>()

                tableNames.forEachIndexed { index, nameAtIndex ->
                    when (index) {
                        0 -> {
                            geoMeshs.forEach { mesh ->
                                val meshVersion = mesh.expireTime
                                val meshData = mesh.data
                                // The md5 column gets the entry's label when set, otherwise a hash
                                // of data from Md5Hasher, or null when both are null. Example:
                                // with label null and data of 3 bytes, the hash of those bytes is
                                // stored. With label set and data null, the row is written
                                // version-only.
                                val meshHash: String? = mesh.label ?: if (meshData != null) Md5Hasher.hash(meshData) else null
                                val meshId = mesh.zoom

                                if (!isWithinSizeLimit(meshData)) return@forEach

                                // For geo, label, poi and road traffic, a blob is written whenever
                                // data and a hash exist, even if data is empty. A version-only
                                // replace clears any stored data and md5.
                                if (meshData != null && meshHash != null) {
                                    val stmt = database.compileStatement("INSERT OR REPLACE INTO $nameAtIndex (id, version, data, md5) VALUES ($meshId, $meshVersion, ?, ?)")
                                    stmt.clearBindings()
                                    stmt.bindBlob(1, meshData)
                                    stmt.bindString(2, meshHash)
                                    stmt.execute()
                                } else {
                                    database.execSQL("INSERT OR REPLACE INTO $nameAtIndex (id, version) VALUES ($meshId, $meshVersion)")
                                }
                                committed.add {
                                unsavedMeshs[index].remove(mesh)
                                MapCacheService.updater?.consume(mesh.cacheKey)
                                }
                            }
                        }
                        1 -> {
                            labelMeshs.forEach { mesh ->
                                val meshVersion = mesh.expireTime
                                val meshData = mesh.data
                                val meshHash: String? = mesh.label ?: if (meshData != null) Md5Hasher.hash(meshData) else null
                                val meshId = mesh.zoom

                                if (!isWithinSizeLimit(meshData)) return@forEach

                                if (meshData != null && meshHash != null) {
                                    val stmt = database.compileStatement("INSERT OR REPLACE INTO $nameAtIndex (id, version, data, md5) VALUES ($meshId, $meshVersion, ?, ?)")
                                    stmt.clearBindings()
                                    stmt.bindBlob(1, meshData)
                                    stmt.bindString(2, meshHash)
                                    stmt.execute()
                                } else {
                                    database.execSQL("INSERT OR REPLACE INTO $nameAtIndex (id, version) VALUES ($meshId, $meshVersion)")
                                }
                                committed.add {
                                unsavedMeshs[index].remove(mesh)
                                MapCacheService.updater?.consume(mesh.cacheKey)
                                }
                            }
                        }
                        2 -> {
                            poiIcons.forEach { mesh ->
                                val meshVersion = mesh.hitCount
                                val meshData = mesh.data
                                val meshHash: String? = mesh.label ?: if (meshData != null) Md5Hasher.hash(meshData) else null
                                val meshId = mesh.size

                                if (!isWithinSizeLimit(meshData)) return@forEach

                                if (meshData != null && meshHash != null) {
                                    val stmt = database.compileStatement("INSERT OR REPLACE INTO $nameAtIndex (id, version, data, md5) VALUES ($meshId, $meshVersion, ?, ?)")
                                    stmt.clearBindings()
                                    stmt.bindBlob(1, meshData)
                                    stmt.bindString(2, meshHash)
                                    stmt.execute()
                                } else {
                                    database.execSQL("INSERT OR REPLACE INTO $nameAtIndex (id, version) VALUES ($meshId, $meshVersion)")
                                }
                                committed.add {
                                unsavedMeshs[index].remove(mesh)
                                MapCacheService.updater?.consume(mesh.cacheKey)
                                }
                            }
                        }
                        3 -> {
                            roadTrafficMeshs.forEach { mesh ->
                                val meshVersion = mesh.hitCount
                                val meshData = mesh.data
                                val meshHash: String? = mesh.label ?: if (meshData != null) Md5Hasher.hash(meshData) else null
                                val meshId = mesh.zoom

                                if (!isWithinSizeLimit(meshData)) return@forEach

                                if (meshData != null && meshHash != null) {
                                    val stmt = database.compileStatement("INSERT OR REPLACE INTO $nameAtIndex (id, version, data, md5) VALUES ($meshId, $meshVersion, ?, ?)")
                                    stmt.clearBindings()
                                    stmt.bindBlob(1, meshData)
                                    stmt.bindString(2, meshHash)
                                    stmt.execute()
                                } else {
                                    database.execSQL("INSERT OR REPLACE INTO $nameAtIndex (id, version) VALUES ($meshId, $meshVersion)")
                                }
                                committed.add {
                                unsavedMeshs[index].remove(mesh)
                                MapCacheService.updater?.consume(mesh.cacheKey)
                                }
                            }
                        }
                        4 -> {
                            parkingMeshs.forEach { mesh ->
                                val meshVersion = mesh.hitCount
                                val meshData = mesh.data
                                // Parking entries ignore label and always hash data.
                                val meshHash: String? = if (meshData != null) Md5Hasher.hash(meshData) else null
                                val meshId = mesh.size

                                if (!isWithinSizeLimit(meshData)) return@forEach

                                // Unlike the other kinds, a parking entry needs non-empty data and
                                // a non-empty hash before a blob is stored. Otherwise the row is
                                // written version-only.
                                if (meshData != null && meshData.isNotEmpty() && meshHash != null && meshHash.isNotEmpty()) {
                                    val stmt = database.compileStatement("INSERT OR REPLACE INTO $nameAtIndex (id, version, data, md5) VALUES ($meshId, $meshVersion, ?, ?)")
                                    stmt.clearBindings()
                                    stmt.bindBlob(1, meshData)
                                    stmt.bindString(2, meshHash)
                                    stmt.execute()
                                } else {
                                    database.execSQL("INSERT OR REPLACE INTO $nameAtIndex (id, version) VALUES ($meshId, $meshVersion)")
                                }
                                committed.add {
                                unsavedMeshs[index].remove(mesh)
                                MapCacheService.updater?.consume(mesh.cacheKey)
                                }
                            }
                        }
                    }
                }

                try {
                    database.setTransactionSuccessful()
                } finally {
                    database.isDbLockedByCurrentThread
                    database.endTransaction()
                }
                // Runs after the commit, calling consume for every entry that was written,
                // including visible geo and label entries not in the unsaved lists.
                committed.forEach { it() }

                // Closing here makes the finally block skip its cleanup on success.
                database.close()
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                database.apply {
                    if (isOpen) {
                        try { endTransaction() } catch (e: Exception) {}
                        close()
                    }
                }
            }
        }

        return unsavedMeshs
    }

    /**
     * Looks up stored rows for five kinds of entries, copies the stored blobs into the entries,
     * and flags entries whose stored version differs or whose row has no data. It then passes a
     * pair of updateMeshs and unsavedMeshs to handler. The five maps are used in table order geo,
     * label, poi, road traffic, parking, matching tableNames by position. The handler is called
     * from the finally block, so it runs even after a read error, with whatever was gathered. It
     * is not called when no database was obtained, and the call then returns null instead of Unit.
     */
    suspend fun loadMeshes(
        tableNames: Array<String>,
        geoMeshs: HashMap<String, MeshTileEntry>,
        roadTrafficMeshs: HashMap<String, RouteTileEntry>,
        labelMeshs: HashMap<String, MeshTileAltEntry>,
        poiIcons: HashMap<String, PoiIconEntry>,
        parkingMeshs: HashMap<String, ImageCacheEntry>,
        handler: MapDataHandler,
    ): Unit? {
        // data index -> per mesh type: map key -> (data object, db row)
        val updateMeshs = HashMap<Int, ArrayList<LinkedHashMap<Int, Pair<CacheEntry?, HashMap<String, Serializable?>>>>>()

        // Starts with every entry of each kind, visible or not. Entries are removed as rows show
        // they are already stored with the same version and with data.
        val unsavedMeshs = ArrayList<ArrayList<out CacheEntry>>(5).apply {
            add(ArrayList(geoMeshs.values))
            add(ArrayList(labelMeshs.values))
            add(ArrayList(poiIcons.values))
            add(ArrayList(roadTrafficMeshs.values))
            add(ArrayList(parkingMeshs.values))
        }

        return mutex.withLock {
            // Id lists for the queries, one per mesh type
            val queryArray = ArrayList<String>(5).apply {
                add(geoMeshs.values.joinToString(",") { "'${it.zoom}'" })
                add(labelMeshs.values.joinToString(",") { "'${it.zoom}'" })
                add(poiIcons.values.joinToString(",") { "'${it.size}'" })
                add(roadTrafficMeshs.values.joinToString(",") { "'${it.zoom}'" })
                add(parkingMeshs.values.joinToString(",") { "'${it.size}'" })
            }

            val database = readableDatabase ?: return@withLock null

            try {
                database.beginTransactionNonExclusive()

                // Table positions map to the same entry kinds as in saveMeshes, and
                // unsavedMeshs[index] is always the list for the kind being read.
                tableNames.forEachIndexed { index, nameAtIndex ->
                    when (index) {
                        0 -> {
                            // MESH TYPE: GEO MESH
                            // Skip the query when nothing of this type is queued.
                            if (unsavedMeshs[0].isEmpty())
                                return@forEachIndexed

                            // Each row is matched to an entry whose zoom equals its id. That
                            // entry's expireTime is the version it expects, and the stored blob is
                            // copied into its data before the versions are compared.
                            val cursor = database.rawQuery("SELECT * FROM $nameAtIndex WHERE id in (${queryArray[0]}) ORDER BY id DESC", null)

                            cursor.use {
                                // Checking count and moveToFirst guards the do-while, which would
                                // otherwise read from an empty cursor.
                                if (it.count > 0 && it.moveToFirst()) {
                                    do {
                                        val id = it.getInt(it.getColumnIndexOrThrow("id"))
                                        val version = it.getInt(it.getColumnIndexOrThrow("version"))

                                        val row = HashMap<String, Serializable?>()
                                        row["version"] = version
                                        row["md5"] = it.getString(it.getColumnIndexOrThrow("md5"))

                                        var dataIndex = -1
                                        var savedVersion = -1
                                        var mapKey = -1
                                        var targetCacheEntry: CacheEntry? = null
                                        var needsResolution = false

                                        if (geoMeshs.isNotEmpty()) {
                                            // find takes the first match, so when two entries
                                            // share a zoom only the first is filled from this row.
                                            val findOneGeoMesh = geoMeshs.values.find { mesh -> mesh.zoom == id }

                                            if (findOneGeoMesh != null) {
                                                dataIndex = findOneGeoMesh.index
                                                savedVersion = findOneGeoMesh.expireTime
                                                findOneGeoMesh.data = it.getBlob(it.getColumnIndexOrThrow("data"))
                                            }
                                            targetCacheEntry = findOneGeoMesh

                                            if (version != savedVersion) {
                                                // Stored version differs: flag the queued entry and the found one.
                                                val cacheKey = findOneGeoMesh?.cacheKey
                                                // The queued entry with the same cacheKey gets
                                                // hitCount 1, and then the found entry gets hitCount
                                                // 2. unsavedMeshs holds the same objects as
                                                // geoMeshs, so when each cacheKey appears once both
                                                // are the same object and it ends at 2.
                                                val queued = unsavedMeshs[index].find { queuedMesh -> (queuedMesh as? MeshTileEntry)?.cacheKey == cacheKey }
                                                (queued as? MeshTileEntry)?.hitCount = 1

                                                findOneGeoMesh?.data = it.getBlob(it.getColumnIndexOrThrow("data"))
                                                findOneGeoMesh?.hitCount = 2
                                                needsResolution = true
                                            } else {
                                                // data was just set from the row, so null here means
                                                // the stored row has no blob. The entry is flagged
                                                // with hitCount 1 and stays unsaved. A stored blob
                                                // with the expected version removes the entry from
                                                // unsaved.
                                                if (findOneGeoMesh?.data == null) {
                                                    findOneGeoMesh?.hitCount = 1
                                                } else if (findOneGeoMesh != null) {
                                                    // Already stored with this version
                                                    unsavedMeshs[index].remove(findOneGeoMesh)
                                                }
                                            }

                                            // mapKey is the entry's zoom, which equals the row id.
                                            // -1 marks a row with no matching entry.
                                            mapKey = findOneGeoMesh?.zoom ?: -1
                                        }

                                        // A row is handed back when its version equals the entry's
                                        // or when the versions differ. Example: stored version 5,
                                        // expireTime 5, with a blob: the entry leaves unsaved and
                                        // is added here. Stored 5, expireTime 6: the entry stays
                                        // unsaved with hitCount 2 and is also added here.
                                        if ((row.containsKey("version") && row["version"] == savedVersion && savedVersion != -1) || needsResolution) {
                                            // updateMeshs is keyed first by the entry's index,
                                            // then by table position, then by mapKey. Each index
                                            // gets five empty maps on first use, one per kind.
                                            if (updateMeshs[dataIndex] == null) {
                                                updateMeshs[dataIndex] = ArrayList<LinkedHashMap<Int, Pair<CacheEntry?, HashMap<String, Serializable?>>>>().apply {
                                                    repeat(5) { add(LinkedHashMap()) }
                                                }
                                            }

                                            val dataMap = updateMeshs[dataIndex]?.get(index)

                                            if (dataMap != null) {
                                                // The row gains id, the stored blob already copied
                                                // into the entry, and dataVersion, which is the
                                                // stored version repeated.
                                                row["id"] = it.getInt(it.getColumnIndexOrThrow("id"))
                                                row["data"] = it.getBlob(it.getColumnIndexOrThrow("data"))
                                                row["dataVersion"] = version

                                                dataMap[mapKey] = Pair(targetCacheEntry, row)
                                            }
                                        }
                                    } while (it.moveToNext())
                                }

                                it.close()
                            }
                        }
                        1 -> {
                            // MESH TYPE: LABEL MESH
                            // Logic identical to GEO_MESH.
                            if (unsavedMeshs[1].isEmpty())
                                return@forEachIndexed

                            // Label rows follow the geo rules: zoom as id, expireTime as the
                            // expected version, hitCount for the 1 and 2 flags.
                            val cursor = database.rawQuery("SELECT * FROM $nameAtIndex WHERE id in (${queryArray[1]}) ORDER BY id DESC", null)

                            cursor.use {
                                if (it.count > 0 && it.moveToFirst()) {
                                    do {
                                        val id = it.getInt(it.getColumnIndexOrThrow("id"))
                                        val version = it.getInt(it.getColumnIndexOrThrow("version"))

                                        val row = HashMap<String, Serializable?>()
                                        row["version"] = version
                                        row["md5"] = it.getString(it.getColumnIndexOrThrow("md5"))

                                        var dataIndex = -1
                                        var savedVersion = -1
                                        var mapKey = -1
                                        var targetCacheEntry: CacheEntry? = null
                                        var needsResolution = false

                                        if (labelMeshs.isNotEmpty()) {
                                            val findOneLabelMesh = labelMeshs.values.find { value -> value.zoom == id }

                                            if (findOneLabelMesh != null) {
                                                dataIndex = findOneLabelMesh.index
                                                savedVersion = findOneLabelMesh.expireTime
                                                findOneLabelMesh.data = it.getBlob(it.getColumnIndexOrThrow("data"))
                                            }
                                            targetCacheEntry = findOneLabelMesh

                                            if (version != savedVersion) {
                                                val cacheKey = findOneLabelMesh?.cacheKey
                                                val queued = unsavedMeshs[index].find { queuedMesh -> (queuedMesh as? MeshTileAltEntry)?.cacheKey == cacheKey }
                                                (queued as? MeshTileAltEntry)?.hitCount = 1

                                                findOneLabelMesh?.data = it.getBlob(it.getColumnIndexOrThrow("data"))
                                                findOneLabelMesh?.hitCount = 2
                                                needsResolution = true
                                            } else {
                                                if (findOneLabelMesh?.data == null) {
                                                    findOneLabelMesh?.hitCount = 1
                                                } else if (findOneLabelMesh != null) {
                                                    unsavedMeshs[index].remove(findOneLabelMesh)
                                                }
                                            }

                                            mapKey = findOneLabelMesh?.zoom ?: -1
                                        }

                                        if ((row.containsKey("version") && row["version"] == savedVersion && savedVersion != -1) || needsResolution) {
                                            if (updateMeshs[dataIndex] == null) {
                                                updateMeshs[dataIndex] = ArrayList<LinkedHashMap<Int, Pair<CacheEntry?, HashMap<String, Serializable?>>>>().apply {
                                                    repeat(5) { add(LinkedHashMap()) }
                                                }
                                            }

                                            val dataMap = updateMeshs[dataIndex]?.get(index)

                                            if (dataMap != null) {
                                                row["id"] = it.getInt(it.getColumnIndexOrThrow("id"))
                                                row["data"] = it.getBlob(it.getColumnIndexOrThrow("data"))
                                                row["dataVersion"] = version

                                                dataMap[mapKey] = Pair(targetCacheEntry, row)
                                            }
                                        }
                                    } while (it.moveToNext())
                                }

                                it.close()
                            }
                        }
                        2 -> {
                            // MESH TYPE: POI ICON
                            // A changed icon is flagged but not handed back in the update map.
                            if (unsavedMeshs[2].isEmpty())
                                return@forEachIndexed

                            // Poi rows match on size and compare against hitCount, and the 1 and 2
                            // flags go into expireTime instead.
                            val cursor = database.rawQuery("SELECT * FROM $nameAtIndex WHERE id in (${queryArray[2]}) ORDER BY id DESC", null)

                            cursor.use {
                                if (it.count > 0 && it.moveToFirst()) {
                                    do {
                                        val id = it.getInt(it.getColumnIndexOrThrow("id"))
                                        val version = it.getInt(it.getColumnIndexOrThrow("version"))

                                        val row = HashMap<String, Serializable?>()
                                        row["version"] = version
                                        row["md5"] = it.getString(it.getColumnIndexOrThrow("md5"))

                                        var dataIndex = -1
                                        var savedVersion = -1
                                        var mapKey = -1
                                        var targetCacheEntry: CacheEntry? = null

                                        if (poiIcons.isNotEmpty()) {
                                            val findOnePOIIcon = poiIcons.values.find { value -> value.size == id }

                                            if (findOnePOIIcon != null) {
                                                dataIndex = findOnePOIIcon.index
                                                savedVersion = findOnePOIIcon.hitCount
                                                findOnePOIIcon.data = it.getBlob(it.getColumnIndexOrThrow("data"))
                                            }

                                            if (version != savedVersion) {
                                                val cacheKey = findOnePOIIcon?.cacheKey
                                                val queued = unsavedMeshs[index].find { queuedMesh -> (queuedMesh as? PoiIconEntry)?.cacheKey == cacheKey }
                                                (queued as? PoiIconEntry)?.expireTime = 1

                                                findOnePOIIcon?.data = it.getBlob(it.getColumnIndexOrThrow("data"))
                                                findOnePOIIcon?.expireTime = 2
                                            } else {
                                                if (findOnePOIIcon?.data == null) {
                                                    findOnePOIIcon?.expireTime = 1
                                                } else if (findOnePOIIcon != null) {
                                                    unsavedMeshs[index].remove(findOnePOIIcon)
                                                }

                                                // targetCacheEntry and mapKey are set only in this
                                                // branch, and the check below has no needsResolution
                                                // term, so only rows with a matching version reach
                                                // updateMeshs.
                                                targetCacheEntry = findOnePOIIcon
                                                mapKey = findOnePOIIcon?.size ?: -1
                                            }
                                        }

                                        if (row.containsKey("version") && row["version"] == savedVersion && savedVersion != -1) {
                                            if (updateMeshs[dataIndex] == null) {
                                                updateMeshs[dataIndex] = ArrayList<LinkedHashMap<Int, Pair<CacheEntry?, HashMap<String, Serializable?>>>>().apply {
                                                    repeat(5) { add(LinkedHashMap()) }
                                                }
                                            }

                                            val dataMap = updateMeshs[dataIndex]?.get(index)

                                            if (dataMap != null) {
                                                row["id"] = it.getInt(it.getColumnIndexOrThrow("id"))
                                                row["data"] = it.getBlob(it.getColumnIndexOrThrow("data"))
                                                row["dataVersion"] = version

                                                dataMap[mapKey] = Pair(targetCacheEntry, row)
                                            }
                                        }
                                    } while (it.moveToNext())
                                }

                                it.close()
                            }
                        }
                        3 -> {
                            // MESH TYPE: TRAFFIC MESH (ROAD_TRAFFIC)
                            if (unsavedMeshs[3].isEmpty())
                                return@forEachIndexed

                            // Road traffic rows match on zoom and compare against hitCount, and
                            // the 1 and 2 flags go into expireTime.
                            val cursor = database.rawQuery("SELECT * FROM $nameAtIndex WHERE id in (${queryArray[3]}) ORDER BY id DESC", null)

                            cursor.use {
                                if (it.count > 0 && it.moveToFirst()) {
                                    do {
                                        val id = it.getInt(it.getColumnIndexOrThrow("id"))
                                        val version = it.getInt(it.getColumnIndexOrThrow("version"))

                                        val row = HashMap<String, Serializable?>()
                                        row["version"] = version
                                        row["md5"] = it.getString(it.getColumnIndexOrThrow("md5"))

                                        var dataIndex = -1
                                        var savedVersion = -1
                                        var mapKey = -1
                                        var targetCacheEntry: CacheEntry? = null
                                        var needsResolution = false

                                        if (roadTrafficMeshs.isNotEmpty()) {
                                            val findOneTrafficMesh = roadTrafficMeshs.values.find { value -> value.zoom == id }

                                            if (findOneTrafficMesh != null) {
                                                dataIndex = findOneTrafficMesh.index
                                                savedVersion = findOneTrafficMesh.hitCount
                                                findOneTrafficMesh.data = it.getBlob(it.getColumnIndexOrThrow("data"))
                                            }
                                            targetCacheEntry = findOneTrafficMesh

                                            if (version != savedVersion) {
                                                val cacheKey = findOneTrafficMesh?.cacheKey
                                                val queued = unsavedMeshs[index].find { queuedMesh -> (queuedMesh as? RouteTileEntry)?.cacheKey == cacheKey }
                                                (queued as? RouteTileEntry)?.expireTime = 1

                                                findOneTrafficMesh?.data = it.getBlob(it.getColumnIndexOrThrow("data"))
                                                findOneTrafficMesh?.expireTime = 2
                                                needsResolution = true
                                            } else {
                                                if (findOneTrafficMesh?.data == null) {
                                                    findOneTrafficMesh?.expireTime = 1
                                                } else if (findOneTrafficMesh != null) {
                                                    unsavedMeshs[index].remove(findOneTrafficMesh)
                                                }
                                            }

                                            mapKey = findOneTrafficMesh?.zoom ?: -1
                                        }

                                        if ((row.containsKey("version") && row["version"] == savedVersion && savedVersion != -1) || needsResolution) {
                                            if (updateMeshs[dataIndex] == null) {
                                                updateMeshs[dataIndex] = ArrayList<LinkedHashMap<Int, Pair<CacheEntry?, HashMap<String, Serializable?>>>>().apply {
                                                    repeat(5) { add(LinkedHashMap()) }
                                                }
                                            }

                                            val dataMap = updateMeshs[dataIndex]?.get(index)

                                            if (dataMap != null) {
                                                row["id"] = it.getInt(it.getColumnIndexOrThrow("id"))
                                                row["data"] = it.getBlob(it.getColumnIndexOrThrow("data"))
                                                row["dataVersion"] = version

                                                dataMap[mapKey] = Pair(targetCacheEntry, row)
                                            }
                                        }
                                    } while (it.moveToNext())
                                }

                                it.close()
                            }
                        }
                        4 -> {
                            // MESH TYPE: PARKING MESH (PARKING_IMAGE)
                            if (unsavedMeshs[4].isEmpty())
                                return@forEachIndexed

                            // Parking rows match on size and compare against hitCount, and the 1
                            // and 2 flags go into expireTime.
                            val cursor = database.rawQuery("SELECT * FROM $nameAtIndex WHERE id in (${queryArray[4]}) ORDER BY id DESC", null)

                            cursor.use {
                                if (it.count > 0 && it.moveToFirst()) {
                                    do {
                                        val id = it.getInt(it.getColumnIndexOrThrow("id"))
                                        val version = it.getInt(it.getColumnIndexOrThrow("version"))

                                        val row = HashMap<String, Serializable?>()
                                        row["version"] = version
                                        row["md5"] = it.getString(it.getColumnIndexOrThrow("md5"))

                                        var dataIndex = -1
                                        var savedVersion = -1
                                        var mapKey = -1
                                        var targetCacheEntry: CacheEntry? = null
                                        var needsResolution = false

                                        if (parkingMeshs.isNotEmpty()) {
                                            val findOneParkingMesh = parkingMeshs.values.find { value -> value.size == id }

                                            if (findOneParkingMesh != null) {
                                                dataIndex = findOneParkingMesh.index
                                                savedVersion = findOneParkingMesh.hitCount
                                                findOneParkingMesh.data = it.getBlob(it.getColumnIndexOrThrow("data"))
                                            }
                                            targetCacheEntry = findOneParkingMesh

                                            if (version != savedVersion) {
                                                val cacheKey = findOneParkingMesh?.cacheKey
                                                val queued = unsavedMeshs[index].find { queuedMesh -> (queuedMesh as? ImageCacheEntry)?.cacheKey == cacheKey }
                                                (queued as? ImageCacheEntry)?.expireTime = 1

                                                findOneParkingMesh?.data = it.getBlob(it.getColumnIndexOrThrow("data"))
                                                findOneParkingMesh?.expireTime = 2
                                                needsResolution = true
                                            } else {
                                                if (findOneParkingMesh?.data == null) {
                                                    findOneParkingMesh?.expireTime = 1
                                                } else if (findOneParkingMesh != null) {
                                                    unsavedMeshs[index].remove(findOneParkingMesh)
                                                }
                                            }

                                            mapKey = findOneParkingMesh?.size ?: -1
                                        }

                                        if ((row.containsKey("version") && row["version"] == savedVersion && savedVersion != -1) || needsResolution) {
                                            if (updateMeshs[dataIndex] == null) {
                                                updateMeshs[dataIndex] = ArrayList<LinkedHashMap<Int, Pair<CacheEntry?, HashMap<String, Serializable?>>>>().apply {
                                                    repeat(5) { add(LinkedHashMap()) }
                                                }
                                            }

                                            val dataMap = updateMeshs[dataIndex]?.get(index)

                                            if (dataMap != null) {
                                                row["id"] = it.getInt(it.getColumnIndexOrThrow("id"))
                                                row["data"] = it.getBlob(it.getColumnIndexOrThrow("data"))
                                                row["dataVersion"] = version

                                                dataMap[mapKey] = Pair(targetCacheEntry, row)
                                            }
                                        }
                                    } while (it.moveToNext())
                                }

                                it.close()
                            }
                        }
                    }
                }

                // All five queries run inside one read transaction, committed here and followed by
                // close, so the finally block cleans up only after an error.
                try {
                    database.setTransactionSuccessful()
                } finally {
                    database.isDbLockedByCurrentThread
                    database.endTransaction()
                }

                database.close()
            } catch (e: Exception) {
                e.printStackTrace()
            } catch (e: Error) {
                e.printStackTrace()
            } finally {
                database.apply {
                    if (isOpen) {
                        try { endTransaction() } catch (e: Exception) {}
                        close()
                    }
                }
                // The handler runs while mutex is still held and receives the maps this call
                // filled, partial ones after a failure. Waiting inside it on another locking
                // method of this class blocks, because the mutex is not reentrant.
                handler.invoke(Pair(updateMeshs, unsavedMeshs))
            }

            Unit
        }
    }

    /**
     * One pending queue operation. Work type 0 writes dic as a full row and ignores version. Any
     * other type sets version on an existing row and is skipped when version is -1.
     */
    data class QueueItem(
        val workType: Int,
        val tableName: String,
        val primaryKey: Int,
        val dic: Map<String, Serializable>?,
        val version: Int
    ) {
        override fun toString(): String =
            "QueueTest(workType=$workType, aTableName=$tableName, aPrimaryKey=$primaryKey, aDic=$dic, version=$version)"
    }
}
