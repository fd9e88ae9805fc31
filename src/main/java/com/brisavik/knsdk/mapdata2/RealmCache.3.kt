package com.brisavik.knsdk.mapdata2

import android.app.Application
import com.brisavik.knsdk.KNDisplayType
import com.brisavik.knsdk.KNGetMapDir
import com.brisavik.knsdk.KNPOISize
import com.brisavik.knsdk.api.RouteRenderer
import com.brisavik.knsdk.cache3.ImageCacheEntry
import com.brisavik.knsdk.cache3.MeshTileAltEntry
import com.brisavik.knsdk.cache3.MeshTileEntry
import com.brisavik.knsdk.cache3.PoiIconEntry
import com.brisavik.knsdk.cache3.RouteTileEntry
import com.brisavik.knsdk.cache3.UpdateWorkData
import com.brisavik.knsdk.camera.MapLevelInfo
import com.brisavik.knsdk.common.network.http.KNHttpRequestType
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.common.objects.error
import com.brisavik.knsdk.common.util.ColorCache
import com.brisavik.knsdk.common.util.IntPoint
import com.brisavik.knsdk.common.util.MBR
import com.brisavik.knsdk.dispatch.CoroutineDispatchers
import com.brisavik.knsdk.map.knmaploader.realm.KNRealmModule
import com.brisavik.knsdk.map.uicustomsupport.renewal.theme.base.KNMapRouteTheme
import com.brisavik.knsdk.state2.MapSettings
import io.realm.Realm
import io.realm.RealmConfiguration
import java.io.File
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * RealmCache 은 로컬 저장소(Realm)에 캐시된 맵 데이터를 불러오는 클래스 입니다.
 */
object RealmCache : MapLoader() {
    /**
     * Null until load opens the cache database, and stays null if opening failed.
     */
    var realm2: Realm? = null

    /**
     * 맵 디렉터리 하위의 Realm 폴더를 캐시 저장소로 지정합니다.
     */
    private val cacheDir: String = "${KNGetMapDir()}${File.separator}Realm${File.separator}"
    private val styleLoader = StyleLoader()
    private val tableCache = TableCache()
    private val meshLoader = MeshLoader()

    /**
     * Each callback stores an entry under serial in one shared cache, stamped with that data
     * kind's MapSettings version. If the target cache is null, the call does nothing.
     */
    private val routeRenderer = object : RouteRenderer{
        override fun drawHighlight(serial: Int, success: Boolean, style: KNDisplayType, zoom: Int, colCount: Int, cacheKey: String, coordinate: IntPoint, usage: Int, levelInfo: MapLevelInfo, meshMbr: MBR ) {

            MapCacheService.caches.meshCache?.add(serial, MeshTileEntry(serial=serial, tableKey = style, zoom=zoom, colCount = colCount, cacheKeyPrefix = cacheKey,rootIndex = coordinate, usage = usage, levelInfo = levelInfo, tileBound=meshMbr, displayVersion = MapSettings.mapVersion, success = success), cacheKey)
        }

        override fun drawLabel(serial: Int, style: KNDisplayType, cacheKey: String, iconName: String, textLen: Int, fontScaleType: KNPOISize, priority: Boolean) {

            MapCacheService.caches.poiIconCache?.add(serial, PoiIconEntry(serial, style, iconName, cacheKey, displayVersion = MapSettings.poiIconVersion, priority = priority, labelScale = fontScaleType, textLen = textLen), cacheKey)
        }

        override fun drawRoute(serial: Int, style: KNDisplayType, zoom: Int, colCount: Int, cacheKey: String, coordinate: IntPoint, usage: Int, levelInfo: MapLevelInfo, meshMbr: MBR, palette: ColorCache, theme: KNMapRouteTheme?) {

            MapCacheService.caches.routeCache?.add(serial, RouteTileEntry(serial, style, zoom, colCount, cacheKey,rootIndex = coordinate, usage = usage, levelInfo = levelInfo, tileBound = meshMbr, color = palette, width = theme, displayVersion = MapSettings.ctlMapVersion), cacheKey=cacheKey)
        }

        override fun drawPin(serial: Int, style: KNDisplayType, colCount: Int, cacheKey: String) {

            MapCacheService.caches.imageCache?.add(serial, ImageCacheEntry(serial,colCount, cacheKey, displayVersion = MapSettings.parkinglotVersion), cacheKey)
        }

        override fun drawSegment(serial: Int, success: Boolean, style: KNDisplayType, zoom: Int, colCount: Int, cacheKey: String, coordinate: IntPoint, usage: Int, levelInfo: MapLevelInfo, meshMbr: MBR ) {

            MapCacheService.caches.meshAltCache?.add(serial, MeshTileAltEntry(serial, style, zoom,colCount, cacheKey, coordinate, usage, levelInfo,meshMbr, displayVersion = MapSettings.mapVersion, success = success),cacheKey)
        }

    }

    private val realmMapStore = RealmMapStore()

    /**
     * 렘 DB를 다시 오픈하는 함수입니다.
     */
    private fun ReopenRealmJob(){
        // The old instance is closed before the new one is opened, so it is not left open with no
        // reference.
        if (realm2 != null) RealmCache.realm2?.close()
        RealmCache.realm2 = fileInStore("KNCacheData.realm")
    }

    /**
     * 코루틴을 동작시키는 함수입니다.
     */
    private fun launchWith(dispatchers: CoroutineDispatcher, execution: suspend CoroutineScope.()-> Unit) {
        CoroutineScope(dispatchers).launch(context = CoroutineName(name = "launchCoroutine"), block = execution)
    }

    /**
     * 저장소 파일명으로 부터 Realm DB 인스턴스를 가져옵니다.
     */
    fun fileInStore(realmName: String): Realm? {

        // Any failure while configuring or opening the file gives null instead of throwing.
        return runCatching {
            val configuration = RealmConfiguration.Builder()
                .directory(File(cacheDir))
                .name(realmName)
                .deleteRealmIfMigrationNeeded()
                .modules(KNRealmModule())
                .compactOnLaunch()
                .schemaVersion(1)
                .build()

            Realm.getInstance(configuration)
        }.getOrNull()
    }

    /**
     * 현재 열려 있는 Realm 인스턴스를 반환합니다.
     */
    fun resetState(): Realm? {
        // Opens nothing; null before load or after a failed open.
        return realm2
    }

    /**
     * 캐시 저장소 경로
     */
    fun getCacheDir(): String{
        return cacheDir
    }

    /**
     * 속성(attribute) 데이터의 업데이트 작업을 요청합니다.
     */
    fun requestAttribute(
        fileName: String,
        bonFileGroup: String,
        key: Int,
        defaultKey: Int,
        aPackage: Map<*, *>,
        callback: Function1<KNError, Unit>?,
    ) {
        val requestType = KNHttpRequestType.KNHttpRequestType_Packet
        // With no updater set, nothing is requested and callback is never called.
        MapCacheService.updater?.checkUpdate(
            UpdateWorkData(fileName, bonFileGroup, key, defaultKey, "attribute", aPackage, requestType),
            UrlErrorCallback(callback, fileName, bonFileGroup)
        )
    }

    /**
     * Realm 을 초기화하고 캐시 DB 를 연 뒤, 캐시 콜백들을 등록합니다.
     */
    override suspend fun load(application: Application, initCallback: InitCallback?) {
        // Realm.init must run before any getInstance call in ReopenRealmJob.
        Realm.init(application)

        // Realm instances are bound to the thread that opens them, so the database is opened on
        // the realmDb dispatcher.
        withContext(CoroutineDispatchers.cacheDispatchers.realmDb){
            ReopenRealmJob()
        }

        // On failure no callbacks are registered, and the caller gets an error instead of a
        // status.
        if (realm2 == null) {
            initCallback?.invoke(error())
            return
        }

        // These are installed only when realm2 is non-null.
        MapCacheService.textureCallback = tableCache
        MapCacheService.displayCallback = meshLoader
        MapCacheService.loadCallback = routeRenderer
        MapCacheService.iconCallback = styleLoader
        MapCacheService.provider = realmMapStore

        // coroutineScope returns only after every child started in its block finishes, so
        // initCallback gets the final status.
        val status = coroutineScope {
            MapLoadStatusCheck()
        }
        initCallback?.invoke(status)
    }

    /**
     * 키와 스타일 경로를 묶은 텍스트 키 그룹입니다.
     */
    data class TextKeyGroup(val key: Int, val stylePath: String)

}
