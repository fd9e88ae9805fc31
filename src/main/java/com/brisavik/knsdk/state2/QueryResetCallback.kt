/*
 * Wraps an error callback: on each invocation it clears the four queryFilter caches in
 * MapCacheService, then passes the same error on.
 */
package com.brisavik.knsdk.state2

import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.mapdata2.MapCacheService

class QueryResetCallback(val callback: (KNError) -> Unit) : (KNError) -> Unit {
  override fun invoke(error: KNError) {
    MapCacheService.run {
      queryFilter.run {
        geoCache.clear()
        textCache.clear()
        trafficCache.clear()
        textureCache.clear()
      }

      this@QueryResetCallback.callback.invoke(error)
    }
  }
}
