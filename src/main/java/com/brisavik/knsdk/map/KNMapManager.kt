/*
 * Chooses and holds the map data engine for the SDK, applies map themes to map views, and keeps a
 * bitmap cache. The constructor chooses the engine from dbType. Types 0 and 1 configure the shared
 * MapCacheService and MapSettings singletons, and any other type builds its own MapDataStore from
 * the source URLs. loadMapData must run before the engine's data is ready. configureWith pushes
 * new sources into MapSettings and loads again.
 */
package com.brisavik.knsdk.map

import android.app.Application
import com.brisavik.knsdk.common.objects.KNError
import android.graphics.Bitmap
import android.util.LruCache
import com.brisavik.knsdk.KNDisplayType
import com.brisavik.knsdk.KNSDK
import com.brisavik.knsdk.config.ConfigurationStore
import com.brisavik.knsdk.KNDisplayUnitType
import com.brisavik.knsdk.KNLanguageType
import com.brisavik.knsdk.download2.MapDownloader
import com.brisavik.knsdk.map.knmapview.KNMapView
import com.brisavik.knsdk.map.uicustomsupport.renewal.theme.KNMapThemePreset
import com.brisavik.knsdk.map.uicustomsupport.renewal.theme.base.KNMapTheme
import com.brisavik.knsdk.mapdata2.MapCacheService
import com.brisavik.knsdk.mapdata2.MapDataStore
import com.brisavik.knsdk.mapdata2.MapLoader2
import com.brisavik.knsdk.mapdata2.MapRepository
import com.brisavik.knsdk.mapdata2.RealmCache
import com.brisavik.knsdk.mapimage.MapImageHandler
import com.brisavik.knsdk.render.RouteObjectFactory
import com.brisavik.knsdk.state2.ManagerHolder
import com.brisavik.knsdk.state2.MapSettings

class KNMapManager(
    aMapUrl: String,
    mapVersion: Int,
    aCtlMapUrl: String,
    ctlMapVersion: Int,
    aPoiIconUrl: String,
    poiIconVersion: Int,
    parkingLotUrl: String,
    parkingLotVersion: Int,
    isUseMapExpansion: Boolean,
    aLangType: KNLanguageType,
    dbType: Int
) {
    /**
     * Marked volatile so a value written on one thread is visible on others. Nothing here assigns
     * it.
     */
    @Volatile var application: Application? = null
    var mapSettings: MapDownloader? = null

    companion object {
        /**
         * Works out the scale, picks two style managers by display type, builds a route renderer
         * and hands it to the map view. The completion is passed to initMapView and is only
         * reached when a renderer was created.
         */
        fun applyMapTheme(
            aMapView: KNMapView,
            mapTheme: KNMapTheme,
            displayUnitType: KNDisplayUnitType,
            function: ((KNError?) -> Unit)?
        ) {
            val mapScale: Float
            // IVI displays switch the view's zoom ratio to IVI mode and use a larger base scale.
            if (displayUnitType == KNDisplayUnitType.IVI) {
                aMapView.knDipUtils.setKnMapZoomRatioIvi(true)
                mapScale = 1.3f
            } else {
                mapScale = 1.0f
            }

            // mapTheme must be a KNMapThemePreset. Any other KNMapTheme makes this cast throw
            // ClassCastException.
            val displayType =  (mapTheme as KNMapThemePreset).displayType
            // The search display pairs guideManager with searchManager. Every other display type
            // pairs routeManager with trafficManager.
            val (guideStyle, trafficStyle) = when (displayType) {
                KNDisplayType.KNDisplayType_SEARCH -> {
                    ManagerHolder.guideManager to ManagerHolder.searchManager
                }

                else -> {
                    ManagerHolder.routeManager to ManagerHolder.trafficManager
                }
            }

            val renderer = RouteObjectFactory.Creator.create(
                guideStyle,
                trafficStyle,
                aMapView.context,
                if (aMapView.knDipUtils.isFixedZoomRatio()) 1.2f else mapScale * 0.8f,
                aMapView.knDipUtils,

            )?.apply {
                this.displayType = displayType
                // The renderer is marked as not yet created before the map view initializes with
                // it.
                this.isMapViewCreated.set(false)
            }

            // If create returns null, the map view and its theme stay unchanged and the completion
            // is never called.
            renderer?.let {
                aMapView.initMapView(it, function)
                aMapView.mapTheme = mapTheme
            }
        }
    }

    /**
     * Assigned once in init. It is volatile so other threads see that assignment.
     */
    @Volatile
    var mapEngine: MapRepository

    init {

        // dbType 0 uses MapLoader2 and dbType 1 uses RealmCache as the source behind the
        // MapCacheService singleton. The source is set on a global, so the latest manager built
        // decides it for every user of MapCacheService. Any other dbType gets its own
        // MapDataStore, which does not touch MapSettings.
        mapEngine = when (dbType) {
            0, 1 -> {
                val mapSource = when (dbType) {
                    0 -> MapLoader2
                    else -> RealmCache
                }
                MapCacheService.mapSource = mapSource
                MapSettings.configure(
                    aMapUrl,
                    mapVersion,
                    aCtlMapUrl,
                    ctlMapVersion,
                    aPoiIconUrl,
                    poiIconVersion,
                    parkingLotUrl,
                    parkingLotVersion,
                    isUseMapExpansion,
                    aLangType
                )
                (MapCacheService)
            }

            else -> {
                MapDataStore(
                    aMapUrl, mapVersion, aCtlMapUrl, ctlMapVersion,
                    aPoiIconUrl, poiIconVersion,
                    parkingLotUrl, parkingLotVersion,
                    isUseMapExpansion, aLangType
                )
            }
        }
    }

    /** Starts the chosen map engine; completion gets null once its data is ready. */
    fun loadMapData(app: Application, completion: (KNError?) -> Unit) = mapEngine.initialize(app, completion)

    /**
     * Takes a newly loaded configuration's map sources, as the constructor does, and loads the
     * map data again.
     */
    fun configureWith(config: ConfigurationStore, completion: (KNError?) -> Unit) {
        MapSettings.configure(
            config.mapUrl, config.version, config.ctlMapUrl, config.ctlMapVersion, config.poiIconUrl,
            config.poiIconVersion, config.parkingLotUrl, config.parkingLotVersion, config.ready, config.languageType
        )
        // KNSDK.appContext is used in place of a caller-supplied Application.
        loadMapData(KNSDK.appContext, completion)
    }

    val mapOptions = MapImageHandler()
    val bitmapCache: BitmapCache = BitmapCache()

    enum class CameraRatio {
        R_95, R_90, R_85, R_80, R_75, R_70
    }

    /**
     * Returns null whenever the cache is bypassed. Otherwise it also returns null on a cache miss.
     */
    fun getCachedBitmap(key: Int, useBitmapCache: Boolean): Bitmap? {
        return if (useBitmapCache) bitmapCache.get(key) else null
    }

    /**
     * sizeOf is not overridden, so LruCache counts each bitmap as 1 and holds at most 100 entries,
     * whatever their pixel size.
     */
    class BitmapCache : LruCache<Int, Bitmap>(100)

}
