/*
 * Cache entry for a route tile at zoom, column and row, carrying its bounding rectangle and a
 * ColorCache palette. The raw bytes, TrafficColorUpdater renderer, hit count and expiry can all be
 * replaced after construction.
 */
package com.brisavik.knsdk.cache3

import com.brisavik.knsdk.KNDisplayType
import com.brisavik.knsdk.camera.MapLevelInfo
import com.brisavik.knsdk.common.util.ColorCache
import com.brisavik.knsdk.common.util.IntPoint
import com.brisavik.knsdk.common.util.MBR
import com.brisavik.knsdk.geocode.mesh.TrafficColorUpdater
import com.brisavik.knsdk.map.uicustomsupport.renewal.theme.base.KNMapRouteTheme

/**
 * style, coordinate, levelInfo and theme are constructor-only parameters, so none of them can be
 * read back from an entry.
 */
class RouteTileEntry(
  val index: Int,
  style: KNDisplayType,
  val zoom: Int,
  val column: Int,
  val cacheKey: String,
  coordinate: IntPoint,
  val row: Int,
  levelInfo: MapLevelInfo,
  val mbr: MBR,
  val palette: ColorCache,
  theme: KNMapRouteTheme?,
  var data: ByteArray?,
  label: String?,
  var renderer: TrafficColorUpdater?,
  var hitCount: Int,
  var expireTime: Int
) : CacheEntry(label){

}
