/*
 * Image cache entry whose index, size and cacheKey are fixed, while data, renderer, expireTime and
 * hitCount can change.
 */
package com.brisavik.knsdk.cache3

import com.brisavik.knsdk.geocode.mesh.AreaAvailability

class ImageCacheEntry(
  val index: Int,
  val size: Int,
  val cacheKey: String,
  var data: ByteArray?,
  label: String?,
  var renderer: AreaAvailability?,
  var expireTime: Int,
  var hitCount: Int
) : CacheEntry(label)
{
  /**
   * Takes only the fixed fields and hitCount, leaving data, label and renderer null and expireTime
   * at -1.
   */
  constructor(index: Int, size: Int, cacheKey: String, hitCount: Int) : this(
    index,
    size,
    cacheKey,
    null,
    null,
    null,
    -1,
    hitCount
  )
}
