/*
 * Ties one SQLite file of map data to checks of server resources, and keeps the in-memory caches
 * of parsed meshes, text and icons. Map queries are delegated to MapCacheService. initialize opens
 * the database and chains callbacks, so that a later step runs only after the earlier check has
 * reported. Reading any lateinit property before it is assigned throws
 * UninitializedPropertyAccessException.
 */
package com.brisavik.knsdk.mapdata2

import android.app.Application
import android.database.sqlite.SQLiteOpenHelper
import androidx.collection.LruCache
import com.brisavik.knsdk.KNDisplayType
import com.brisavik.knsdk.KNGetMapDir
import com.brisavik.knsdk.KNLanguageType
import com.brisavik.knsdk.KN_MAP_INFO_GEOMETRY_PATH
import com.brisavik.knsdk.KN_MAP_STYLE_GEOMETRY_DEFAULT_PATH
import com.brisavik.knsdk.KN_MAP_STYLE_PARKING_PATH
import com.brisavik.knsdk.api.ErrorListener
import com.brisavik.knsdk.camera.MapLevelData
import com.brisavik.knsdk.camera.MapLevelList
import com.brisavik.knsdk.common.network.http.KNHttpRequestType
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.common.objects.error
import com.brisavik.knsdk.download2.MeshCacheDb
import com.brisavik.knsdk.download2.ResourceManager
import com.brisavik.knsdk.geocode.mesh.GeocodeMesh
import com.brisavik.knsdk.geocode.mesh.TrafficColorUpdater
import com.brisavik.knsdk.parking.MeshCacheManager
import com.brisavik.knsdk.parking.ParkingOccupyInfoManager
import com.brisavik.knsdk.scene.MapStyle
import java.io.File
import java.util.concurrent.ConcurrentHashMap

/**
 * The map engine KNMapManager builds for a db type other than 0 and 1: one map.sqlite checked file
 * by file against the servers (map, text and ctlmap infos, parking lots, styles), then parsed into
 * its own caches. The map queries of MapRepository are MapCacheService's.
 */
class MapDataStore(
    val mapUrl: String, val mapId: Int, val ctlMapUrl: String, val ctlMapId: Int,
    val poiIconUrl: String, val poiIconId: Int, val parkingLotUrl: String, val parkingLotId: Int,
    val debugMode: Boolean, val language: KNLanguageType
) : ResourceManager(), MapRepository by MapCacheService {
    /**
     * Stored by ResourceManager through getDatabase and setDatabase. The setter casts, so only a
     * MeshCacheDb or null may be assigned, and any other helper type throws ClassCastException.
     */
    var dbHelper: SQLiteOpenHelper?
        get() = getDatabase()
        set(value) = setDatabase(value as MeshCacheDb?)
    /**
     * A second name for dbHelper. Delegating to the property reference sends reads and writes
     * through dbHelper's getter and setter, so both names always agree.
     */
    var sqliteHelper: SQLiteOpenHelper? by this::dbHelper
    var mapDir: String? = null
    var listener: ErrorListener? = null
    internal var driveMapInfo: MapLevelData? = null
    internal var searchMapInfo: MapLevelData? = null
    internal var lodGrid: MapLevelList? = null
    var primaryLayer: MapStyle? = null
    var secondaryLayer: MapStyle? = null
    internal var mapDataSet: MeshCacheManager? = null
    var mapLoader: ParkingOccupyInfoManager? = null
    val meshCaches = MeshCaches()
    /**
     * These caches, like those in MeshCaches, must be assigned before first use.
     */
    lateinit var trafficMeshCache: LruCache<Int, TrafficColorUpdater>
    lateinit var meshesOnLoading: ConcurrentHashMap<String, String>
    lateinit var iconsOnLoading: ConcurrentHashMap<String, String>

    /** The mesh caches per display type, normal or auto: geometry, text and POI icons. */
    class MeshCaches {
        lateinit var driveGeometryCache: LruCache<Int, GeocodeMesh>
        lateinit var driveTextCache: LruCache<Int, GeocodeMesh>
        lateinit var searchGeometryCache: LruCache<Int, GeocodeMesh>
        lateinit var searchTextCache: LruCache<Int, GeocodeMesh>
        lateinit var autoDriveGeometryCache: LruCache<Int, GeocodeMesh>
        lateinit var autoDriveTextCache: LruCache<Int, GeocodeMesh>
        lateinit var autoSearchGeometryCache: LruCache<Int, GeocodeMesh>
        lateinit var autoSearchTextCache: LruCache<Int, GeocodeMesh>
        lateinit var drivePoiIconCache: LruCache<String, TileResult>
        lateinit var searchPoiIconCache: LruCache<String, TileResult>
        lateinit var autoDrivePoiIconCache: LruCache<String, TileResult>
        lateinit var autoSearchPoiIconCache: LruCache<String, TileResult>

        // Takes the display type as an ordinal, where the other two lookups take the enum. Any
        // number other than the DRIVE ordinal, even an out-of-range one, gives a search cache.
        // Example: cacheFor(KNDisplayType.KNDisplayType_SEARCH.ordinal, true) returns
        // autoSearchGeometryCache.
        fun cacheFor(type: Int, auto: Boolean) = if (type == KNDisplayType.KNDisplayType_DRIVE.ordinal) {
            if (auto) autoDriveGeometryCache else driveGeometryCache
        } else if (auto) autoSearchGeometryCache else searchGeometryCache

        // Indexing form for the text caches: meshCaches[true, type] picks an auto cache, and any
        // type other than DRIVE falls to the search side.
        operator fun get(auto: Boolean, type: KNDisplayType) = if (type == KNDisplayType.KNDisplayType_DRIVE) {
            if (auto) autoDriveTextCache else driveTextCache
        } else if (auto) autoSearchTextCache else searchTextCache

        // Makes the same choice as the text lookup, but over the POI icon caches, which are keyed
        // by string.
        fun iconCache(auto: Boolean, type: KNDisplayType) = if (type == KNDisplayType.KNDisplayType_DRIVE) {
            if (auto) autoDrivePoiIconCache else drivePoiIconCache
        } else if (auto) autoSearchPoiIconCache else searchPoiIconCache
    }

    /**
     * fetchMeta calls the loader directly with null and makes no requestResourceUpdate first, so
     * no server check comes before the build.
     */
    companion object {
        /** Builds the parking lots from the stored metadata and style rows as they are. */
        fun fetchMeta(store: MapDataStore, callback: (KNError?) -> Unit) = ParkingMetaLoader(store, callback).invoke(null)
    }

    /**
     * Opens map.sqlite under the map directory and checks map.info; DbOpenCallback then goes on
     * through the text, ctlmap and parking infos, and the styles follow, ending in CacheInitHandler.
     */
    override fun initialize(app: Application, onInit: ((KNError?) -> Unit)?) {
        mapDir = KNGetMapDir()
        // Without a directory or a map URL, nothing is opened: onInit hears error() at once, or
        // the call just returns if there is no onInit.
        if (mapDir.isNullOrEmpty() || mapUrl.isEmpty()) return onInit?.invoke(error()) ?: Unit
        // Holding the instance lock keeps two concurrent initialize calls from both assigning the
        // database and issuing the first request at the same time.
        synchronized(this) {
            // The path is map.sqlite inside mapDir. The table names include attribute, the table
            // used by every request below and by readResource.
            dbHelper = MeshCacheDb(app.applicationContext, mapDir + File.separator + "map.sqlite",
                arrayOf("geometry", "text_ko", "text_en", "traffic", "poi_icon", "attribute"))
            // Built now but run once DbOpenCallback hands on. An error ends the chain here and
            // goes to onInit. Null asks for the default geometry style under key 10000, and on
            // that path onInit is passed on only inside CacheInitHandler.
            val styles: (KNError?) -> Unit = { error ->
                if (error != null) onInit?.invoke(error)
                else requestResourceUpdate("attribute", 10000, mapId, mapUrl, KN_MAP_STYLE_GEOMETRY_DEFAULT_PATH,
                    KNHttpRequestType.KNHttpRequestType_Packet, PolySearchStyleCallback(this, CacheInitHandler(this, onInit)))
            }
            // Key 0 under the map info path is the first check. MeshErrorCallback wraps
            // DbOpenCallback, which receives the styles step to run after its own steps.
            requestResourceUpdate("attribute", 0, mapId, mapUrl, KN_MAP_INFO_GEOMETRY_PATH,
                KNHttpRequestType.KNHttpRequestType_Packet, MeshErrorCallback(DbOpenCallback(this, styles)))
        }
    }

    /** Checks the parking lot style, then hands on to callback. */
    fun fetchParkingStyle(callback: (KNError?) -> Unit) = requestResourceUpdate("attribute", 12000, parkingLotId,
        parkingLotUrl, KN_MAP_STYLE_PARKING_PATH, KNHttpRequestType.KNHttpRequestType_Packet, MeshErrorCallback(callback))

    /** The stored text style of the display type in the current language (see TextStyleCallback). */
    fun getMapInfoById(type: KNDisplayType): ByteArray? {
        // Any display type other than DRIVE uses the 11003 base, and any language other than
        // Korean adds 1. Example: SEARCH in English gives 11003 + 1 = 11004, and DRIVE in Korean
        // gives 11001.
        val key = (if (type == KNDisplayType.KNDisplayType_DRIVE) 11001 else 11003) +
            (if (language == KNLanguageType.KNLanguageType_KOREAN) 0 else 1)
        // Gives null when the row is absent, has no data entry, or holds data that is not a
        // ByteArray, because as? yields null instead of throwing.
        return readResource("attribute", key)?.get("data") as? ByteArray
    }
}
