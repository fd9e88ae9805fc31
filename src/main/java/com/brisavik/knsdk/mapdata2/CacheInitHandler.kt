/*
 * Runs when the data store finishes initialising. On success it parses three attribute resources
 * into level data and a level grid, and stores them on both the store and MapSettings. It then
 * replaces the store's caches and in-flight maps and parses the drive and search style layers for
 * ManagerHolder. Each path calls onComplete, when set, once: with an error on failure and with
 * null on success.
 */
package com.brisavik.knsdk.mapdata2

import androidx.collection.LruCache
import com.brisavik.knsdk.KNDisplayType
import com.brisavik.knsdk.camera.MapLevelDataLoader
import com.brisavik.knsdk.camera.MapLevelListLoader
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.common.objects.error
import com.brisavik.knsdk.scene.StyleDataParser
import com.brisavik.knsdk.state2.ManagerHolder
import com.brisavik.knsdk.state2.MapSettings
import java.util.concurrent.ConcurrentHashMap

class CacheInitHandler(
    private val cacheHolder: MapDataStore,
    private val onComplete: ((KNError?) -> Unit)?
) : (KNError?) -> Unit {

    /**
     * A non-null initError is not passed on. A fresh error() is reported instead and nothing is
     * loaded.
     */
    override fun invoke(initError: KNError?) {
        if (initError != null) {
            onComplete?.invoke(error())
            return
        }

        // A missing resource, a missing data key or a value that is not a ByteArray all become
        // null before parsing. The null check below catches any level data that comes out null.
        val driveMap = (cacheHolder
            .readResource("attribute", 0)
            ?.get("data") as? ByteArray)
            .let { MapLevelDataLoader.parseMapLevelData(it) }
            .apply { cacheHolder.driveMapInfo = this }

        // MapSettings is assigned before validation, so it takes the parsed values even when the
        // check below then fails.
        MapSettings.mapData = driveMap

        val searchMap = (cacheHolder
            .readResource("attribute", 1000)
            ?.get("data") as? ByteArray)
            .let { MapLevelDataLoader.parseMapLevelData(it) }
            .apply { cacheHolder.searchMapInfo = this }

        MapSettings.altMapData = searchMap

        val mapRegion = (cacheHolder
            .readResource("attribute", 2000)
            ?.get("data") as? ByteArray)
            .let { MapLevelListLoader.parseMapLevelList(it) }
            .apply { cacheHolder.lodGrid = this }

        MapSettings.mapRegion = mapRegion

        // All three results must be present. Otherwise the caches stay untouched and the caller
        // gets an error.
        if (cacheHolder.driveMapInfo == null ||
            cacheHolder.searchMapInfo == null ||
            cacheHolder.lodGrid == null
        ) {
            onComplete?.invoke(error())
            return
        }

        // Each cache is replaced by a new, empty LruCache with the same maximum size, which drops
        // whatever the previous instances held.
        cacheHolder.meshCaches.apply {
            driveGeometryCache = LruCache(0x32)
            driveTextCache = LruCache(0x32)
            searchGeometryCache = LruCache(0x32)
            searchTextCache = LruCache(0x32)
            autoDriveGeometryCache = LruCache(0x32)
            autoDriveTextCache = LruCache(0x32)
            autoSearchGeometryCache = LruCache(0x32)
            autoSearchTextCache = LruCache(0x32)
            drivePoiIconCache = LruCache(0x32)
            searchPoiIconCache = LruCache(0x32)
            autoDrivePoiIconCache = LruCache(0x32)
            autoSearchPoiIconCache = LruCache(0x32)
        }

        cacheHolder.trafficMeshCache = LruCache(0x32)
        cacheHolder.meshesOnLoading = ConcurrentHashMap()
        cacheHolder.iconsOnLoading = ConcurrentHashMap()

        val primaryType = KNDisplayType.KNDisplayType_DRIVE
        // primaryType is fixed to DRIVE, so primaryId is always 10001. By the same rule,
        // secondaryId below is always 10000.
        val primaryId = if (primaryType == KNDisplayType.KNDisplayType_DRIVE) 10001 else 10000
        val primaryRaw = cacheHolder
            .readResource("attribute", primaryId)
            ?.get("data") as? ByteArray
        val primaryProps = cacheHolder.getMapInfoById(primaryType)

        val secondaryType = KNDisplayType.KNDisplayType_SEARCH
        val secondaryId = if (secondaryType == KNDisplayType.KNDisplayType_DRIVE) 10001 else 10000
        val secondaryRaw = cacheHolder
            .readResource("attribute", secondaryId)
            ?.get("data") as? ByteArray
        val secondaryProps = cacheHolder.getMapInfoById(secondaryType)

        // A layer is parsed only when both its raw bytes and its map info exist. If either is
        // missing, the layer and its manager stay as they were and success is still reported.
        if (primaryRaw != null && primaryProps != null) {
            cacheHolder.primaryLayer = StyleDataParser.parseAll(primaryRaw, primaryProps)
            ManagerHolder.routeManager = cacheHolder.primaryLayer
        }

        if (secondaryRaw != null && secondaryProps != null) {
            cacheHolder.secondaryLayer = StyleDataParser.parseAll(secondaryRaw, secondaryProps)
            ManagerHolder.guideManager = cacheHolder.secondaryLayer
        }

        onComplete?.invoke(null)
    }
}
