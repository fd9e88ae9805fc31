/*
 * Keeps the on-device SQLite map cache for the SDK and answers the callbacks that MapCacheService
 * makes into it. load opens map.sqlite as mainDb, registers this object's listener, sink, renderer
 * and style loader with MapCacheService, and checks that attribute rows 0, 1000, 2000 and 3000
 * hold data at the current versions. The download and rollback methods move files between
 * map.sqlite, map.sqlite_backup, map_<version>.sqlite and their journals, always closing both
 * database handles first. Each of loadRoute, checkResource and cancelAll then clears MapSettings
 * and ManagerHolder and calls MapCacheService.initialize with the caller's callback. remove must
 * run before stop, loadStates, loadSegment and requestRoute can do anything, because it opens
 * tempDb, and MapDataLoader needs mainDb from load.
 */
package com.brisavik.knsdk.mapdata2

import android.app.Application
import android.os.HandlerThread
import com.brisavik.knsdk.KNBaseSDK
import com.brisavik.knsdk.KNClearDownloadPoint
import com.brisavik.knsdk.KNDisplayType
import com.brisavik.knsdk.KNGetDownloadFileSize
import com.brisavik.knsdk.KNGetMapDir
import com.brisavik.knsdk.KNLanguageType
import com.brisavik.knsdk.KNMapMode
import com.brisavik.knsdk.KNPOISize
import com.brisavik.knsdk.KNSDK
import com.brisavik.knsdk.localMapVersion
import com.brisavik.knsdk.setMapLoadModeInternal
import com.brisavik.knsdk.camera.MapLevelInfo
import com.brisavik.knsdk.camera.MapLevelListLoader
import com.brisavik.knsdk.camera.MapLevelDataLoader
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.common.objects.errorWithCode
import com.brisavik.knsdk.common.util.ColorCache
import com.brisavik.knsdk.common.util.IntPoint
import com.brisavik.knsdk.common.util.MBR
import com.brisavik.knsdk.common.util.OnDownloadStateListener
import com.brisavik.knsdk.cache3.MeshTileAltEntry
import com.brisavik.knsdk.cache3.MeshTileEntry
import com.brisavik.knsdk.cache3.PoiIconEntry
import com.brisavik.knsdk.cache3.RouteTileEntry
import com.brisavik.knsdk.api.DataLoader
import com.brisavik.knsdk.api.ErrorCallbacks
import com.brisavik.knsdk.cache3.InfoMetaData
import com.brisavik.knsdk.cache3.UpdateWorkData
import com.brisavik.knsdk.common.network.http.KNHttpRequestType
import com.brisavik.knsdk.scene.MapStyle
import com.brisavik.knsdk.scene.StyleDataParser
import kotlin.jvm.internal.Ref
import com.brisavik.knsdk.api.MapEventSink
import com.brisavik.knsdk.api.RouteRenderer
import com.brisavik.knsdk.api.StateListener
import com.brisavik.knsdk.dispatch.CoroutineDispatchers
import com.brisavik.knsdk.download2.ErrorCallback
import com.brisavik.knsdk.download2.MeshCacheDb
import com.brisavik.knsdk.download2.reset
import com.brisavik.knsdk.download2.RedirectUrlParser
import com.brisavik.knsdk.map.MapParkingInfo
import com.brisavik.knsdk.map.uicustomsupport.renewal.theme.base.KNMapRouteTheme
import com.brisavik.knsdk.mapcache.ClearFFlagCallback
import com.brisavik.knsdk.state2.ManagerHolder
import com.brisavik.knsdk.state2.MapSettings
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.Serializable
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * A single shared instance, so both database handles and the index maps are process-wide state
 * that every caller of the loader shares.
 */
object MapLoader2 : MapLoader(), DataLoader {
    /**
     * Pairs an attribute-table row key with the style path that is fetched to fill that row.
     */
    private data class TextKeyGroup(val key: Int, val stylePath: String)

    /**
     * The active map.sqlite database. It is opened by load and closed and set to null by every
     * file-moving method, and MapDataLoader reports "not initialized" while it is null.
     */
    private var mainDb: MeshCacheDb? = null
    /**
     * The versioned map_<version>.sqlite database opened by remove. stop, loadStates, loadSegment
     * and requestRoute do nothing while it is null.
     */
    private var tempDb: MeshCacheDb? = null
    val levelIndexes = HashMap<Int, List<Int>>()
    val levelIndexesAlt = HashMap<Int, List<Int>>()
    val tileIndexes = HashMap<Int, List<Int>>()
    val tileIndexesAlt = HashMap<Int, List<Int>>()
    val pendingIndexes = HashMap<Int, List<Int>>()

    val currentMainDb: MeshCacheDb? get() = mainDb

    /**
     * Runs on first access to the object, so touching MapLoader2 at all makes it MapCacheService's
     * map source.
     */
    init {
        MapCacheService.mapSource = this
    }

    /**
     * The HandlerThread is started eagerly so that its looper exists when the handler is built.
     */
    internal val handler = CacheClearHandler(HandlerThread("SQLITE_CACHE_HANDLING").apply { start() }.looper)

    private val mapDataLoader = MapDataLoader()

    /**
     * The force flag is ignored. Loading runs on the read dispatcher so the caller returns at
     * once, and the callback is passed through to loadMapData.
     */
    private val stateListener = StateListener { force, cb ->
        CoroutineScope(CoroutineDispatchers.CacheDispatchers.readLoader).launch {
            loadMapData(cb)
        }
    }

    /**
     * Registered as MapCacheService.textureCallback in load. onPayload returns immediately, but
     * onRecord and onEvent block the calling thread until their action finishes on the write
     * dispatcher.
     */
    private val mapEventSink = object : MapEventSink {
        override fun onPayload(update: ClearFFlagCallback) {
            CoroutineScope(CoroutineDispatchers.CacheDispatchers.writeLoader).launch {
                with(PoiDataLoader(update)) { load() }
            }
        }

        override fun onRecord(table: String, blobId: Int, payload: Map<String, Serializable?>) {
            return runBlocking(CoroutineDispatchers.CacheDispatchers.writeLoader) {
                // The cast only changes the static type and checks nothing at runtime, so a null
                // value in the payload still reaches StyleRequestAction.
                @Suppress("UNCHECKED_CAST") StyleRequestAction(blobId, table, payload as Map<String, Serializable>)()
            }
        }

        override fun onEvent(recordIndex: Int, tableName: String, version: Int, md5Hash: String) {
            runBlocking(CoroutineDispatchers.CacheDispatchers.writeLoader) {
                DataRequestLambda(recordIndex, version, tableName).run()
            }
        }
    }

    /**
     * Registered as MapCacheService.loadCallback in load. Each draw method except drawPin wraps
     * its arguments in a cache entry with null placeholders and -1, stamps it with the matching
     * MapSettings version, and adds it to a dataSource queue keyed by record id, with the texture
     * or icon name as the last argument.
     */
    private val routeRenderer = object : RouteRenderer {

        override fun drawLabel(
            recordId: Int,
            style: KNDisplayType,
            cacheKey: String?,
            iconName: String?,
            mapType: Int,
            fontScaleType: KNPOISize?,
            needUpdate: Boolean
        ) {
            // Only drawLabel waits for an updater to exist. A null iconName, cacheKey or
            // fontScaleType throws a NullPointerException at the !! operators.
            if (MapCacheService.updater != null) {
                // The call is skipped when queueC is null, so without that queue the label is
                // dropped.
                MapCacheService.dataSource.queueC?.add(
                    recordId,
                    PoiIconEntry(
                        recordId,
                        style,
                        iconName!!,
                        cacheKey!!,
                        null,
                        null,
                        -1,
                        MapSettings.poiIconVersion,
                        fontScaleType!!,
                        mapType,
                        needUpdate
                    ),
                    iconName!!
                )
            }
        }

        override fun drawHighlight(
            recordId: Int,
            enabled: Boolean,
            spriteId: KNDisplayType,
            version2: Int,
            style: Int,
            texture: String,
            background: IntPoint,
            layer: Int,
            levelInfo: MapLevelInfo,
            bounds: MBR
        ) {
            // Mesh tiles go to queueB, stamped with MapSettings.mapVersion.
            MapCacheService.dataSource.queueB?.add(
                recordId,
                MeshTileEntry(
                    recordId,
                    spriteId,
                    version2,
                    style,
                    texture,
                    background,
                    layer,
                    levelInfo,
                    bounds,
                    null,
                    null,
                    null,
                    -1,
                    MapSettings.mapVersion,
                    enabled,
                ),
                texture
            )
        }

        override fun drawPin(
            tileId: Int,
            spriteId: KNDisplayType,
            version3: Int,
            texture: String?
        ) {
            // Unlike the other draw methods, a pin queues no entry; it runs a
            // DispatchRequestAction on the read dispatcher.
            CoroutineScope(CoroutineDispatchers.CacheDispatchers.readLoader).launch {
                // A null texture is passed on as an empty string.
                DispatchRequestAction(tileId, version3, texture.orEmpty())()
            }
        }

        override fun drawRoute(
            recordId: Int,
            spriteId: KNDisplayType,
            version2: Int,
            style: Int,
            texture: String,
            background: IntPoint,
            layer: Int,
            levelInfo: MapLevelInfo,
            bounds: MBR,
            color: ColorCache,
            theme: KNMapRouteTheme
        ) {
            // Route tiles go to queueF and carry ctlMapVersion, not mapVersion, together with
            // their colour and theme.
            MapCacheService.dataSource.queueF?.add(
                recordId, RouteTileEntry (
                    recordId,
                    spriteId,
                    version2,
                    style,
                    texture,
                    background,
                    layer,
                    levelInfo,
                    bounds,
                    color,
                    theme,
                    null,
                    null,
                    null,
                    -1,
                    MapSettings.ctlMapVersion,
                ),
                texture
            )
        }

        override fun drawSegment(
            recordId: Int,
            enabled: Boolean,
            spriteId: KNDisplayType,
            version2: Int,
            style: Int,
            texture: String,
            background: IntPoint,
            layer: Int,
            levelInfo: MapLevelInfo,
            bounds: MBR
        ) {
            // Alternate mesh tiles go to queueE with mapVersion, in the same layout as
            // drawHighlight but as MeshTileAltEntry.
            MapCacheService.dataSource.queueE?.add(
                recordId,
                MeshTileAltEntry(
                    recordId,
                    spriteId,
                    version2,
                    style,
                    texture,
                    background,
                    layer,
                    levelInfo,
                    bounds,
                    null,
                    null,
                    null,
                    -1,
                    MapSettings.mapVersion,
                    enabled
                ),
                texture
            )
        }
    }

    // Returns true when the first record has no data, or when it has data but the second one has none.
    private fun isDataMissing(
        first: Map<String, Serializable>?,
        second: Map<String, Serializable>?,
        firstMissing: AtomicBoolean,
        secondMissing: AtomicBoolean
    ): Boolean {
        // A null map counts as missing, the same as a map with no "data" key.
        val missingFirst = first?.get("data") == null
        firstMissing.set(missingFirst)
        // secondMissing is set only when the first record has data. Example: if first has no data,
        // firstMissing becomes true, secondMissing keeps its old value, and the method returns
        // true.
        if (!missingFirst) {
            val missingSecond = second?.get("data") == null
            secondMissing.set(missingSecond)
            if (!missingSecond) {
                return false
            }
        }
        return true
    }

    /**
     * Prepares map_<version>.sqlite and opens it as tempDb. The previous tempDb reference is
     * replaced here without being closed.
     */
    override fun remove(version: Int){
        val v = version

        val mapDir = KNGetMapDir()
        val os = File(mapDir + File.separator + "map.sqlite")
        val ds = File(
            mapDir + File.separator + "map_%d.sqlite".format(v)
        )

        // With neither file present, an empty versioned file is created. Because it now exists,
        // the copy step below is skipped.
        if(!ds.exists() && !os.exists()) {
            ds.createNewFile()
        }

        var newDb: MeshCacheDb? = null
        // listFiles returns null for a missing or unreadable directory, and that null becomes an
        // empty list.
        val mapSource = File(mapDir).listFiles().orEmpty()
        for (file in mapSource){
            val x = file.toString()
            // Files whose parsed index is -1 or equal to the requested version are kept. The first
            // other file is marked for deletion when the JVM exits and the loop stops, so at most
            // one file is marked per call.
            val index = RedirectUrlParser.parseIndexFromUrl(null, x)
            if(index == -1 || index == v)
                continue
            else {
                file.deleteOnExit()
                break
            }
        }

        // Copies map.sqlite only when the versioned file does not exist yet, so an existing
        // map_<version>.sqlite is never overwritten. Example: with map.sqlite present and
        // map_7.sqlite absent, remove(7) copies the whole channel into map_7.sqlite.
        if(os.exists() && !ds.exists()) {
            val inputChannel = FileInputStream(os).channel
            val outputChannel = FileOutputStream(ds).channel

            inputChannel.transferTo(0, inputChannel.size(), outputChannel)

            inputChannel.close()
            outputChannel.close()
        }

        // With an empty map directory or an empty MapSettings.mapUrl, newDb stays null and tempDb
        // is set to null.
        if(mapDir.isNotEmpty()){
            if(MapSettings.mapUrl.isNotEmpty()){
                newDb = MeshCacheDb(
                    KNSDK.appContext,
                    ds.toString(),
                    arrayOf("geometry", "text_ko", "text_en", "traffic", "poi_icon", "attribute", "parking")
                )
            }
        }
        tempDb = newDb
    }

    /**
     * A missing file counts as 0 bytes, so the result is 0 unless both files exist. Example: a 300
     * MB backup and a 280 MB active file give 280 MB.
     */
    fun smallerMapSize(): Long {
        val mapDir = KNGetMapDir()
        val source = File(mapDir + File.separator + "map.sqlite_backup")
        val target = File(mapDir + File.separator + "map.sqlite")

        val file1 = if (source.exists()) source.length() else 0L
        val file2 = if (target.exists()) target.length() else 0L

        return if (file2 > file1) {
            file1
        } else {
            file2
        }
    }

    /**
     * Korean maps to keys 11005 and 11007 and every other language to the English keys 11006 and
     * 11008. The first of each pair is the default style and the second the search style.
     */
    private fun extraStyles(): Pair<TextKeyGroup, TextKeyGroup> = when (MapSettings.language) {
        KNLanguageType.KNLanguageType_KOREAN -> TextKeyGroup(11005, "extra/text/ko/text_default.style") to
                TextKeyGroup(11007, "extra/text/ko/text_search.style")
        else -> TextKeyGroup(11006, "extra/text/en/text_default.style") to
                TextKeyGroup(11008, "extra/text/en/text_search.style")
    }

    /**
     * Korean uses keys 11001 and 11003 and any other language uses 11002 and 11004. styleInfos and
     * parseMapInfo both take their keys from here, so the keys they fetch and the keys they parse
     * always match.
     */
    private fun textStyles(): Pair<TextKeyGroup, TextKeyGroup> = when (MapSettings.language) {
        KNLanguageType.KNLanguageType_KOREAN -> TextKeyGroup(11001, "text/ko/text_default.style") to
                TextKeyGroup(11003, "text/ko/text_search.style")
        else -> TextKeyGroup(11002, "text/en/text_default.style") to
                TextKeyGroup(11004, "text/en/text_search.style")
    }

    // Moves the current database aside as map_<version>.sqlite and puts the backup in its place.
    override fun loadRoute(version: Int, function: ((KNError?) -> Unit)?) {
        // The worker thread is stopped and both handles are closed and set to null before any
        // rename, so neither handle keeps pointing at a file that is moved.
        MapCacheService.dataSource.stopThread()
        tempDb?.close()
        tempDb = null
        mainDb?.close()
        mainDb = null

        val mapDir = KNGetMapDir()
        val backupDb = File(mapDir + File.separator + "map.sqlite_backup")
        val backupJournal = File(mapDir + File.separator + "map.sqlite-journal_backup")
        val activeDb = File(mapDir + File.separator + "map.sqlite")
        val activeJournal = File(mapDir + File.separator + "map.sqlite-journal")
        // A version of -1 means MapSettings.mapVersion. Example: with version -1 and mapVersion 5,
        // the active files become map_5.sqlite and map_5.sqlite-journal.
        val versionedDb = File(
            mapDir + File.separator + "map_%d.sqlite".format(if (version == -1) MapSettings.mapVersion else version)
        )
        val versionedJournal = File(
            mapDir + File.separator + "map_%d.sqlite".format(if (version == -1) MapSettings.mapVersion else version) + "-journal"
        )

        // The active file is moved out first so that the backup can take its name. The results of
        // renameTo are not checked, and if no backup exists, no map.sqlite remains.
        if (activeDb.exists()) {
            activeDb.renameTo(versionedDb)
        }

        if (activeJournal.exists()) {
            activeJournal.renameTo(versionedJournal)
        }

        if (backupDb.exists()) {
            backupDb.renameTo(activeDb)
        }

        if (backupJournal.exists()) {
            backupJournal.renameTo(activeJournal)
        }

        // Cached metadata and managers are cleared so that nothing parsed from the old file
        // survives. MapCacheService.initialize then receives the caller's callback.
        MapSettings.mapData = null
        MapSettings.altMapData = null
        MapSettings.mapRegion = null
        MapSettings.mapSource = null
        MapCacheService.dataSource.stopThread()
        ManagerHolder.clearGuideManager()
        ManagerHolder.clearRouteManager()
        ManagerHolder.clearPoiManager()
        ManagerHolder.clearTrafficManager()
        ManagerHolder.clearSearchManager()
        MapCacheService.initialize(KNSDK.appContext, function)
    }

    /**
     * Swaps map.sqlite and map.sqlite_backup, and their journals, through a temporary "_1" name.
     * Example: with both present, active becomes backup_1, backup becomes active, and backup_1
     * becomes backup.
     */
    override fun checkResource(function: ((KNError?) -> Unit)?) {
        tempDb?.close()
        tempDb = null
        mainDb?.close()
        mainDb = null

        val mapDir = KNGetMapDir()
        val backupDb = File("$mapDir${File.separator}map.sqlite_backup")
        val backupJournal = File("$mapDir${File.separator}map.sqlite-journal_backup")
        val activeDb = File("$mapDir${File.separator}map.sqlite")
        val activeJournal = File("$mapDir${File.separator}map.sqlite-journal")

        // The "_1" name is used only when a backup already exists. Example: with only map.sqlite
        // present, it is renamed to map.sqlite_backup, and the next check then finds that backup
        // and renames it back, so the files end as they began.
        val backupDbTemp = if (backupDb.exists()) File("$backupDb" + "_1") else backupDb
        if (activeDb.exists()) {
            activeDb.renameTo(backupDbTemp)
        }

        if (backupDb.exists()) {
            backupDb.renameTo(activeDb)
        }

        val journalBackupTempFile = if (backupJournal.exists()) File("$backupJournal" + "_1") else backupJournal
        if (activeJournal.exists()) {
            activeJournal.renameTo(journalBackupTempFile)
        }

        if (backupJournal.exists()) {
            backupJournal.renameTo(activeJournal)
        }

        // Finishes the swap by giving the "_1" file the backup name. scene refers to the same path
        // as temp_map.
        val temp_map = File("$backupDb" + "_1")
        if (temp_map.exists()) {
            val scene = File("$backupDb" + "_1")
            if (scene.exists()) {
                scene.renameTo(backupDb)
            }
        }

        val temp_journal = File("$backupJournal" + "_1")
        if (temp_journal.exists()) {
            val scene = File("$backupJournal" + "_1")
            if (scene.exists()) {
                scene.renameTo(backupJournal)
            }
        }

        // The same reset as in loadRoute, followed by reinitialisation with the caller's callback.
        MapSettings.mapData = null
        MapSettings.altMapData = null
        MapSettings.mapRegion = null
        MapSettings.mapSource = null
        MapCacheService.dataSource.stopThread()
        ManagerHolder.clearGuideManager()
        ManagerHolder.clearRouteManager()
        ManagerHolder.clearTrafficManager()
        ManagerHolder.clearSearchManager()
        ManagerHolder.clearPoiManager()
        MapCacheService.initialize(KNSDK.appContext, function)
    }

    override fun getSize(function: Int): Long {
        // Downloads of at most 100 MiB (104,857,600 bytes) report smallerMapSize instead of their
        // own size. Example: a 50 MiB download returns the smaller of the two local files.
        if (KNGetDownloadFileSize(function) <= 100L * 1024L * 1024L) {
            return smallerMapSize()
        }
        return KNGetDownloadFileSize(function)
    }

    override fun isReady(): Boolean {
        val mapDir = KNGetMapDir()
        val backupDb = File("$mapDir${File.separator}map.sqlite_backup")
        val activeDb = File("$mapDir${File.separator}map.sqlite")

        // Sizes are whole MiB after integer division. Example: a 260.9 MiB file truncates to 260,
        // which does not pass the check below.
        val size_backupDb: Long = if (backupDb.exists()) backupDb.length() / 1024 / 1024 else 0L
        val size_activeDb: Long = if (activeDb.exists()) activeDb.length() / 1024 / 1024 else 0L

        // Ready when either the backup or the active file is larger than 260 MiB.
        return if (size_backupDb > 260 || size_activeDb > 260) true else false
    }

    /**
     * Closes both databases, clears the download job and download point, and deletes the map
     * directory and then its parent. Any exception reports C112 and returns before the settings
     * are reset.
     */
    override fun cancelAll(function: ((KNError?) -> Unit)?) {
        val kNSDK: KNBaseSDK = KNSDK

        try {
            tempDb?.close()
            tempDb = null
            mainDb?.close()
            mainDb = null

            kNSDK.downloadJob = null

            KNClearDownloadPoint(localMapVersion.toInt())

            val mapDir = File(KNGetMapDir() + File.separator)
            // If the map directory has no parent, the map directory itself is used as the parent.
            val parentDir = mapDir.parent.let { if (it == null) mapDir.path else it }.let{File(it)}
            if (mapDir.exists() && mapDir.isDirectory) {

                // deleteRecursively empties a directory without removing it, so each directory is
                // deleted explicitly afterwards. The parent pass removes every entry under the
                // parent, not just the map directory.
                deleteRecursively(mapDir.toString())
                val mapDir2 = File(mapDir.toString())

                if(mapDir2.exists()){
                    mapDir2.delete()
                }

                if (parentDir.exists() && parentDir.isDirectory) {
                    deleteRecursively(parentDir.toString())
                    val mapParent2 = File(parentDir.toString())
                    if (mapParent2.exists()) {
                        mapParent2.delete()
                    }
                }
            }
        } catch (_: Exception) {
            function?.invoke(errorWithCode("C112", "Failed to remove local map data"))
            return
        }

        // Reached only when deletion threw nothing. The state is reset as in loadRoute before
        // initialize runs.
        MapSettings.mapData = null
        MapSettings.altMapData = null
        MapSettings.mapRegion = null
        MapSettings.mapSource = null
        MapCacheService.dataSource.stopThread()
        ManagerHolder.clearGuideManager()
        ManagerHolder.clearRouteManager()
        ManagerHolder.clearTrafficManager()
        ManagerHolder.clearSearchManager()
        ManagerHolder.clearPoiManager()

        MapCacheService.initialize(kNSDK.appContext, function)
    }

    /**
     * Returns the "data" bytes, or null when the value is not a ByteArray, and whether the stored
     * version equals the expected one. A missing version counts as 0. Example: version 7 checked
     * against 7 gives (bytes, true).
     */
    private fun parseVersionedCacheRecord(map: Map<String, Any?>, map_version: Int): Pair<ByteArray?, Boolean> {
        val bytes = map["data"] as? ByteArray
        val version = map["version"] ?: 0
        return bytes to (version == map_version)
    }

    override suspend fun load(application: Application, callback: InitCallback?) {
        // Without a storage path, no database is opened and C304 is reported.
        if (KNGetMapDir().isEmpty()) {
            mainDb = null
            callback?.invoke(errorWithCode("C304", "Specified storage path is invalid."))
            return
        }

        mainDb?.close()
        mainDb = null
        // The callbacks are registered before the database opens, so MapCacheService can call back
        // into this object while the rows are read.
        MapCacheService.textureCallback = mapEventSink
        MapCacheService.displayCallback = stateListener
        MapCacheService.loadCallback = routeRenderer
        MapCacheService.iconCallback = mapDataLoader
        MapCacheService.provider = this
        mainDb = MeshCacheDb(
            application.applicationContext,
            KNGetMapDir() + File.separator + "map.sqlite",
            arrayOf("geometry", "text_ko", "text_en", "traffic", "poi_icon", "attribute", "parking"),
        )

        // Each slot holds whether the value is loaded and the raw row. Slots with no stored row
        // stay (false, null).
        val flagquery = Array(4) { Pair(false, null) as Pair<Boolean, Map<String, Serializable>?> }
        val columnsToLoad = arrayOf(0, 1000, 2000, 3000)
        val cacheRowCache = mainDb!!.loadRowsByIds("attribute", columnsToLoad)

        run {
            val map = cacheRowCache[0]
            if (map != null) {
                parseVersionedCacheRecord(map, MapSettings.mapVersion).also {
                    if (it.second) {
                        val parsed = MapLevelDataLoader.parseMapLevelData(it.first)
                        if (parsed != null && parsed.hasBounds && parsed.hasLevels()) {
                            MapSettings.mapData = parsed
                        }
                    }
                }
                // The flag tests the MapSettings field rather than this parse, so a value already
                // set before load also counts, as long as the row exists.
                flagquery[0] = Pair(MapSettings.mapData != null, map)
            }
        }

        run {
            val map = cacheRowCache[1000]
            if (map != null) {
                parseVersionedCacheRecord(map, MapSettings.mapVersion).also {
                    if (it.second) {
                        val parsed = MapLevelDataLoader.parseMapLevelData(it.first)
                        if (parsed != null && parsed.hasBounds && parsed.hasLevels()) {
                            MapSettings.altMapData = parsed
                        }
                    }
                }
                flagquery[1] = Pair(MapSettings.altMapData != null, map)
            }
        }

        run {
            val map = cacheRowCache[2000]
            if (map != null) {
                // The region row is checked against ctlMapVersion, not mapVersion.
                parseVersionedCacheRecord(map, MapSettings.ctlMapVersion).also {
                    if (it.second) {
                        val parsed = MapLevelListLoader.parseMapLevelList(it.first)
                        if (parsed != null && parsed.isValid) {
                            MapSettings.mapRegion = parsed
                        }
                    }
                }
                flagquery[2] = Pair(MapSettings.mapRegion != null, map)
            }
        }

        run {
            val map = cacheRowCache[3000]
            // With parking lots disabled, slot 3 passes whether or not row 3000 exists.
            if (!MapSettings.enabled) {
                flagquery[3] = Pair(true, null)
            } else if (map != null) {
                parseVersionedCacheRecord(map, MapSettings.parkinglotVersion).also {
                    if (it.second) {
                        MapSettings.mapSource = it.first?.let { byteArray ->
                            MapParkingInfo.PARSER.parseBytes(byteArray)
                        }
                    }
                }
                flagquery[3] = Pair(MapSettings.mapSource != null, map)
            }
        }

        // Success only when all four slots pass. Otherwise aExtra lists (slot index, row) for each
        // failing slot. Example: an outdated region row gives [(2, row)], and a missing row gives
        // (index, null).
        if (flagquery[0].first && flagquery[1].first && flagquery[2].first && flagquery[3].first) {
            callback?.invoke(null)
        } else {
            callback?.invoke(
                KNError(
                    "C000",
                    "Not haveData",
                    aExtra = flagquery.mapIndexedNotNull { index, pair ->
                        if (!pair.first) index to pair.second else null
                    }
                )
            )
        }
    }

    /**
     * As the Realm store's StyleLoader: addErrorListener re-reads the info rows that were fetched
     * after load() into MapSettings; removeErrorListener loads the drive, search and (while
     * MapSettings.enabled) parking lot styles of the SQLite store into the ManagerHolder slots,
     * fetching missing or outdated rows first. Listeners get null once all of them are in place.
     */
    class MapDataLoader : ErrorCallbacks {

        /**
         * The three managers are cleared first, so a style that fails to load leaves its slot null
         * instead of stale, and parseMapInfo then reports C502.
         */
        override fun removeErrorListener(listener: ((KNError?) -> Unit)?) {
            ManagerHolder.clearRouteManager()
            ManagerHolder.clearGuideManager()
            ManagerHolder.clearPoiManager()
            CoroutineScope(CoroutineDispatchers.CacheDispatchers.readLoader).launch {
                loadMapInfo { listener?.invoke(it) }
            }
        }

        override fun addErrorListener(listener: ((KNError?) -> Unit)?) {
            CoroutineScope(CoroutineDispatchers.CacheDispatchers.readLoader).launch {
                refreshInfo { listener?.invoke(it) }
            }
        }

        // As RefreshInfoTask: rows 0, 1000, 2000 and 3000 fill the MapSettings fields still null.
        suspend fun refreshInfo(onError: (KNError?) -> Unit) {
            // A null mainDb means load has not opened the database yet, so the method stops and
            // reports an error.
            val db = mainDb ?: return onError(errorWithCode("C000", "Loader is not initialized yet"))
            val rows = db.loadRowsByIds("attribute", arrayOf(0, 1000, 2000, 3000))
            // Returns the bytes only when the row exists and its version matches. Otherwise the
            // result is null, the parser gets null, and the field stays null.
            fun data(id: Int, version: Int) = rows[id]?.let { parseVersionedCacheRecord(it, version) }?.takeIf { it.second }?.first
            MapSettings.mapData = MapSettings.mapData
                ?: MapLevelDataLoader.parseMapLevelData(data(0, MapSettings.mapVersion))?.takeIf { it.hasBounds && it.hasLevels() }
            MapSettings.altMapData = MapSettings.altMapData
                ?: MapLevelDataLoader.parseMapLevelData(data(1000, MapSettings.mapVersion))?.takeIf { it.hasBounds && it.hasLevels() }
            MapSettings.mapRegion = MapSettings.mapRegion
                ?: MapLevelListLoader.parseMapLevelList(data(2000, MapSettings.ctlMapVersion))?.takeIf { it.isValid }
            if (MapSettings.enabled && MapSettings.mapSource == null) {
                MapSettings.mapSource = data(3000, MapSettings.parkinglotVersion)?.let { MapParkingInfo.PARSER.parseBytes(it) }
            }
            // Parking data is required only while MapSettings.enabled is true.
            val ready = MapSettings.mapData != null && MapSettings.altMapData != null && MapSettings.mapRegion != null &&
                !(MapSettings.enabled && MapSettings.mapSource == null)
            onError(if (ready) null else errorWithCode("C000", "Error occurred while running refreshInfo()"))
        }

        // The poly geometry rows, the text rows of the current language and, while parking lots
        // are enabled, the parking lot style
        private fun styleInfos(): List<InfoMetaData> {
            val (drive, search) = textStyles()
            // listOfNotNull drops the parking entry when parking lots are disabled. Keys 10000 and
            // 10001 are the poly styles.
            return listOfNotNull(
                InfoMetaData(MapSettings.mapUrl, "poly/poly_default.style", MapSettings.mapVersion, 10000),
                InfoMetaData(MapSettings.mapUrl, "poly/poly_search.style", MapSettings.mapVersion, 10001),
                InfoMetaData(MapSettings.mapUrl, drive.stylePath, MapSettings.mapVersion, drive.key),
                InfoMetaData(MapSettings.mapUrl, search.stylePath, MapSettings.mapVersion, search.key),
                InfoMetaData(MapSettings.parkinglotUrl, "parkinglot.style", MapSettings.parkinglotVersion, 12000)
                    .takeIf { MapSettings.enabled }
            )
        }

        suspend fun loadMapInfo(onError: (KNError?) -> Unit) {
            // A null mainDb means load has not opened the database yet, so the method stops and
            // reports an error.
            val db = mainDb ?: return onError(errorWithCode("C000", "Loader is not initialized yet"))
            val infos = styleInfos()
            val rows = db.loadRowsByIds("attribute", infos.map { it.key }.toTypedArray())
            // A stored row is used only at the version its info asks for; the others are fetched.
            val missing = infos.filter { rows[it.key]?.get("version") != it.version }
            // When every row is already at its version, no request is made and the stored rows are
            // parsed straight away.
            if (missing.isEmpty()) return parseMapInfo(rows, onError)
            // The stored rows and the count of outstanding fetches are held in Ref boxes, so the
            // one StyleLoadCountCallback built here shares them across all request completions.
            val results = Ref.ObjectRef<HashMap<Int, Map<String, Serializable>>>().apply { element = rows }
            val expected = Ref.IntRef().apply { element = missing.size }
            val done = StyleLoadCountCallback(Ref.IntRef(), Ref.BooleanRef(), results, expected, onError, this)
            for (info in missing) {
                // The stored row, which may be null, travels with the request. When
                // MapCacheService.updater is null, no request is made for that info.
                val work = UpdateWorkData(info.url, info.path, info.version, info.key, info.tableName, rows[info.key], KNHttpRequestType.KNHttpRequestType_Packet)
                MapCacheService.updater?.request(work) { error, result ->
                    @Suppress("UNCHECKED_CAST")
                    done(info.key, (result ?: emptyMap()) as Map<String, Serializable>, error)
                }
            }
        }

        /**
         * Builds the drive and search styles from paired geometry and text rows, and the parking
         * style from row 12000, into ManagerHolder. A manager is replaced only when its parse
         * succeeds.
         */
        fun parseMapInfo(rows: Map<Int, Map<String, Serializable>>, onError: (KNError?) -> Unit) {
            // Both rows need byte data. A parser exception is caught and treated as no style.
            fun style(geoId: Int, textId: Int): MapStyle? {
                val geo = rows[geoId]?.get("data") as? ByteArray ?: return null
                val text = rows[textId]?.get("data") as? ByteArray ?: return null
                return runCatching { StyleDataParser.parseAll(geo, text) }.getOrNull()
            }
            val (drive, search) = textStyles()
            // The default pair (10000 with the drive text key) fills routeManager, and the search
            // pair (10001 with the search text key) fills guideManager.
            style(10000, drive.key)?.let { ManagerHolder.routeManager = (it) }
            style(10001, search.key)?.let { ManagerHolder.guideManager = (it) }
            val parking = rows[12000]?.get("data") as? ByteArray
            // Row 12000 is parsed whenever it has bytes, but the ready check below needs it only
            // while parking lots are enabled.
            parking?.let { runCatching { StyleDataParser.parseStyleSet(it) }.getOrNull() }?.let { ManagerHolder.poiManager = it }
            val ready = ManagerHolder.routeManager != null && ManagerHolder.guideManager != null &&
                (!MapSettings.enabled || ManagerHolder.poiManager != null)
            onError(if (ready) null else errorWithCode("C502", "Style load fail. not have data."))
        }
    }

    override fun stop() {
        // Blocks the calling thread until tempDb has been reset. Without tempDb, nothing happens.
        tempDb?.let { db ->
            runBlocking {
                db.reset()
            }
        }
    }

    /**
     * Returns null while tempDb is not open.
     */
    override fun loadStates(stateJson: String): HashMap<Int, HashMap<String, Serializable>>? = tempDb?.readVersions(stateJson)

    override fun loadSegment(first: Int, last: Int, stateType: String) {
        tempDb?.enqueueVersionUpdate(first, last, stateType)
    }

    override fun requestRoute(routeJson: String, maxCalories: Int, params: Map<*, *>, callback: ErrorCallback?) {
        @Suppress("UNCHECKED_CAST")
        tempDb?.enqueueWrite(routeJson, maxCalories, params as Map<String, Serializable>, callback)
    }

    /**
     * Deletes everything under path, depth first, but leaves path itself. listFiles is null for a
     * non-directory, so nothing is done then, and failed deletions are ignored.
     */
    fun deleteRecursively(path: String) {
        val dir = File(path)
        val childrenList = dir.listFiles()

        if (childrenList != null) {
            for (file in childrenList) {
                if (file.isDirectory) {
                    deleteRecursively(file.absolutePath)
                }
                val child = File(file.absolutePath)
                if(child.exists()){
                    child.delete()
                }
            }
        }
    }

    /**
     * Installs a finished download named map_<downloadId>.sqlite. An update makes it the active
     * map and keeps the old one as the backup, while a non-update only stores it as the backup.
     * loadRoute and checkResource later work on the same names.
     */
    override fun startDownload(downloadId: Int, listener: OnDownloadStateListener, startSize: Long, isUpdate: Boolean) {

        val mapDir = KNGetMapDir()
        val currentMapDb = File(mapDir + File.separator + "map.sqlite")
        val currentJournalDb = File(mapDir + File.separator + "map.sqlite-journal")

        val inTransientDb = File(
            mapDir + File.separator + "map_%d.sqlite".format(downloadId)
        )
        val inTransientDbJournal= File(
            mapDir + File.separator + "map_%d.sqlite".format(downloadId) + "-journal"
        )

        // The size is read before any file is moved and is the value that onFinish reports.
        val downloadSize = KNGetDownloadFileSize(downloadId)

        // Both handles are closed before the renames, so no open database keeps pointing at a
        // moved file.
        mainDb?.close()
        mainDb = null
        tempDb?.close()
        tempDb = null

        if(isUpdate){
            // Example: with downloadId 9, map.sqlite becomes map.sqlite_backup and map_9.sqlite
            // becomes map.sqlite, and the journals follow the same pattern.
            val mainTmpFile = File(currentMapDb.toString() + "_backup")
            if (currentMapDb.exists()) {
                currentMapDb.renameTo(mainTmpFile)
            }

            val journalTmpFile = File(currentMapDb.toString() + "-journal_backup")
            if (currentJournalDb.exists()) {
                currentJournalDb.renameTo(journalTmpFile)
            }

            if (inTransientDb.exists()) {
                inTransientDb.renameTo(currentMapDb)
            }

            if (inTransientDbJournal.exists()) {
                inTransientDbJournal.renameTo(currentJournalDb)
            }

            // After an update, the SDK is switched to the local map mode.
            setMapLoadModeInternal(KNMapMode.KNLocal_Map)

        }
        else {
            // The active map is left untouched. The download only takes the backup name, which
            // checkResource can later swap in.
            val mainTmpFile = File(currentMapDb.toString() + "_backup")
            if (inTransientDb.exists()) {
                inTransientDb.renameTo(mainTmpFile)
            }

            val journalTmpFile = File(currentMapDb.toString() + "-journal_backup")
            if (inTransientDbJournal.exists()) {
                inTransientDbJournal.renameTo(journalTmpFile)
            }
        }

        listener.onFinish(downloadSize)
    }
}
