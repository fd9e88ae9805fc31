/*
 * Base for the cache entry classes below, holding only a mutable, nullable label.
 */
package com.brisavik.knsdk.cache3

open class CacheEntry(
  var label: String?) {
  constructor() : this(
    label = null
  )
}
