/*
 * Global map state: configure stores the download URLs, versions, language and enabled flag, while
 * level data and parking data sit in fields that configure leaves alone. findLevelForScale turns a
 * scale into a level id using mapData, and mapIndex lazily builds an id-keyed map from mapSource
 * and caches it. MapLayerBuilder makes a single rectangle polygon layer over given bounds, either
 * wrapped in a decoded mesh or returned on its own.
 */
package com.brisavik.knsdk.state2

import com.brisavik.knsdk.KNLanguageType
import com.brisavik.knsdk.camera.MapLevelData
import com.brisavik.knsdk.camera.MapLevelList
import com.brisavik.knsdk.common.util.FloatPoint
import com.brisavik.knsdk.common.util.MBR
import com.brisavik.knsdk.download2.floatsToBytes
import com.brisavik.knsdk.download2.shortsToBytes
import com.brisavik.knsdk.geocode.mesh.DefaultGeocodeMesh
import com.brisavik.knsdk.layer2.GeometryLayer
import com.brisavik.knsdk.map.MapParkingInfo
import com.brisavik.knsdk.map.ParkingLotInfo
import com.brisavik.knsdk.map.knmaploader.knmapmesh.knmaplayer.GeometryLayerType
import com.brisavik.knsdk.mapdata2.MapCacheService
import com.brisavik.knsdk.mapdata2.RealmCache
import com.brisavik.knsdk.mesh.MeshLayerDecoder
import com.brisavik.knsdk.layerbuilder.LayerObjectBuilder

object MapSettings {
  var enabled: Boolean = true
  var language: KNLanguageType = KNLanguageType.KNLanguageType_KOREAN

  var mapUrl: String = ""
  var mapVersion: Int = -1
  var ctlMapUrl: String = ""
  var ctlMapVersion: Int = -1
  var poiIconUrl: String = ""
  var poiIconVersion: Int = -1
  var parkinglotUrl: String = ""
  var parkinglotVersion: Int = -1

  /**
   * Read by findLevelForScale; while it is null, every scale resolves to 5.
   */
  internal var mapData: MapLevelData? = null
  internal var mapRegion: MapLevelList? = null
  internal var altMapData: MapLevelData? = null

  /**
   * Replacing this does not clear mapIndexCache, so an index that is already built keeps the old
   * lots until mapIndexCache is set back to null.
   */
  var mapSource: MapParkingInfo? = null

  // Built once from mapSource and cached afterwards
  val mapIndex: Map<String, ParkingLotInfo>?
    get() {
      // A null source or a null lot list leaves the cache null, so the build is tried again on the
      // next read.
      if (this.mapIndexCache == null) {
        val source = this.mapSource
        val items = source?.parkingLotInfos
        this.mapIndexCache = if (source == null || items == null) null else LinkedHashMap<String, ParkingLotInfo>().apply {
          // A repeated id overwrites the earlier value but keeps its first position: ids 7, 9, 7
          // give keys "7" and "9", with "7" holding the third lot.
          items.forEach { put(it.id.toString(), it) }
        }
      }

      return this.mapIndexCache
    }

  var mapIndexCache: LinkedHashMap<String, ParkingLotInfo>? = null

  /**
   * Overwrites all eight URL and version fields; mapData, mapRegion, altMapData, mapSource and
   * mapIndexCache are not touched.
   */
  fun configure(mapUrl: String, mapVersion: Int, ctlMapUrl: String, ctlMapVersion: Int, poiIconUrl: String, poiIconVersion: Int,
                parkinglotUrl: String, parkinglotVersion: Int, enabled: Boolean, language: KNLanguageType) {
    this.mapUrl = mapUrl
    this.mapVersion = mapVersion
    this.ctlMapUrl = ctlMapUrl
    this.ctlMapVersion = ctlMapVersion
    this.poiIconUrl = poiIconUrl
    this.poiIconVersion = poiIconVersion
    this.parkinglotUrl = parkinglotUrl
    this.parkinglotVersion = parkinglotVersion

    if (this.language != language) {
      this.language = language
    }

    this.enabled = enabled
  }

  /**
   * Returns 0 when mapData exists but has no levels. Otherwise it returns the levelId of the first
   * level whose minScale..maxScale range holds the scale, with both ends inclusive. If no level
   * matches, or mapData is null, it returns 5. With levels 1 (0–10) and 2 (10–20), a scale of 10
   * gives 1 because the first match wins.
   */
  fun findLevelForScale(scale: Float): Int {
    val data = this.mapData
    if (data != null && !data.hasLevels()) {
      return 0
    }

    this.mapData?.levels?.forEach {
      if (scale <= it.maxScale && it.minScale <= scale) {
        return it.levelId
      }
    }

    return 5
  }

  /**
   * Each builder makes one POLYGON layer with drawMode 1 and a single LayerData child holding the
   * rectangle.
   */
  internal object MapLayerBuilder {
    fun buildMapLayer(mapInfo: MapLevelData, level: Int): DefaultGeocodeMesh {
      val layer = GeometryLayer().apply {
        this.type = GeometryLayerType.POLYGON
        this.drawMode = 1
        this.level = level
      }

      val mData = GeometryLayer.LayerData()
      layer.children = mutableListOf(mData)

      // The vertices are the bounds shifted by -400000 on both axes, while points keep the
      // unshifted corners. With min.x of 400100, the vertex x is 100 and the point x is 400100.
      // The corner order min-min, max-min, max-max, min-max is what the index list relies on.
      val mVertex = floatArrayOf(
        mapInfo.bounds.min.x -400000.0f, mapInfo.bounds.min.y -400000.0f,
        mapInfo.bounds.max.x -400000.0f, mapInfo.bounds.min.y -400000.0f,
        mapInfo.bounds.max.x -400000.0f, mapInfo.bounds.max.y -400000.0f,
        mapInfo.bounds.min.x -400000.0f, mapInfo.bounds.max.y -400000.0f
      )
      mData.vertexData = mVertex.floatsToBytes()
      layer.points = listOf(
        FloatPoint(mapInfo.bounds.min.x.toFloat(), mapInfo.bounds.min.y.toFloat()),
        FloatPoint(mapInfo.bounds.max.x.toFloat(), mapInfo.bounds.min.y.toFloat()),
        FloatPoint(mapInfo.bounds.max.x.toFloat(), mapInfo.bounds.max.y.toFloat()),
        FloatPoint(mapInfo.bounds.min.x.toFloat(), mapInfo.bounds.max.y.toFloat())
      )
      // two triangles covering the quad
      mData.normalData = shortArrayOf(0,1,3, 1,2,3).shortsToBytes()

      val byteBuf = LayerObjectBuilder.vtxBuffer
      val objId = LayerObjectBuilder.LayerObjectUtils.nextId()
      // Both labels reuse the single id from nextId and differ only by suffix.
      mData.name = objId + "_11"
      mData.title = objId + "_15"

      val decoder = MeshLayerDecoder(mapInfo.scale, mapInfo.bounds)
      // The decode flag is true only when the current cache is a RealmCache; the decoded mesh then
      // has its areas replaced by the built layer.
      val mesh = MeshLayerDecoder.decode(decoder, MapCacheService.currentCache() is RealmCache, mapInfo.bounds, null, null)
      mesh.done = false
      // The layer list is swapped while the mesh is not done, so it changes as one update.
      mesh.areas = listOf(layer)
      mesh.markDone()
      return mesh
    }

    /**
     * Builds the same rectangle as buildMapLayer, but from an MBR and fixed at level 0, and
     * returns the bare layer without decoding a mesh.
     */
    fun buildMeshLayer(meshMBR: MBR): GeometryLayer {
      val mBuilder = LayerObjectBuilder
      val mLayer = GeometryLayer().apply {
        this.type = GeometryLayerType.POLYGON
        this.drawMode = 1
        this.level = 0
      }

      val mData = GeometryLayer.LayerData()
      mLayer.children = mutableListOf(mData)

      val mVertex = floatArrayOf(
        meshMBR.min.x -400000.0f, meshMBR.min.y -400000.0f,
        meshMBR.max.x -400000.0f, meshMBR.min.y -400000.0f,
        meshMBR.max.x -400000.0f, meshMBR.max.y -400000.0f,
        meshMBR.min.x -400000.0f, meshMBR.max.y -400000.0f
      )
      mData.vertexData = mVertex.floatsToBytes()
      // Subtracting 0.0f leaves the MBR corners unchanged, so only vertexData carries the shift.
      mLayer.points = listOf(
        FloatPoint(meshMBR.min.x -0.0f, meshMBR.min.y -0.0f),
        FloatPoint(meshMBR.max.x -0.0f, meshMBR.min.y -0.0f),
        FloatPoint(meshMBR.max.x -0.0f, meshMBR.max.y -0.0f),
        FloatPoint(meshMBR.min.x -0.0f, meshMBR.max.y -0.0f)
      )
      // two triangles covering the quad
      mData.normalData = shortArrayOf(0,1,3, 1,2,3).shortsToBytes()

      val byteBuf = mBuilder.vtxBuffer
      val objId = LayerObjectBuilder.LayerObjectUtils.nextId()
      mData.name = objId + "_11"
      mData.title = objId + "_15"

      return mLayer
    }
  }
}
