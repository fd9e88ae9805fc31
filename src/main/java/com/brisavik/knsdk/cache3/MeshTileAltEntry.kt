/*
 * Cache entry for a mesh tile at zoom, column and row with its bounding rectangle, holding
 * replaceable raw bytes, a GeocodeMeshDetail renderer, hit count and expiry.
 */
package com.brisavik.knsdk.cache3

import com.brisavik.knsdk.KNDisplayType
import com.brisavik.knsdk.camera.MapLevelInfo
import com.brisavik.knsdk.common.util.IntPoint
import com.brisavik.knsdk.common.util.MBR
import com.brisavik.knsdk.geocode.mesh.GeocodeMeshDetail

/**
 * style, coordinate and levelInfo are plain constructor parameters and are not stored as
 * properties.
 */
class MeshTileAltEntry(
  val index: Int,
  style: KNDisplayType,
  val zoom: Int,
  val column: Int,
  val cacheKey: String,
  coordinate: IntPoint,
  val row: Int,
  levelInfo: MapLevelInfo,
  val mbr: MBR,
  var data: ByteArray?,
  label: String?,
  var renderer: GeocodeMeshDetail?,
  var hitCount: Int,
  var expireTime: Int,
  val visible: Boolean
) : CacheEntry(label){

}
