/*
 * Cache entry for a POI icon described by style, icon name, scale type and size; only data, label,
 * expireTime and hitCount can change.
 */
package com.brisavik.knsdk.cache3

import com.brisavik.knsdk.KNDisplayType
import com.brisavik.knsdk.KNPOISize

class PoiIconEntry(
  val index: Int,
  val style: KNDisplayType,
  val iconName: String,
  val cacheKey: String,
  var data: ByteArray?,
  label: String?,
  var expireTime: Int,
  var hitCount: Int,
  val poiScaleType: KNPOISize,
  val size: Int,
  val visible: Boolean
) : CacheEntry(label){

}
