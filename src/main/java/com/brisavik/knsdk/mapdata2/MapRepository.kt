/*
 * Declares the map data operations an implementation provides: initialization with a completion
 * callback, parking lot lookups and availability queries, traffic mesh partitioning, resource
 * downloads, mesh key and point lookups, attach and detach by usage count, and per-mesh bitmap,
 * route, POI and tile loading, plus eviction. Most lookups return nullable results, so callers
 * must handle null. Several methods default a trailing flag (dirty, renderFlag), so callers may
 * omit it.
 */
package com.brisavik.knsdk.mapdata2

import android.app.Application
import android.graphics.Bitmap
import com.brisavik.knsdk.KNDisplayType
import com.brisavik.knsdk.api.DataLoader
import com.brisavik.knsdk.camera2.MeshOverlapChecker
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.common.util.ColorCache
import com.brisavik.knsdk.common.util.FloatPoint
import com.brisavik.knsdk.common.util.MBR
import com.brisavik.knsdk.download2.DownloadInfo
import com.brisavik.knsdk.download2.NetworkClientInfo
import com.brisavik.knsdk.download2.ResourceDownloader
import com.brisavik.knsdk.geocode.mesh.AreaAvailability
import com.brisavik.knsdk.geocode.mesh.GeocodeMesh
import com.brisavik.knsdk.map.ParkingLotInfo
import com.brisavik.knsdk.map.knmaploader.parking.settings.deliver.KNMapParkingLot
import com.brisavik.knsdk.map.knmaploader.parking.settings.deliver.KNMapParkingLotFloor
import com.brisavik.knsdk.map.uicustomsupport.renewal.theme.base.KNMapRouteTheme
import java.util.Date

interface MapRepository {
    /**
     * Nullable, so callers must handle an implementation that exposes no store.
     */
    val meshStore: DataLoader?
    /**
     * onInit gets null when the map data is ready, else the error.
     */
    fun initialize(app: Application, onInit: ((KNError?) -> Unit)?)
    /**
     * Results arrive through the callback rather than a return value.
     */
    fun loadParkingLots(guideId: Int, callback: ((KNMapParkingLot) -> Unit))
    /**
     * Returns a pair of mesh lists, or null; it differs from partitionTrafficMeshes by taking a
     * tileId and a second point list, render.
     */
    fun splitTrafficMeshes(guideId: Int, tileId: Int, type: Boolean, layer: Boolean, separate: Boolean, area: MBR, zoom: Int, recipe: KNDisplayType, overlapMode: MeshOverlapChecker, ignore: List<FloatPoint>, render: List<FloatPoint>, dirty: Boolean = false): Pair<List<GeocodeMesh>, List<GeocodeMesh>>?
    fun partitionTrafficMeshes(guideId: Int, type: Boolean, layer: Boolean, separate: Boolean, area: MBR, zoom: Int, recipe: KNDisplayType, overlapMode: MeshOverlapChecker, ignore: List<FloatPoint>, dirty: Boolean = false): Pair<List<GeocodeMesh>, List<GeocodeMesh>>?
    fun requestDownload(region: Int, resource: DownloadInfo, onState: ResourceDownloader.DownloadCallback): NetworkClientInfo?
    fun getParkingLotInfo(guideId: Int): Pair<String, Pair<ParkingLotInfo, List<KNMapParkingLotFloor>>>?
    fun requestAvailabilityStatus(guideId: Int, parkedTimestamp: String?, requestCode: Int, callback: ((map: Map<String, Boolean>, reportTime: Date) -> Unit?))
    /**
     * Batch form of requestAvailabilityStatus: the callback map is keyed first by lot id, then by
     * the inner status keys, with one shared report time.
     */
    fun requestAvailabilityStatusBatch(guideId: Int, lotIds: List<String?>, requestCode: Int, callback: (Map<String, Map<String, Boolean>>, reportTime: Date) -> Unit?)
    /**
     * Both this and getMeshPoints are lookups by mesh id that may return null.
     */
    fun getMeshKey(meshId: Int): String?
    fun getMeshPoints(meshId: Int): List<FloatPoint>?
    fun attachMesh(area: AreaAvailability.AreaStatus, usageCount: Int)
    /**
     * Counterpart to attachMesh, taking the same area status and usage count.
     */
    fun detachMesh(area: AreaAvailability.AreaStatus, usageCount: Int)
    /**
     * The nullable Int allows an implementation to report that no zoom level applies.
     */
    fun findZoomLevel(forMeshObj: Float): Int?
    fun renderBitmap(meshId: Int, key: Boolean, attr: Boolean, subAttr: KNDisplayType, textColor: List<String>?, lineColor: List<Int>?, scale: Int, renderFlag: Boolean = true): Bitmap?
    fun collectRoutes(meshId: Int, key: Boolean, attr: ColorCache, cornerPoints: KNMapRouteTheme, colorCache: MBR, zoomLevel: Int, alpha: KNDisplayType?, debugInfo: MeshOverlapChecker?, debugInfos: List<*>?): ArrayList<*>?
    fun loadMeshData(meshId: Int, key: Boolean, attr: Boolean, subAttr: KNDisplayType, textColor: List<*>?, lineColor: List<*>?, renderFlag: Boolean): TileResult?
    fun collectPois(meshId: Int, key: Boolean, attr: Boolean, subAttr: KNDisplayType, scale: Int, pos: MBR, drawPriorityRule: FloatPoint, debugInfo: Boolean): ArrayList<*>?
    fun evictMesh(meshId: Int)
}
